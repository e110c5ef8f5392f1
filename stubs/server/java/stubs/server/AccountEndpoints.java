// Part of the server stand-in: the account endpoints of the app back end (SMS code, register,
// password reset, real-name verification, user tags, my-info updates, appeal).
package stubs.server;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class AccountEndpoints {

    /** Host of the upload server; uploaded avatars and appeal pictures are served under it. */
    private static final String UPLOAD_HOST = "http://upload-host.example";

    /** SchoolBaseUser fields that the register calls send as text but the rows hold as numbers. */
    private static final Set<String> NUMBER_FIELDS = new HashSet<>(Arrays.asList("type", "sex", "status"));

    /** Fields a logged-in user may change with zhxyapp/my/SchoolBaseUser/update/{field}. */
    private static final Set<String> TEXT_FIELDS = new HashSet<>(Arrays.asList("nameAlias", "udf1",
            "livingPlace", "homeTown", "birthDate"));

    /** User types that need an authorization code (PermissionSettingsActivity: 133 教师, 135 职工). */
    private static final Set<String> TYPES_WITH_AUTH_CODE = new HashSet<>(Arrays.asList("133", "135"));

    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountEndpoints() {
    }

    static void register(Routes r) {
        // RegisterMobileFragment, ResetPwdMobileFragment, ChangeMobileWithNoActivity
        r.add(Routes.APP, "zhxyapp/SchoolBaseUser/register/sendSMS", AccountEndpoints::sendSms);
        // RegisterMobileFragment, RegisterVerifiedFragment ("忽略")
        r.add(Routes.APP, "zhxyapp/SchoolBaseUser/register/unRealNameRegister", req -> register(req, false));
        // RegisterVerifiedFragment ("完成")
        r.add(Routes.APP, "zhxyapp/SchoolBaseUser/register/realNameRegister", req -> register(req, true));
        // ResetPwdConfirmFragment
        r.add(Routes.APP, "zhxyapp/SchoolBaseUser/register/resetPass", AccountEndpoints::resetPass);
        // VerifiedActivity
        r.add(Routes.APP, "zhxyapp/SchoolBaseUser/register/realName", AccountEndpoints::realName);
        r.add(Routes.APP, "zhxyapp/SchoolBaseUser/updateUserTags", AccountEndpoints::userTags);
        // MyInfoActivity, ChangeMobileWithNoActivity, PermissionSettingsActivity
        r.addPrefix(Routes.APP, "zhxyapp/my/SchoolBaseUser/update/", AccountEndpoints::update);
        // ChangeMobileWithoutNoActivity
        r.add(Routes.APP, "zhxyapp/appeal/add", AccountEndpoints::appeal);
    }

    /**
     * params {"registerTel"} → ReturnMsg whose data is the new 4-digit code (the app compares the
     * typed code with it). No SMS goes out: the code is kept as an "SmsCode" row, which tests read
     * with {@link SmsOutbox#lastCode}.
     */
    static Reply sendSms(Req req) {
        String tel = Auth.str(req.params(), "registerTel");
        if (tel == null || tel.trim().isEmpty()) {
            return Reply.msg(false, "手机号不能为空", null);
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        JsonObject sms = new JsonObject();
        sms.addProperty("registerTel", tel.trim());
        sms.addProperty("code", code);
        Store.get().insert("SmsCode", sms);
        return Reply.msg(true, "验证码已发送", code);
    }

    /**
     * The user row as JSON text in the body (encrypted as the protocol says) → {"success","data":
     * message,"ids":new user id}. The mobile must be new and the school must exist; a real-name
     * registration also needs name and IDNo and is stored as verified.
     */
    static Reply register(Req req, boolean realName) {
        JsonObject p = paramsOrBody(req);
        String tel = Auth.str(p, "registerTel");
        String pass = Auth.str(p, "pass");
        if (blank(tel) || blank(pass)) {
            return registerReply(false, "手机号或密码为空", null);
        }
        if (realName && (blank(Auth.str(p, "name")) || blank(Auth.str(p, "IDNo")))) {
            return registerReply(false, "请填写正确的身份信息", null);
        }
        Store store = Store.get();
        synchronized (store) {
            if (!store.findBy("SchoolBaseUser", "registerTel", tel.trim()).isEmpty()) {
                return registerReply(false, "手机号已注册", null);
            }
            if (store.find("School", p.get("udf4")) == null) {
                return registerReply(false, "学校不存在", null);
            }
            JsonObject row = new JsonObject();
            for (Map.Entry<String, JsonElement> e : p.entrySet()) {
                JsonElement v = e.getValue();
                if (NUMBER_FIELDS.contains(e.getKey()) && v.isJsonPrimitive()
                        && Store.number(v.getAsString()) != null) {
                    v = new JsonPrimitive(Store.number(v.getAsString()));
                }
                row.add(e.getKey(), v);
            }
            row.addProperty("registerTel", tel.trim());
            row.addProperty("realNameStatus", realName ? 1 : 0);
            JsonObject stored = store.insert("SchoolBaseUser", row);
            return registerReply(true, "注册成功", stored.get("id").getAsString());
        }
    }

    /**
     * params {"registerTel","pass":md5(new password)} → ReturnMsg with data "oldPass-newPass"
     * (the md5 texts), which the app splits on "-".
     */
    static Reply resetPass(Req req) {
        JsonObject p = req.params();
        String tel = Auth.str(p, "registerTel");
        String pass = Auth.str(p, "pass");
        if (blank(tel) || blank(pass)) {
            return Reply.msg(false, "手机号或密码为空", null);
        }
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> users = store.findBy("SchoolBaseUser", "registerTel", tel.trim());
            if (users.isEmpty()) {
                return Reply.msg(false, "手机号未注册", null);
            }
            JsonObject user = users.get(0);
            String old = Auth.str(user, "pass");
            user.addProperty("pass", pass);
            return Reply.msg(true, "密码重置成功", old + "-" + pass);
        }
    }

    /** params {"registerTel","IDNo","name","udf4"} → ReturnMsg; the user's name and IDNo are stored, verified. */
    static Reply realName(Req req) {
        JsonObject p = req.params();
        String tel = Auth.str(p, "registerTel");
        String name = Auth.str(p, "name");
        String idNo = Auth.str(p, "IDNo");
        if (blank(tel) || blank(name) || blank(idNo)) {
            return Reply.msg(false, "请填写正确的身份信息", null);
        }
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> users = store.findBy("SchoolBaseUser", "registerTel", tel.trim());
            if (users.isEmpty()) {
                return Reply.msg(false, "用户不存在", null);
            }
            JsonObject user = users.get(0);
            user.addProperty("name", name.trim());
            user.addProperty("IDNo", idNo.trim());
            user.addProperty("realNameStatus", 1);
            return Reply.msg(true, "认证成功", "认证成功");
        }
    }

    /** params {"id"} → ReturnMsg with the user's JPush tags as data. */
    static Reply userTags(Req req) {
        JsonObject user = Store.get().find("SchoolBaseUser", req.params() == null ? null : req.params().get("id"));
        if (user == null) {
            return Reply.msg(false, "用户不存在", null);
        }
        return Reply.msg(true, "更新成功", Auth.tags(user));
    }

    /**
     * zhxyapp/my/SchoolBaseUser/update/{field}: params {"id", field:value} (type also "authCode"),
     * headImg a multipart picture. Only the logged-in user (accessToken) may change his own row.
     */
    static Reply update(Req req) {
        String field = req.endpoint.substring("zhxyapp/my/SchoolBaseUser/update/".length());
        if (field.endsWith("/")) {
            field = field.substring(0, field.length() - 1);
        }
        if (!TEXT_FIELDS.contains(field) && !"sex".equals(field) && !"registerTel".equals(field)
                && !"type".equals(field) && !"headImg".equals(field)) {
            return null;
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject session = store.session(req.token());
            if (session == null) {
                return Reply.fail("登录已失效");
            }
            JsonObject p = req.params();
            JsonObject user = store.find("SchoolBaseUser", p == null ? null : p.get("id"));
            if (user == null || !Store.key(user.get("id")).equals(session.get("userId").getAsString())) {
                return Reply.fail("只能修改自己的信息");
            }
            if ("headImg".equals(field)) {
                List<Req.Part> files = req.files();
                if (files.isEmpty()) {
                    return Reply.fail("没有上传图片");
                }
                String url = UPLOAD_HOST + store.putUpload("/wds-upload/pics", files.get(0).filename, files.get(0).data);
                user.addProperty("headImgs", url);
                return Reply.ok("修改成功", new JsonPrimitive(url));
            }
            String value = Auth.str(p, field);
            if (value == null) {
                return Reply.fail("缺少参数：" + field);
            }
            if (TEXT_FIELDS.contains(field)) {
                user.addProperty(field, value);
            } else if ("sex".equals(field)) {
                if (!"112".equals(value) && !"113".equals(value)) {
                    return Reply.fail("性别不正确");
                }
                user.addProperty("sex", Integer.parseInt(value));
            } else if ("registerTel".equals(field)) {
                for (JsonObject other : store.findBy("SchoolBaseUser", "registerTel", value.trim())) {
                    if (other != user) {
                        return Reply.fail("手机号已被注册");
                    }
                }
                user.addProperty("registerTel", value.trim());
            } else {
                Reply refused = checkType(store, user, value, Auth.str(p, "authCode"));
                if (refused != null) {
                    return refused;
                }
                user.addProperty("type", Integer.parseInt(value));
                return Reply.ok("设定成功", new JsonPrimitive(value));
            }
            return Reply.ok("修改成功", new JsonPrimitive(Store.key(user.get("id"))));
        }
    }

    /** null when the user may take this type; types 133/135 need the school's code from RoleAuthCode. */
    private static Reply checkType(Store store, JsonObject user, String type, String authCode) {
        JsonObject dict = store.find("DictItem", new JsonPrimitive(type));
        if (dict == null || !"userType".equals(Auth.str(dict, "dictCode"))) {
            return Reply.fail("身份不存在");
        }
        if (!TYPES_WITH_AUTH_CODE.contains(type)) {
            return null;
        }
        if (!blank(authCode)) {
            for (JsonObject code : store.findBy("RoleAuthCode", "type", type)) {
                if (authCode.trim().equals(Auth.str(code, "code"))
                        && Store.key(code.get("schoolId")).equals(Store.key(user.get("udf4")))) {
                    return null;
                }
            }
        }
        return Reply.fail("授权码错误");
    }

    /**
     * Multipart pictures + params {"type","content","addUser","udf1".."udf4"} → ReturnModel; stores an
     * "Appeal" row whose "images" lists the stored pictures' URLs, ","-separated.
     */
    static Reply appeal(Req req) {
        Store store = Store.get();
        synchronized (store) {
            JsonObject session = store.session(req.token());
            if (session == null) {
                return Reply.fail("登录已失效");
            }
            JsonObject p = req.params();
            if (p == null) {
                return Reply.fail("no data");
            }
            StringBuilder images = new StringBuilder();
            for (Req.Part file : req.files()) {
                String url = UPLOAD_HOST + store.putUpload("/wds-upload/pics", file.filename, file.data);
                images.append(images.length() > 0 ? "," : "").append(url);
            }
            JsonObject row = p.deepCopy();
            row.addProperty("addUser", session.get("userId").getAsString());
            row.addProperty("images", images.toString());
            JsonObject stored = store.insert("Appeal", row);
            return Reply.ok("提交成功", new JsonPrimitive(stored.get("id").getAsString()));
        }
    }

    /** The decrypted params, else the body (JSON, or encrypted JSON as postString sends it). */
    private static JsonObject paramsOrBody(Req req) {
        JsonObject p = req.params();
        if (p != null) {
            return p;
        }
        String text = req.bodyText().trim();
        String plain = text.startsWith("{") ? text : Crypto.decrypt(text);
        JsonElement e = Req.parseJson(plain);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The register answer: {"success","data":message,"ids":user id}. */
    private static Reply registerReply(boolean success, String message, String id) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("msg", message);
        o.addProperty("data", message);
        if (id != null) {
            o.addProperty("ids", id);
        }
        return Reply.json(o);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
