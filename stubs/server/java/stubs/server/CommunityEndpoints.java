// Part of the server stand-in: the societies (社团) endpoints of the app back end — applying to join
// and the manager's answer, publishing dynamics / activities / comments with pictures, likes, and
// an activity's sign-in status and its signed-up and signed-in users.
package stubs.server;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * SocietyUser rows hold userId, societyId, post (158: the society's manager, 0: a member) and status
 * (179: applied, 180: joined). Rows published here start with status 8 (valid) and safeRank 0.
 */
final class CommunityEndpoints {

    static final int POST_MANAGER = 158;
    static final int POST_MEMBER = 0;
    static final int STATUS_APPLIED = 179;
    static final int STATUS_JOINED = 180;

    private static final Random RANDOM = new Random();

    private CommunityEndpoints() {
    }

    static void register(Routes r) {
        // CommunityDetailActivity (want to join)
        r.add(Routes.APP, "zhxyapp/society/SocietyUser/join", CommunityEndpoints::join);
        // CommunityPendingActivity, CommunityPendingAdapter
        r.add(Routes.APP, "zhxyapp/society/SocietyUser/joinCheck/success", req -> joinCheck(req, true));
        r.add(Routes.APP, "zhxyapp/society/SocietyUser/joinCheck/reject", req -> joinCheck(req, false));
        // CommunityDynamicPublishActivity
        r.add(Routes.APP, "zhxyapp/society/SocietyDynamic/create", CommunityEndpoints::createDynamic);
        // CommunityDynamicAdapter, CommunityCommentDetailAdapter, CommunityMyDynamicAdapter ("appServer"),
        // CommunityDynamic2Adapter ("app-server/api/society/…")
        r.add(Routes.APP, "zhxyapp/society/SocietyDynamic/like", req -> like(req, true));
        r.add(Routes.APP, "zhxyapp/society/SocietyDynamic/cancelLike", req -> like(req, false));
        r.add(Routes.APP, "api/society/SocietyDynamic/like", req -> like(req, true));
        r.add(Routes.APP, "api/society/SocietyDynamic/cancelLike", req -> like(req, false));
        // CommunityCommentActivity
        r.add(Routes.APP, "zhxyapp/society/SocietyDynamicComment/create", CommunityEndpoints::createDynamicComment);
        // CommunityActivitiesPublishActivity
        r.add(Routes.APP, "zhxyapp/society/SocietyActivity/create", CommunityEndpoints::createActivity);
        // CommunityActivityCommentPublishActivity
        r.add(Routes.APP, "zhxyapp/society/SocietyActivityComment/create", CommunityEndpoints::createActivityComment);
        // CommunityActivityCommentDetailActivity
        r.add(Routes.APP, "zhxyapp/society/SocietyActivity/checkIn/getStatus", CommunityEndpoints::checkInStatus);
        r.add(Routes.APP, "zhxyapp/society/SocietyActivity/checkInAndSignUp/users", CommunityEndpoints::membersAndSigners);
    }

    /**
     * params {"userId":{"id":…},"societyId":{"id":…}} with that user's live accessToken → ReturnMsg.
     * Stores an application (status 179) to a society of the user's own school.
     */
    static Reply join(Req req) {
        Store store = Store.get();
        JsonObject p = req.params();
        String userId = p == null ? null : actingUser(req, p.get("userId"));
        if (userId == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        synchronized (store) {
            JsonObject user = store.find("SchoolBaseUser", new JsonPrimitive(userId));
            JsonObject society = store.find("Society", p.get("societyId"));
            if (user == null || society == null) {
                return Reply.msg(false, "社团不存在", "社团不存在");
            }
            if (!same(user.get("udf4"), society.get("schoolId"))) {
                return Reply.msg(false, "只能申请加入本校社团", "只能申请加入本校社团");
            }
            JsonObject row = membership(store, userId, society.get("id"));
            if (row != null) {
                String msg = status(row) == STATUS_JOINED ? "已是社团成员" : "已提交申请";
                return Reply.msg(false, msg, msg);
            }
            row = new JsonObject();
            row.add("userId", ref(new JsonPrimitive(userId)));
            row.add("societyId", ref(society.get("id")));
            row.addProperty("post", POST_MEMBER);
            row.addProperty("status", STATUS_APPLIED);
            store.insert("SocietyUser", row);
        }
        return Reply.msg(true, "申请已提交", "申请已提交");
    }

    /**
     * params {"userId":"id-id-…","domainId":societyId,…} with the society manager's accessToken →
     * ReturnMsg. Accepting makes each pending applicant a member (status 180); refusing removes the
     * application. Fails when none of them had applied.
     */
    static Reply joinCheck(Req req, boolean accept) {
        Store store = Store.get();
        JsonObject p = req.params();
        String manager = actingUser(req, null);
        if (manager == null || p == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        String ids = Auth.str(p, "userId");
        synchronized (store) {
            JsonObject society = store.find("Society", p.get("domainId"));
            if (society == null) {
                return Reply.msg(false, "社团不存在", "社团不存在");
            }
            if (!isManager(store, manager, society.get("id"))) {
                return Reply.msg(false, "只有社团管理员可以审核", "只有社团管理员可以审核");
            }
            int done = 0;
            for (String id : ids == null ? new String[0] : ids.split("-")) {
                JsonObject row = membership(store, id.trim(), society.get("id"));
                if (row == null || status(row) != STATUS_APPLIED) {
                    continue;
                }
                if (accept) {
                    row.addProperty("status", STATUS_JOINED);
                } else {
                    store.table("SocietyUser").remove(row);
                }
                done++;
            }
            if (done == 0) {
                return Reply.msg(false, "没有待审核的申请", "没有待审核的申请");
            }
            String msg = accept ? "已同意" : "已拒绝";
            return Reply.msg(true, msg, String.valueOf(done));
        }
    }

    /**
     * Multipart pictures; params {"societyId":{"id":…},"title","content","addUser":{"id":…}} from a
     * member of that society → ReturnMsg with the new dynamic's id.
     */
    static Reply createDynamic(Req req) {
        Store store = Store.get();
        JsonObject p = req.params();
        String userId = actingUser(req, p == null ? null : p.get("addUser"));
        if (userId == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        if (blank(Auth.str(p, "title")) || blank(Auth.str(p, "content"))) {
            return Reply.msg(false, "标题和内容不能为空", "标题和内容不能为空");
        }
        synchronized (store) {
            JsonObject society = store.find("Society", p.get("societyId"));
            if (society == null) {
                return Reply.msg(false, "社团不存在", "社团不存在");
            }
            JsonObject member = membership(store, userId, society.get("id"));
            if (member == null || status(member) != STATUS_JOINED) {
                return Reply.msg(false, "加入社团才可以发布动态", "加入社团才可以发布动态");
            }
            JsonObject row = new JsonObject();
            row.add("societyId", ref(society.get("id")));
            row.addProperty("title", Auth.str(p, "title"));
            row.addProperty("content", Auth.str(p, "content"));
            row.addProperty("picPaths", storePictures(req));
            row.add("addUser", ref(new JsonPrimitive(userId)));
            row.addProperty("likeNum", 0);
            row.addProperty("commentNum", 0);
            row.addProperty("likeUser", "");
            row.addProperty("status", 8);
            row.addProperty("safeRank", 0);
            JsonObject stored = store.insert("SocietyDynamic", row);
            return Reply.msg(true, "发布成功", Store.key(stored.get("id")));
        }
    }

    /**
     * params {"userId":"…","domainId":dynamicId} with that user's accessToken → ReturnMsg with the
     * like count. The dynamic's likeUser holds the ";"-separated ids of the users who like it.
     */
    static Reply like(Req req, boolean like) {
        Store store = Store.get();
        JsonObject p = req.params();
        String userId = p == null ? null : actingUser(req, p.get("userId"));
        if (userId == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        synchronized (store) {
            JsonObject dynamic = store.find("SocietyDynamic", p.get("domainId"));
            if (dynamic == null) {
                return Reply.msg(false, "动态不存在", "动态不存在");
            }
            Map<String, Boolean> users = new LinkedHashMap<>();
            String likeUser = Auth.str(dynamic, "likeUser");
            for (String id : likeUser == null ? new String[0] : likeUser.split(";")) {
                if (!id.trim().isEmpty()) {
                    users.put(id.trim(), true);
                }
            }
            boolean changed = like ? users.put(userId, true) == null : users.remove(userId) != null;
            if (changed) {
                dynamic.addProperty("likeUser", String.join(";", users.keySet()));
                dynamic.addProperty("likeNum", users.size());
            }
            String msg = like ? (changed ? "点赞成功" : "已点赞") : (changed ? "已取消点赞" : "未点赞");
            return Reply.msg(true, msg, String.valueOf(users.size()));
        }
    }

    /**
     * params {"societyDynamicId":{"id":…},"societyId":…,"content":…,"addUser":{"id":…}} with that
     * user's accessToken → ReturnMsg with the comment's id; the dynamic's commentNum goes up.
     */
    static Reply createDynamicComment(Req req) {
        Store store = Store.get();
        JsonObject p = req.params();
        String userId = actingUser(req, p == null ? null : p.get("addUser"));
        if (userId == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        if (blank(Auth.str(p, "content"))) {
            return Reply.msg(false, "评论内容不能为空", "评论内容不能为空");
        }
        synchronized (store) {
            JsonObject dynamic = store.find("SocietyDynamic", p.get("societyDynamicId"));
            if (dynamic == null) {
                return Reply.msg(false, "动态不存在", "动态不存在");
            }
            JsonObject row = new JsonObject();
            row.add("societyDynamicId", ref(dynamic.get("id")));
            // a plain society id here (SocietyDynamicComment.societyId is an int)
            row.add("societyId", numberOrText(Store.key(dynamic.get("societyId"))));
            row.addProperty("content", Auth.str(p, "content"));
            row.add("addUser", ref(new JsonPrimitive(userId)));
            row.addProperty("status", 8);
            row.addProperty("safeRank", 0);
            JsonObject stored = store.insert("SocietyDynamicComment", row);
            dynamic.addProperty("commentNum", count(store, "SocietyDynamicComment", "societyDynamicId", dynamic.get("id")));
            return Reply.msg(true, "评论成功", Store.key(stored.get("id")));
        }
    }

    /**
     * Multipart picture; params {"societyId":{"id":…},"title","content","addUser":{"id":…},"fee",
     * "address","type":dictId,"score":"…","startTime":"yyyy-MM-dd HH:mm:ss"} from the society's
     * manager → ReturnMsg whose data is the activity's extraction code (qrCodePass).
     */
    static Reply createActivity(Req req) {
        Store store = Store.get();
        JsonObject p = req.params();
        String userId = actingUser(req, p == null ? null : p.get("addUser"));
        if (userId == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        if (blank(Auth.str(p, "title")) || blank(Auth.str(p, "startTime"))) {
            return Reply.msg(false, "标题和开始时间不能为空", "标题和开始时间不能为空");
        }
        synchronized (store) {
            JsonObject society = store.find("Society", p.get("societyId"));
            if (society == null) {
                return Reply.msg(false, "社团不存在", "社团不存在");
            }
            if (!isManager(store, userId, society.get("id"))) {
                return Reply.msg(false, "只有社团管理员才能发布活动", "只有社团管理员才能发布活动");
            }
            String pass = String.format("%06d", RANDOM.nextInt(1000000));
            JsonObject row = new JsonObject();
            row.add("societyId", ref(society.get("id")));
            row.addProperty("title", Auth.str(p, "title"));
            row.addProperty("content", Auth.str(p, "content"));
            row.addProperty("picPaths", storePictures(req));
            row.add("addUser", ref(new JsonPrimitive(userId)));
            row.addProperty("startTime", Auth.str(p, "startTime"));
            row.addProperty("fee", Auth.str(p, "fee"));
            row.addProperty("address", Auth.str(p, "address"));
            row.add("type", p.has("type") ? p.get("type") : new JsonPrimitive(0));
            BigDecimal score = Store.number(Auth.str(p, "score"));
            row.addProperty("score", score == null ? 0 : score.doubleValue());
            row.addProperty("commentNum", 0);
            row.addProperty("likeUser", "");
            row.addProperty("qrCodePass", pass);
            row.addProperty("checkInActive", 0);
            row.addProperty("status", 8);
            row.addProperty("safeRank", 0);
            JsonObject stored = store.insert("SocietyActivity", row);
            // the picture ChatQrShareEndpoints draws for this activity's sign-in
            stored.addProperty("qrCode", "http://" + req.host + "/" + req.backend
                    + "/zhxyapp/society/SocietyActivity/qrCode/" + Store.key(stored.get("id")) + ".png");
            return Reply.msg(true, "发布成功", pass);
        }
    }

    /**
     * Multipart pictures; params {"societyId":{"id":…},"societyActivityId":{"id":…},"content":…,
     * "addUser":{"id":…}} with that user's accessToken → ReturnMsg with the comment's id; the
     * activity's commentNum goes up.
     */
    static Reply createActivityComment(Req req) {
        Store store = Store.get();
        JsonObject p = req.params();
        String userId = actingUser(req, p == null ? null : p.get("addUser"));
        if (userId == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        if (blank(Auth.str(p, "content"))) {
            return Reply.msg(false, "内容不能为空", "内容不能为空");
        }
        synchronized (store) {
            JsonObject activity = store.find("SocietyActivity", p.get("societyActivityId"));
            if (activity == null) {
                return Reply.msg(false, "活动不存在", "活动不存在");
            }
            JsonObject row = new JsonObject();
            row.add("societyActivityId", ref(activity.get("id")));
            row.add("societyId", activity.get("societyId").deepCopy());
            row.addProperty("content", Auth.str(p, "content"));
            row.addProperty("picPaths", storePictures(req));
            row.add("addUser", ref(new JsonPrimitive(userId)));
            row.addProperty("status", 8);
            row.addProperty("safeRank", 0);
            JsonObject stored = store.insert("SocietyActivityComment", row);
            activity.addProperty("commentNum", count(store, "SocietyActivityComment", "societyActivityId", activity.get("id")));
            return Reply.msg(true, "发布成功", Store.key(stored.get("id")));
        }
    }

    /** params {"id":activityId} → ReturnMsg whose data is "1" while the activity's sign-in is open, else "0". */
    static Reply checkInStatus(Req req) {
        JsonObject p = req.params();
        JsonObject activity = Store.get().find("SocietyActivity", p == null ? null : p.get("id"));
        if (activity == null) {
            return Reply.msg(false, "活动不存在", "活动不存在");
        }
        String active = "1".equals(Store.key(activity.get("checkInActive"))) ? "1" : "0";
        return Reply.msg(true, "1".equals(active) ? "签到进行中" : "签到未开始", active);
    }

    /**
     * params {"id":activityId} → SocietyMemberAndSigner {"checkIn":[SchoolBaseUser…],"signUp":[…]}:
     * the users signed in (SocietyActivityUserCheckIn) and signed up (SocietyActivityUser).
     */
    static Reply membersAndSigners(Req req) {
        JsonObject p = req.params();
        Store store = Store.get();
        synchronized (store) {
            JsonObject activity = store.find("SocietyActivity", p == null ? null : p.get("id"));
            if (activity == null) {
                return Reply.fail("活动不存在");
            }
            JsonObject out = new JsonObject();
            out.add("checkIn", users(store, "SocietyActivityUserCheckIn", activity.get("id")));
            out.add("signUp", users(store, "SocietyActivityUser", activity.get("id")));
            return Reply.json(out);
        }
    }

    // ---- helpers ----

    /** The user of the live session sent; with a claimed user, only when it is that user. Else null. */
    private static String actingUser(Req req, JsonElement claimed) {
        JsonObject session = Store.get().session(req.token());
        if (session == null) {
            return null;
        }
        String userId = session.get("userId").getAsString();
        if (claimed != null && !userId.equals(Store.key(claimed))) {
            return null;
        }
        return userId;
    }

    /** The user's SocietyUser row of that society (any status), or null. */
    private static JsonObject membership(Store store, String userId, JsonElement societyId) {
        for (JsonObject row : store.findBy("SocietyUser", "userId", userId)) {
            if (same(row.get("societyId"), societyId)) {
                return row;
            }
        }
        return null;
    }

    private static boolean isManager(Store store, String userId, JsonElement societyId) {
        JsonObject row = membership(store, userId, societyId);
        return row != null && status(row) == STATUS_JOINED && String.valueOf(POST_MANAGER).equals(Store.key(row.get("post")));
    }

    private static int status(JsonObject row) {
        BigDecimal n = Store.number(Store.key(row.get("status")));
        return n == null ? 0 : n.intValue();
    }

    /** The distinct users (full SchoolBaseUser rows) of an activity's rows in that table. */
    private static JsonArray users(Store store, String table, JsonElement activityId) {
        JsonArray out = new JsonArray();
        Map<String, Boolean> seen = new LinkedHashMap<>();
        for (JsonObject row : store.findBy(table, "societyActivityId", activityId)) {
            JsonObject user = store.find("SchoolBaseUser", row.get("userId"));
            if (user != null && seen.put(Store.key(user.get("id")), true) == null) {
                out.add(store.expand("SchoolBaseUser", user));
            }
        }
        return out;
    }

    private static int count(Store store, String table, String field, JsonElement id) {
        List<JsonObject> rows = store.findBy(table, field, id);
        return rows.size();
    }

    /**
     * Stores the uploaded files under the directory the app names in "dir" (encrypted, e.g.
     * "upload.society"); returns their addresses joined with ";" ("" for none).
     */
    private static String storePictures(Req req) {
        String dir = Crypto.decrypt(req.param("dir"));
        if (dir == null || !dir.matches("[A-Za-z0-9._-]+")) {
            dir = "pics";
        }
        StringBuilder paths = new StringBuilder();
        Store store = Store.get();
        for (Req.Part part : req.files()) {
            String path = store.putUpload("/" + req.backend + "/" + dir.replace('.', '/'), part.filename, part.data);
            paths.append(paths.length() > 0 ? ";" : "").append("http://").append(req.host).append(path);
        }
        return paths.toString();
    }

    private static JsonElement numberOrText(String s) {
        if (s == null) {
            return JsonNull.INSTANCE;
        }
        BigDecimal n = Store.number(s);
        return n != null ? new JsonPrimitive(n) : new JsonPrimitive(s);
    }

    private static boolean same(JsonElement a, JsonElement b) {
        String ka = Store.key(a);
        return ka != null && ka.equals(Store.key(b));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject ref(JsonElement id) {
        JsonObject o = new JsonObject();
        o.add("id", id.deepCopy());
        return o;
    }
}
