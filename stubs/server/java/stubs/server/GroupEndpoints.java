// Part of the server stand-in: the circles (圈子) endpoints of the app back end — applying for a new
// circle and answering applications, leaving a circle, publishing dynamics / comments / activities with
// pictures, likes, and the dynamics of the circles a user joined.
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Circle rows: status 154 while applied for, 155 once in use; applyUser holds the ";"-separated ids of
 * the applicant and the users who answered the application. CircleUser rows link userId and circleId.
 * Dynamics, comments and activities published here start with status 8 (valid) and safeRank 0.
 */
final class GroupEndpoints {

    static final int CIRCLE_APPLIED = 154;
    static final int STATUS_VALID = 8;

    private GroupEndpoints() {
    }

    static void register(Routes r) {
        // GroupApplyActivity
        r.add(Routes.APP, "zhxyapp/circle/Circle/create", GroupEndpoints::createCircle);
        // GroupAllAdapter (响应)
        r.add(Routes.APP, "zhxyapp/circle/Circle/responseCircleApply", GroupEndpoints::responseApply);
        // GroupDetailActivity (退出圈子)
        r.add(Routes.APP, "zhxyapp/circle/CircleUser/exit", GroupEndpoints::exit);
        // GroupDynamicPublishActivity
        r.add(Routes.APP, "zhxyapp/circle/CircleDynamic/create", GroupEndpoints::createDynamic);
        // GroupListViewAdapter, GroupShowDynamicAdapter, GroupDynamicCommentAdapter
        r.add(Routes.APP, "zhxyapp/circle/CircleDynamic/like", req -> like(req, "CircleDynamic", true));
        r.add(Routes.APP, "zhxyapp/circle/CircleDynamic/cancelLike", req -> like(req, "CircleDynamic", false));
        // GroupMyActivityFragment
        r.add(Routes.APP, "zhxyapp/circle/CircleDynamic/my/page", GroupEndpoints::myDynamics);
        // GroupDynamicCommentPublishActivity
        r.add(Routes.APP, "zhxyapp/circle/CircleDynamicComment/create", GroupEndpoints::createComment);
        // GroupActivityPublishActivity
        r.add(Routes.APP, "zhxyapp/circle/CircleActivity/create", GroupEndpoints::createActivity);
        // GroupActivityDetailActivity (我感兴趣)
        r.add(Routes.APP, "zhxyapp/circle/CircleActivity/like", req -> like(req, "CircleActivity", true));
        r.add(Routes.APP, "zhxyapp/circle/CircleActivity/cancelLike", req -> like(req, "CircleActivity", false));
    }

    /**
     * Multipart logo; params {"name","description","applyUser":"…","type":{"id":…}} from that user →
     * ReturnModel with the new circle's id. The circle starts as applied for (154).
     */
    static Reply createCircle(Req req) {
        Store store = Store.get();
        JsonObject p = req.params();
        String userId = actingUser(req, p == null ? null : p.get("applyUser"));
        if (userId == null) {
            return Reply.fail("登录已失效");
        }
        String name = Auth.str(p, "name");
        if (blank(name) || blank(Auth.str(p, "description"))) {
            return Reply.fail("圈子名称和简介不能为空");
        }
        synchronized (store) {
            JsonObject type = p.get("type") != null && p.get("type").isJsonObject()
                    ? store.find("DictItem", p.getAsJsonObject("type").get("id")) : null;
            if (type == null) {
                return Reply.fail("圈子分类不存在");
            }
            JsonObject user = store.find("SchoolBaseUser", new JsonPrimitive(userId));
            JsonObject row = new JsonObject();
            row.addProperty("name", name.trim());
            row.addProperty("description", Auth.str(p, "description"));
            row.addProperty("logoPath", storePictures(req));
            row.add("type", ref(type.get("id")));
            row.addProperty("status", CIRCLE_APPLIED);
            row.addProperty("applyUser", userId);
            if (user != null && user.has("udf4")) {
                row.add("schoolId", user.get("udf4").deepCopy());
            }
            JsonObject stored = store.insert("Circle", row);
            return Reply.ok("申请已提交", new JsonPrimitive(stored.get("id").getAsString()));
        }
    }

    /**
     * params {"userId":"…","domainId":circleId} from that user → ReturnModel. Adds the user to the
     * applied-for circle's applyUser.
     */
    static Reply responseApply(Req req) {
        Store store = Store.get();
        JsonObject p = req.params();
        String userId = actingUser(req, p == null ? null : p.get("userId"));
        if (userId == null) {
            return Reply.fail("登录已失效");
        }
        synchronized (store) {
            JsonObject circle = store.find("Circle", p.get("domainId"));
            if (circle == null || !String.valueOf(CIRCLE_APPLIED).equals(Store.key(circle.get("status")))) {
                return Reply.fail("没有这个圈子申请");
            }
            Map<String, Boolean> users = idList(Auth.str(circle, "applyUser"));
            if (users.put(userId, true) != null) {
                return Reply.fail("已经响应过");
            }
            circle.addProperty("applyUser", String.join(";", users.keySet()));
            return Reply.ok("已响应", new JsonPrimitive(String.valueOf(users.size())));
        }
    }

    /** params {"userId":"…","domainId":circleId} from that user → ReturnModel; removes the membership. */
    static Reply exit(Req req) {
        Store store = Store.get();
        JsonObject p = req.params();
        String userId = actingUser(req, p == null ? null : p.get("userId"));
        if (userId == null) {
            return Reply.fail("登录已失效");
        }
        synchronized (store) {
            List<JsonObject> rows = memberships(store, userId, p.get("domainId"));
            if (rows.isEmpty()) {
                return Reply.fail("未加入该圈子");
            }
            store.table("CircleUser").removeAll(rows);
            return Reply.ok("已退出圈子", null);
        }
    }

    /**
     * Multipart pictures; params {"circleId":{"id":…},"content":…,"addUser":{"id":…}} from a member of
     * that circle → ReturnModel with the new dynamic's id.
     */
    static Reply createDynamic(Req req) {
        Store store = Store.get();
        JsonObject p = req.params();
        String userId = actingUser(req, p == null ? null : p.get("addUser"));
        if (userId == null) {
            return Reply.fail("登录已失效");
        }
        if (blank(Auth.str(p, "content"))) {
            return Reply.fail("发布内容不能为空");
        }
        synchronized (store) {
            JsonObject circle = store.find("Circle", idOf(p.get("circleId")));
            if (circle == null || memberships(store, userId, circle.get("id")).isEmpty()) {
                return Reply.fail("先加入圈子才可以发布动态");
            }
            JsonObject row = new JsonObject();
            row.add("circleId", ref(circle.get("id")));
            row.addProperty("content", Auth.str(p, "content"));
            row.addProperty("picPaths", storePictures(req));
            row.add("addUser", ref(new JsonPrimitive(userId)));
            row.addProperty("likeNum", 0);
            row.addProperty("commentNum", 0);
            row.addProperty("likeUser", "");
            row.addProperty("status", STATUS_VALID);
            row.addProperty("safeRank", 0);
            JsonObject stored = store.insert("CircleDynamic", row);
            return Reply.ok("发布成功", new JsonPrimitive(stored.get("id").getAsString()));
        }
    }

    /**
     * params {"circleDynamicId":…,"circleId":…,"content":…,"addUser":{"id":…}} and multipart pictures
     * from that user → ReturnModel with the comment's id; the dynamic's commentNum goes up.
     */
    static Reply createComment(Req req) {
        Store store = Store.get();
        JsonObject p = req.params();
        String userId = actingUser(req, p == null ? null : p.get("addUser"));
        if (userId == null) {
            return Reply.fail("登录已失效");
        }
        if (blank(Auth.str(p, "content"))) {
            return Reply.fail("发布内容不能为空");
        }
        synchronized (store) {
            JsonObject dynamic = store.find("CircleDynamic", idOf(p.get("circleDynamicId")));
            if (dynamic == null) {
                return Reply.fail("动态不存在");
            }
            JsonObject row = new JsonObject();
            row.add("circleDynamicId", dynamic.get("id").deepCopy());
            JsonElement circleId = idOf(dynamic.get("circleId"));
            if (circleId != null) {
                row.add("circleId", circleId.deepCopy());
            }
            row.addProperty("content", Auth.str(p, "content"));
            row.addProperty("picPaths", storePictures(req));
            row.add("addUser", ref(new JsonPrimitive(userId)));
            row.addProperty("status", STATUS_VALID);
            row.addProperty("safeRank", 0);
            JsonObject stored = store.insert("CircleDynamicComment", row);
            dynamic.addProperty("commentNum",
                    store.findBy("CircleDynamicComment", "circleDynamicId", dynamic.get("id")).size());
            return Reply.ok("评论成功", new JsonPrimitive(stored.get("id").getAsString()));
        }
    }

    /**
     * Multipart pictures; params {"circleId":{"id":…},"title","content","addUser":{"id":…},"fee",
     * "address","startTime":"yyyy-MM-dd HH:mm"} from a member of that circle → ReturnModel with the new
     * activity's id.
     */
    static Reply createActivity(Req req) {
        Store store = Store.get();
        JsonObject p = req.params();
        String userId = actingUser(req, p == null ? null : p.get("addUser"));
        if (userId == null) {
            return Reply.fail("登录已失效");
        }
        for (String field : new String[]{"title", "content", "fee", "address", "startTime"}) {
            if (blank(Auth.str(p, field))) {
                return Reply.fail("必填字段为空");
            }
        }
        synchronized (store) {
            JsonObject circle = store.find("Circle", idOf(p.get("circleId")));
            if (circle == null || memberships(store, userId, circle.get("id")).isEmpty()) {
                return Reply.fail("先加入圈子才可以发布活动");
            }
            JsonObject row = new JsonObject();
            row.add("circleId", ref(circle.get("id")));
            for (String field : new String[]{"title", "content", "fee", "address", "startTime"}) {
                row.addProperty(field, Auth.str(p, field).trim());
            }
            row.addProperty("picPaths", storePictures(req));
            row.add("addUser", ref(new JsonPrimitive(userId)));
            row.addProperty("likeNum", 0);
            row.addProperty("forwardNum", 0);
            row.addProperty("likeUser", "");
            row.addProperty("status", STATUS_VALID);
            row.addProperty("safeRank", 0);
            JsonObject stored = store.insert("CircleActivity", row);
            return Reply.ok("发布成功", new JsonPrimitive(stored.get("id").getAsString()));
        }
    }

    /**
     * params {"userId":"…","domainId":id} from that user → ReturnModel with the like count. The row's
     * likeUser holds the ";"-separated ids of the users who like it, likeNum their number.
     */
    static Reply like(Req req, String entity, boolean like) {
        Store store = Store.get();
        JsonObject p = req.params();
        String userId = actingUser(req, p == null ? null : p.get("userId"));
        if (userId == null) {
            return Reply.fail("登录已失效");
        }
        synchronized (store) {
            JsonObject row = store.find(entity, p.get("domainId"));
            if (row == null) {
                return Reply.fail("内容不存在");
            }
            Map<String, Boolean> users = idList(Auth.str(row, "likeUser"));
            boolean changed = like ? users.put(userId, true) == null : users.remove(userId) != null;
            if (changed) {
                row.addProperty("likeUser", String.join(";", users.keySet()));
                row.addProperty("likeNum", users.size());
            }
            String msg = like ? (changed ? "点赞成功" : "已点赞") : (changed ? "已取消点赞" : "未点赞");
            return Reply.ok(msg, new JsonPrimitive(String.valueOf(users.size())));
        }
    }

    /**
     * params {"userId":"…"} from that user, startIndex and pageSize → {"draw","total","pageData"}: the
     * valid dynamics of the circles the user joined, newest first.
     */
    static Reply myDynamics(Req req) {
        Store store = Store.get();
        JsonObject p = req.params();
        String userId = actingUser(req, p == null ? null : p.get("userId"));
        if (userId == null) {
            return Reply.fail("登录已失效");
        }
        synchronized (store) {
            Set<String> circles = new HashSet<>();
            for (JsonObject member : store.findBy("CircleUser", "userId", userId)) {
                circles.add(Store.key(member.get("circleId")));
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject dynamic : store.rows("CircleDynamic")) {
                if (circles.contains(Store.key(dynamic.get("circleId")))
                        && String.valueOf(STATUS_VALID).equals(Store.key(dynamic.get("status")))) {
                    rows.add(dynamic);
                }
            }
            Collections.sort(rows, (x, y) -> Store.compare(y.get("addTime"), x.get("addTime")));
            int start = Math.max(0, req.intParam("startIndex", 0));
            int size = req.intParam("pageSize", 10);
            if (size <= 0) {
                size = 10;
            }
            List<JsonObject> slice = start >= rows.size() ? Collections.<JsonObject>emptyList()
                    : rows.subList(start, Math.min(rows.size(), start + size));
            JsonObject page = new JsonObject();
            page.addProperty("draw", 0);
            page.addProperty("total", rows.size());
            page.add("pageData", store.expandAll("CircleDynamic", slice));
            return Reply.json(page);
        }
    }

    // ---- helpers ----

    /** The user of the live session sent; null when there is none or it is not the user claimed. */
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

    /** The user's CircleUser rows of that circle. */
    private static List<JsonObject> memberships(Store store, String userId, JsonElement circleId) {
        List<JsonObject> rows = new ArrayList<>();
        String want = Store.key(idOf(circleId));
        for (JsonObject row : store.findBy("CircleUser", "userId", userId)) {
            if (want != null && want.equals(Store.key(row.get("circleId")))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Ids in a ";"-separated list, in order, without blanks or repeats. */
    private static Map<String, Boolean> idList(String text) {
        Map<String, Boolean> ids = new LinkedHashMap<>();
        for (String id : text == null ? new String[0] : text.split(";")) {
            if (!id.trim().isEmpty()) {
                ids.put(id.trim(), true);
            }
        }
        return ids;
    }

    /**
     * Stores the uploaded files under the directory the app names in "dir" (encrypted, e.g.
     * "upload.circle"); returns their addresses joined with ";" ("" for none).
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

    /** The id of a reference ({"id":…}) or the value itself. */
    private static JsonElement idOf(JsonElement e) {
        if (e != null && e.isJsonObject() && e.getAsJsonObject().has("id")) {
            return e.getAsJsonObject().get("id");
        }
        return e;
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
