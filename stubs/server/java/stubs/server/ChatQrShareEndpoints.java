// Part of the server stand-in: a society activity's sign-in QR code (the picture, starting and ending
// sign-in, and the sign-in that scanning the code sends), for QRCodeShowFragment and ScanActivity.
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * A SocietyActivity row's {@code qrCode} is the address of its picture,
 * {@code http://<host>/wds-zhxy-appServer/zhxyapp/society/SocietyActivity/qrCode/{id}.png}; the
 * picture holds {@link #CHECK_IN_PATH}{id}, which ScanActivity prefixes with the server's address
 * and requests with its sign-in params.
 */
final class ChatQrShareEndpoints {

    private static final String QR_PICTURE = "zhxyapp/society/SocietyActivity/qrCode/";
    /** The text held by an activity's QR code (followed by the activity id). */
    static final String CHECK_IN_PATH = "wds-zhxy-appServer/zhxyapp/society/SocietyActivityUserCheckIn/qrCheckIn/";

    private ChatQrShareEndpoints() {
    }

    static void register(Routes r) {
        // QRCodeShowFragment.initEvents (Glide loads the activity's qrCode)
        r.addPrefix(Routes.APP, QR_PICTURE, ChatQrShareEndpoints::qrPicture);
        // QRCodeShowFragment.resetSign
        r.add(Routes.APP, "zhxyapp/society/SocietyActivity/checkIn/start", req -> setCheckInActive(req, 1));
        r.add(Routes.APP, "zhxyapp/society/SocietyActivity/checkIn/end", req -> setCheckInActive(req, 0));
        // ScanActivity.doPost: "http://203.0.113.10/" + the scanned text
        r.addPrefix(Routes.APP, CHECK_IN_PATH.substring(CHECK_IN_PATH.indexOf('/') + 1), ChatQrShareEndpoints::checkIn);
    }

    /** GET …/qrCode/{id}.png → a PNG of the QR code of that activity's sign-in; 404 for no such activity. */
    static Reply qrPicture(Req req) throws Exception {
        String id = req.endpoint.substring(QR_PICTURE.length());
        if (id.endsWith(".png")) {
            id = id.substring(0, id.length() - 4);
        }
        JsonObject activity = Store.get().find("SocietyActivity", new JsonPrimitive(id));
        if (activity == null) {
            return Reply.notFound("no activity " + id);
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix matrix = new QRCodeWriter().encode(CHECK_IN_PATH + Store.key(activity.get("id")),
                BarcodeFormat.QR_CODE, 300, 300, hints);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Reply.bytes("image/png", out.toByteArray());
    }

    /** params {"id":activityId} with a live accessToken → ReturnMsg; sets the activity's checkInActive. */
    static Reply setCheckInActive(Req req, int active) {
        if (Store.get().session(req.token()) == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        JsonObject p = req.params();
        Store store = Store.get();
        synchronized (store) {
            JsonObject activity = store.find("SocietyActivity", p == null ? null : p.get("id"));
            if (activity == null) {
                return Reply.msg(false, "活动不存在", "活动不存在");
            }
            activity.addProperty("checkInActive", active);
        }
        String msg = active == 1 ? "签到已开始" : "签到已结束";
        return Reply.msg(true, msg, msg);
    }

    /**
     * …/qrCheckIn/{id} with params {"userId":{"id":…},"societyActivityId":{"id":…}} and the user's
     * live accessToken → ReturnMsg. The scanned activity must be the one given and its sign-in open;
     * a first sign-in stores a SocietyActivityUserCheckIn row, a repeated one stores nothing.
     */
    static Reply checkIn(Req req) {
        Store store = Store.get();
        JsonObject session = store.session(req.token());
        JsonObject p = req.params();
        if (session == null || p == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        String userId = Store.key(p.get("userId"));
        String activityId = Store.key(p.get("societyActivityId"));
        String scanned = req.endpoint.substring(req.endpoint.lastIndexOf('/') + 1);
        if (userId == null || !userId.equals(session.get("userId").getAsString())) {
            return Reply.msg(false, "用户不符", "用户不符");
        }
        if (activityId == null || !activityId.equals(Store.key(new JsonPrimitive(scanned)))) {
            return Reply.msg(false, "二维码不属于此活动", "二维码不属于此活动");
        }
        synchronized (store) {
            JsonObject activity = store.find("SocietyActivity", new JsonPrimitive(activityId));
            if (activity == null) {
                return Reply.msg(false, "活动不存在", "活动不存在");
            }
            JsonElement active = activity.get("checkInActive");
            if (active == null || active.isJsonNull() || !"1".equals(Store.key(active))) {
                return Reply.msg(false, "签到未开始", "签到未开始");
            }
            for (JsonObject row : store.findBy("SocietyActivityUserCheckIn", "societyActivityId", activity.get("id"))) {
                if (userId.equals(Store.key(row.get("userId")))) {
                    return Reply.msg(true, "已签到", "已签到");
                }
            }
            JsonObject row = new JsonObject();
            row.add("userId", ref(new JsonPrimitive(userId)));
            row.add("societyActivityId", ref(activity.get("id")));
            store.insert("SocietyActivityUserCheckIn", row);
        }
        return Reply.msg(true, "签到成功", "签到成功");
    }

    private static JsonObject ref(JsonElement id) {
        JsonObject o = new JsonObject();
        o.add("id", id.deepCopy());
        return o;
    }
}
