// Part of the server stand-in: login and session endpoints of the app back end.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Auth {

    private Auth() {
    }

    static void register(Routes r) {
        // LoginActivity.loginUnit
        r.add(Routes.APP, "zhxyapp/SchoolBaseUser/loginUnit", Auth::login);
        // Constant.URL_LOGIN (no caller in the app's code today); same login
        r.add(Routes.APP, "base/login/app", Auth::login);
        // InitComponentService.checkLoginStatus / refreshToken
        r.add(Routes.APP, "zhxyapp/SchoolBaseUser/check/loginStatus", Auth::loginStatus);
        r.add(Routes.APP, "zhxyapp/SchoolBaseUser/check/refreshToken", Auth::refreshToken);
    }

    /**
     * params {"registerTel":…,"pass":md5(password)} → ReturnModel with data
     * {"user":SchoolBaseUser,"session":{accessToken,refreshToken,expire},"school":School,"tags":"a;b"}.
     */
    static Reply login(Req req) {
        JsonObject p = req.params();
        String tel = str(p, "registerTel");
        String pass = str(p, "pass");
        if (tel == null || pass == null) {
            return Reply.fail("用户名或密码错误");
        }
        Store store = Store.get();
        synchronized (store) {
            for (JsonObject user : store.findBy("SchoolBaseUser", "registerTel", tel)) {
                if (!pass.equalsIgnoreCase(str(user, "pass"))) {
                    continue;
                }
                JsonObject school = store.find("School", user.get("udf4"));
                if (school == null) {
                    return Reply.fail("用户所在学校不存在");
                }
                JsonObject session = store.newSession(user.get("id").getAsString());
                JsonObject data = new JsonObject();
                data.add("user", store.expand("SchoolBaseUser", user));
                data.add("session", sessionOut(session));
                data.add("school", store.expand("School", school));
                data.addProperty("tags", tags(user));
                return Reply.ok("登录成功", data);
            }
        }
        return Reply.fail("用户名或密码错误");
    }

    /** params {"userId":…,"accessToken":…} → ReturnMsg, success while that user's token is live. */
    static Reply loginStatus(Req req) {
        JsonObject p = req.params();
        JsonObject session = Store.get().session(str(p, "accessToken"));
        if (session == null || !session.get("userId").getAsString().equals(str(p, "userId"))) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        return Reply.msg(true, "登录有效", "登录有效");
    }

    /**
     * params {"userId":…,"refreshToken":…} → ReturnModel&lt;Session&gt; with new tokens; the old
     * access token ends.
     */
    static Reply refreshToken(Req req) {
        JsonObject p = req.params();
        Store store = Store.get();
        synchronized (store) {
            JsonObject old = store.sessionByRefreshToken(str(p, "refreshToken"));
            if (old == null || !old.get("userId").getAsString().equals(str(p, "userId"))) {
                return Reply.fail("refreshToken无效");
            }
            store.endSession(old.get("accessToken").getAsString());
            return Reply.ok("刷新成功", sessionOut(store.newSession(old.get("userId").getAsString())));
        }
    }

    /** JPush tags of a user: "sch_{schoolId}" and "cir_{circleId}" for each circle joined, ";"-separated. */
    static String tags(JsonObject user) {
        Store store = Store.get();
        StringBuilder sb = new StringBuilder();
        if (user.has("udf4")) {
            sb.append("sch_").append(Store.key(user.get("udf4")));
        }
        for (JsonObject member : store.findBy("CircleUser", "userId", user.get("id"))) {
            String circle = Store.key(store.valueAt("CircleUser", member, "circleId"));
            if (circle != null) {
                sb.append(sb.length() > 0 ? ";" : "").append("cir_").append(circle);
            }
        }
        return sb.toString();
    }

    private static JsonObject sessionOut(JsonObject session) {
        JsonObject out = new JsonObject();
        out.add("accessToken", session.get("accessToken"));
        out.add("refreshToken", session.get("refreshToken"));
        out.add("expire", session.get("expire"));
        return out;
    }

    static String str(JsonObject o, String field) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }
}
