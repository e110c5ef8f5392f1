/*
 * Keeps a user's push-notification tags in a per-user preferences file and sends the resulting tag
 * set to JPush. Each public method reads and rewrites a ';'-joined tag string and a status flag in
 * the file named "JPUSH.TAGS.FILE_" plus the logged-in user's id. It then posts MSG_SET_TAGS to
 * mHandler, which passes the set to JPushInterface.setAliasAndTags. The callback logs the result
 * and reposts the same tags after 60 seconds on code 6002, so the upload repeats while that code
 * keeps coming back. Tags that fail TAG_RULE are dropped before they are stored or sent.
 */
package net.calralix.wisdomcampus.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.orhanobut.logger.Logger;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;

public class JPushUtils {

    private static final int MSG_SET_TAGS = 1001;
    private static final int MSG_SET_ALIAS = 1002;
    /**
     * Accepts one or more characters, each being a CJK ideograph from U+4E00 to U+9FA5, an ASCII
     * letter or digit, or one of _!@#$&*+=.| characters. A tag with a space or a comma fails.
     */
    private static final Pattern TAG_RULE = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");
    private User user = UserManager.getInstance().getHost();

    private static Pattern getTagRule() {
        return TAG_RULE;
    }

    private boolean isValidTagAndAlias(String tag) {
        if (getTagRule().matcher(tag).matches()) {
            return true;
        }
        return false;
    }


    /**
     * Created without a Looper argument, so the handler uses the Looper of the thread that builds
     * this object. Constructing it on a thread without a Looper throws.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_TAGS:
                    Logger.i("Set tags in handler.");
                    // Passes a null alias together with the message's tag set, and mTagsCallback
                    // receives the result. mContext is set by the constructor.
                    JPushInterface.setAliasAndTags(mContext, null, (Set<String>) msg.obj, mTagsCallback);
                    break;

                case MSG_SET_ALIAS:
                    Logger.i("Set alias in handler.");
                    break;

                default:
                    Logger.i("Unhandled msg - " + msg.what);
            }
        }
    };
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            switch (responseCode) {
                case 0:
                    Logger.i("Set tag and alias success");

                    break;
                case 6002:
                    Logger.i("Failed to set alias and tags due to timeout. Try again after 60s.");
                    // Reposts the same tag set after 1000 * 60 = 60000 ms. Any other non-zero code
                    // is only logged.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);

                    break;
                default:
                    Logger.i("Failed with errorCode = " + responseCode);

            }

        }
    };
    private Context mContext;

    public JPushUtils(Context context) {
        mContext = context;
    }

    /**
     * 清空用户jpush的tags
     */
    public void clearJPushTags() {
        Set<String> tags = new HashSet<>();
        String userId = "";
        User user = LoginCheck.getLoginedUser();
        if (user != null) userId = user.getServiceId();
        String add_udf = SharedPreferenceUtils.getString(mContext, "JPUSH.TAGS.FILE_" + userId, "JPUSH_TAGS_SET");
        // If no tags are stored there is nothing to clear, and no request is sent.
        if (StringUtils.isNullOrEmpty(add_udf))
            return;

        // Setting the flag to false makes the next setJPushTags start from addTag alone instead of
        // merging old text. An empty set is then sent to JPush.
        SharedPreferenceUtils.putBoolean(mContext, "JPUSH.TAGS.FILE_" + userId, "JPUSH_TAGS_STATUS", false);
        SharedPreferenceUtils.putString(mContext, "JPUSH.TAGS.FILE_" + userId, "JPUSH_TAGS_SET", "");
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tags));

    }

    /**
     * 从jpush删除指定的tag
     */
    public void deleteJPushTags(String addTag) {
        String userId = "";
        User user = LoginCheck.getLoginedUser();
        if (user != null) userId = user.getServiceId();
        String add_udf = SharedPreferenceUtils.getString(mContext, "JPUSH.TAGS.FILE_" + userId, "JPUSH_TAGS_SET");
        if (StringUtils.isNullOrEmpty(add_udf))
            return;
        // tag 可含正则元字符，按字面替换
        add_udf = add_udf.replace(addTag, "");
        // Removal is a literal replace, so stored "a;b;c;" minus "b" gives "a;;c;". The empty
        // piece is skipped below, leaving "a;c;".
        String[] str = add_udf.split(";");
        // LinkedHashSet drops duplicates while keeping the stored order. The text is rebuilt from
        // the same filtered tags, so the file and the request match.
        Set<String> tags = new LinkedHashSet<>();
        String add_user_udf = "";
        for (String tag : str) {
            if (!StringUtils.isNullOrEmpty(tag) && isValidTagAndAlias(tag)) {
                tags.add(tag);
                add_user_udf += tag + ";";
            }
        }

        // The status becomes true even when no tags remain.
        SharedPreferenceUtils.putBoolean(mContext, "JPUSH.TAGS.FILE_" + userId, "JPUSH_TAGS_STATUS", true);
        SharedPreferenceUtils.putString(mContext, "JPUSH.TAGS.FILE_" + userId, "JPUSH_TAGS_SET", add_user_udf);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tags));
    }

    /**
     * 设置jpush的Tags监听tag
     */
    public void setJPushTags(String addTag) {
        String userId = "";
        User user = LoginCheck.getLoginedUser();
        if (user != null) userId = user.getServiceId();
        // Stored tags are merged only when the flag is true. After clearJPushTags, or for a user
        // with no file yet, the set holds just addTag.
        Boolean hasUser = SharedPreferenceUtils.getBoolean(mContext, "JPUSH.TAGS.FILE_" + userId, "JPUSH_TAGS_STATUS", false);
        String add_udf = addTag + ";";
        if (hasUser) {
            String add_user_udf = SharedPreferenceUtils.getString(mContext, "JPUSH.TAGS.FILE_" + userId, "JPUSH_TAGS_SET");
            // For example, stored "a;b;" plus "b" gives "a;b;;b;", which becomes {a, b} and is
            // saved as "a;b;".
            add_udf = add_user_udf + ";" + add_udf;
        }
        String[] str = add_udf.split(";");
        Set<String> tags = new LinkedHashSet<>();
        String add_user_udf = "";
        for (String tag : str) {
            // An addTag that fails TAG_RULE is neither stored nor sent.
            if (!StringUtils.isNullOrEmpty(tag) && isValidTagAndAlias(tag)) {
                tags.add(tag);
                add_user_udf += tag + ";";
            }
        }

        SharedPreferenceUtils.putBoolean(mContext, "JPUSH.TAGS.FILE_" + userId, "JPUSH_TAGS_STATUS", true);
        SharedPreferenceUtils.putString(mContext, "JPUSH.TAGS.FILE_" + userId, "JPUSH_TAGS_SET", add_user_udf);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tags));
    }
}
