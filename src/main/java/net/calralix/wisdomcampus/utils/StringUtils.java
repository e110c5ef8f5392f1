/*
 * Stateless string helpers for id lists, escaping, masking, number formatting and note content.
 * The two precompiled patterns are used together: cutStringByImgTag splits a note into pieces,
 * then getImgSrc reads each image piece's source.
 */
package net.calralix.wisdomcampus.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

    /** An <img .../> tag of a note, as NoteEditActivity writes it. */
    private static final Pattern IMG_TAG = Pattern.compile("<img[^>]*>");
    private static final Pattern IMG_SRC = Pattern.compile("src=\"([^\"]*)\"");

    /**
     * 为空或长度为0
     */
    public static boolean isNullOrEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * 以";"分隔的id列表中是否有这个id
     */
    public static boolean containsId(String ids, String id) {
        // Wrapping both sides in ";" matches whole entries only: in "3;12;45", "12" matches, but
        // "2" does not match inside "12".
        return (";" + ids + ";").contains(";" + id + ";");
    }

    /**
     * 从以";"分隔的id列表中去掉一个id，其余的照原样保留
     */
    public static String removeId(String ids, String id) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // The -1 limit keeps trailing empty entries; every exact match is dropped, e.g.
        // "3;12;45;12" without "12" gives "3;45".
        for (String s : ids.split(";", -1)) {
            if (s.equals(id)) continue;
            if (!first) sb.append(";");
            sb.append(s);
            first = false;
        }
        return sb.toString();
    }

    /**
     * 换行转为json字符串里的 \n
     */
    /** The text as it may stand inside a JSON string value: backslashes and quotes escaped. */
    public static String escapeJson(String s) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again.
        return s == null ? null : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static String converntReturn(String s) {
        if (s == null) {
            return null;
        }
        // "\r\n" is replaced first so a Windows line break becomes one \n escape instead of two.
        return s.replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
    }

    /**
     * 把保存时写入的 \n 还原为换行
     */
    public static String replaceLine(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("\\n", "\n");
    }

    /**
     * 去掉制表符、回车和换行
     */
    public static String replaceBlank(String s) {
        if (s == null) {
            return null;
        }
        return s.replaceAll("[\\t\\r\\n]", "");
    }

    /**
     * 点赞/评论数：一万以上显示为 x.x万
     */
    public static String formatLikeNumber(String number) {
        long n;
        try {
            // Only NumberFormatException is caught, so a null number throws from trim; unparsable
            // text comes back unchanged.
            n = Long.parseLong(number.trim());
        } catch (NumberFormatException e) {
            return number;
        }
        // Smaller values are reprinted from the parsed long, so "007" becomes "7".
        if (n < 10000) {
            return String.valueOf(n);
        }
        // For example, 12345 / 10000.0 = 1.2345, shown as "1.2万".
        return String.format("%.1f万", n / 10000.0);
    }

    /**
     * 手机号中间四位显示为*
     */
    public static String phoneHide(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        // The middle is four stars whatever the length: "13812345678" gives "138****5678".
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * 身份证号只显示前四位和后四位
     */
    public static String idCardHide(String idNo) {
        if (idNo == null || idNo.length() <= 8) {
            return idNo;
        }
        StringBuilder sb = new StringBuilder(idNo.substring(0, 4));
        // One star per hidden character keeps the length: 18 characters show as 4, then 10 stars,
        // then 4.
        for (int i = 4; i < idNo.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(idNo.substring(idNo.length() - 4)).toString();
    }

    /**
     * 行号：number 补0到 length 位，如 (5, 1) 得 00001
     */
    public static String buildLineNumber(int length, int number) {
        StringBuilder sb = new StringBuilder(String.valueOf(number));
        // A number already as long as length is not padded or cut, e.g. (3, 1234) gives "1234".
        while (sb.length() < length) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * 复制到剪贴板
     */
    public static void copy(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * 逗号分隔的图片地址转为列表
     */
    public static List<String> getPicList(String pics) {
        List<String> list = new ArrayList<>();
        if (isNullOrEmpty(pics)) {
            return list;
        }
        for (String pic : pics.split(",")) {
            // Blank entries are dropped and the rest trimmed: "a.jpg, ,b.jpg" gives [a.jpg,
            // b.jpg].
            if (pic.trim().length() > 0) {
                list.add(pic.trim());
            }
        }
        return list;
    }

    /**
     * 把笔记内容切成文字段和 <img/> 段，按原顺序
     */
    public static List<String> cutStringByImgTag(String html) {
        List<String> list = new ArrayList<>();
        if (html == null) {
            return list;
        }
        Matcher m = IMG_TAG.matcher(html);
        int last = 0;
        while (m.find()) {
            // Text between tags is added only when non-empty, so adjacent tags give no empty
            // pieces; "ab<img src="x"/>cd" gives "ab", the tag, "cd".
            if (m.start() > last) {
                list.add(html.substring(last, m.start()));
            }
            list.add(m.group());
            last = m.end();
        }
        if (last < html.length()) {
            list.add(html.substring(last));
        }
        return list;
    }

    /**
     * <img src="..."/> 中的 src
     */
    public static String getImgSrc(String imgTag) {
        Matcher m = IMG_SRC.matcher(imgTag);
        return m.find() ? m.group(1) : "";
    }
}
