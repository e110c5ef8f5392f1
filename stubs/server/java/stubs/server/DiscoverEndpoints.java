// Part of the server stand-in: the discover (发现) endpoints of the app back end — the topic feed
// (recommended, followed), publishing and deleting topic contents, likes, comments and replies,
// following topics — and the follow relation between users (zhxyapp/Attention/…).
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Rows: Topic (a board: title, subTitle, description, logoImage, coverImage, sequence, type);
 * TopicContent (topicId, content, picture / file: ";"-separated URLs, url, type 421 pictures,
 * 422 video, 423 documents, 424 link, addUser, likeCount, likeUser "id;id;", commentCount,
 * visibility 1, schoolId: the author's school); TopicComment (contentId, comment, picture, addUser,
 * replyTotal, likeCount, likeUser, visibility); TopicCommentReply (commentId, comment, picture,
 * addUser, replyUser, likeCount, likeUser, visibility); TopicUser (userId follows topicId);
 * Attention (userId follows operatedUserId). The ReturnModel answers carry "status":200.
 */
final class DiscoverEndpoints {

    static final int TYPE_DOC = 423;

    private DiscoverEndpoints() {
    }

    static void register(Routes r) {
        Store.REFS.put("TopicComment.contentId", "TopicContent");
        Store.REFS.put("TopicCommentReply.commentId", "TopicComment");
        Store.REFS.put("Attention.operatedUserId", "SchoolBaseUser");

        // DiscoverRecommendFragment
        r.add(Routes.APP, "zhxyapp/topic/content/list/recommend/V4", DiscoverEndpoints::recommend);
        // DiscoverAttentionFragment
        r.add(Routes.APP, "zhxyapp/topic/content/list/attention", DiscoverEndpoints::followed);
        // DiscoverManagerActivity
        r.add(Routes.APP, "zhxyapp/topic/content/list/user", DiscoverEndpoints::byUser);
        // DiscoverPublishActivity
        r.add(Routes.APP, "zhxyapp/topic/content/save", DiscoverEndpoints::saveContent);
        // DiscoverRecommendAdapter, DiscoverAttentionAdapter, DiscoverManagerActivity
        r.add(Routes.APP, "zhxyapp/topic/content/delete", DiscoverEndpoints::deleteContent);
        // DiscoverDetailActivity (关注 / 取消关注话题)
        r.add(Routes.APP, "zhxyapp/topic/content/attention", DiscoverEndpoints::followTopic);
        // the adapters and comment activities
        r.add(Routes.APP, "zhxyapp/topic/like/content", req -> like(req, "TopicContent"));
        r.add(Routes.APP, "zhxyapp/topic/like/comment", req -> like(req, "TopicComment"));
        r.add(Routes.APP, "zhxyapp/topic/like/reply", req -> like(req, "TopicCommentReply"));
        // DiscoverCommentActivity, DiscoverCommentDetailActivity
        r.add(Routes.APP, "zhxyapp/topic/comment/list/first", DiscoverEndpoints::comments);
        r.add(Routes.APP, "zhxyapp/topic/comment/list/second", DiscoverEndpoints::replies);
        r.add(Routes.APP, "zhxyapp/topic/comment/save/first", DiscoverEndpoints::saveComment);
        r.add(Routes.APP, "zhxyapp/topic/comment/save/second", DiscoverEndpoints::saveReply);

        // UserProfileActivity
        r.add(Routes.APP, "zhxyapp/Attention/getRelation", DiscoverEndpoints::relation);
        r.add(Routes.APP, "zhxyapp/Attention/add", DiscoverEndpoints::follow);
        r.add(Routes.APP, "zhxyapp/Attention/cancel", DiscoverEndpoints::unfollow);
        // AttentionFragment
        r.add(Routes.APP, "zhxyapp/Attention/page/myAttention", req -> followPage(req, true));
        r.add(Routes.APP, "zhxyapp/Attention/page/myFans", req -> followPage(req, false));
    }

    // ---- the feed ----

    /**
     * params {"userId","schoolId","startIndex","pageSize"} → the visible contents of that school
     * (every school when schoolId ≤ 0), newest first, one page.
     */
    static Reply recommend(Req req) {
        JsonObject p = req.params();
        int schoolId = p != null && p.has("schoolId") ? p.get("schoolId").getAsInt() : -1;
        int start = p != null && p.has("startIndex") ? p.get("startIndex").getAsInt() : 0;
        int size = p != null && p.has("pageSize") ? p.get("pageSize").getAsInt() : 10;
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : visible(store.rows("TopicContent"))) {
                if (schoolId <= 0 || String.valueOf(schoolId).equals(Store.key(row.get("schoolId")))) {
                    rows.add(row);
                }
            }
            return ok("查询成功", store.expandAll("TopicContent", page(newestFirst(rows), start, size)));
        }
    }

    /**
     * params = the user's id (encrypted text); startIndex, pageSize → the visible contents of the
     * topics the user follows and of the users the user follows, newest first.
     */
    static Reply followed(Req req) {
        String userId = plainParam(req);
        Store store = Store.get();
        synchronized (store) {
            Set<String> topics = new HashSet<>();
            Set<String> authors = new HashSet<>();
            if (!blank(userId)) {
                for (JsonObject tu : store.findBy("TopicUser", "userId", userId)) {
                    topics.add(Store.key(tu.get("topicId")));
                }
                for (JsonObject a : store.findBy("Attention", "userId", userId)) {
                    authors.add(Store.key(a.get("operatedUserId")));
                }
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : visible(store.rows("TopicContent"))) {
                if (topics.contains(Store.key(row.get("topicId"))) || authors.contains(Store.key(row.get("addUser")))) {
                    rows.add(row);
                }
            }
            return ok("查询成功", store.expandAll("TopicContent",
                    page(newestFirst(rows), req.intParam("startIndex", 0), req.intParam("pageSize", 10))));
        }
    }

    /** params = a user's id (encrypted text); startIndex, pageSize → that user's visible contents. */
    static Reply byUser(Req req) {
        String userId = plainParam(req);
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> rows = blank(userId) ? new ArrayList<>()
                    : visible(store.findBy("TopicContent", "addUser", userId));
            return ok("查询成功", store.expandAll("TopicContent",
                    page(newestFirst(rows), req.intParam("startIndex", 0), req.intParam("pageSize", 10))));
        }
    }

    // ---- publishing ----

    /**
     * Multipart (files: pictures, or documents for type 423), dir, params TopicContentBean
     * {"topicId":{…},"addUser":{"id"},"content","url","type",…} from the signed-in user → ReturnModel
     * with the new content's id.
     */
    static Reply saveContent(Req req) {
        JsonObject p = req.params();
        if (p == null) {
            return fail("参数错误");
        }
        String userId = actingUser(req, idOf(p.get("addUser")));
        if (userId == null) {
            return fail("登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject topic = store.find("Topic", idOf(p.get("topicId")));
            if (topic == null) {
                return fail("话题不存在");
            }
            String content = Auth.str(p, "content");
            if (blank(content)) {
                return fail("发布内容不能为空");
            }
            int type = p.has("type") ? p.get("type").getAsInt() : 421;
            JsonObject user = store.find("SchoolBaseUser", new JsonPrimitive(userId));
            String uploads = storeFiles(req);
            JsonObject row = new JsonObject();
            row.add("topicId", ref(topic.get("id")));
            row.addProperty("content", content);
            row.addProperty("picture", type == TYPE_DOC ? "" : uploads);
            row.addProperty("file", type == TYPE_DOC ? uploads : "");
            row.addProperty("url", type == 424 ? Auth.str(p, "url") : "");
            row.addProperty("type", type);
            row.add("addUser", ref(new JsonPrimitive(userId)));
            row.addProperty("likeCount", 0);
            row.addProperty("likeUser", "");
            row.addProperty("commentCount", 0);
            row.addProperty("integral", 0);
            row.addProperty("visibility", 1);
            JsonElement school = user == null ? null : user.get("udf4");
            row.addProperty("schoolId", school == null || Store.number(school.getAsString()) == null
                    ? -1 : Integer.parseInt(school.getAsString()));
            JsonObject stored = store.insert("TopicContent", row);
            return ok("发布成功", new JsonPrimitive(stored.get("id").getAsString()));
        }
    }

    /**
     * Form: params = the content (TopicContentBean JSON), accessToken → removes the signed-in
     * author's content with its comments and their replies.
     */
    static Reply deleteContent(Req req) {
        JsonObject p = req.params();
        String userId = actingUser(req, null);
        if (userId == null) {
            return fail("登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject row = p == null ? null : store.find("TopicContent", p.get("id"));
            if (row == null) {
                return fail("内容不存在");
            }
            if (!userId.equals(Store.key(row.get("addUser")))) {
                return fail("只能删除自己发布的内容");
            }
            List<String> comments = new ArrayList<>();
            List<String> replies = new ArrayList<>();
            for (JsonObject c : store.findBy("TopicComment", "contentId", row.get("id"))) {
                comments.add(Store.key(c.get("id")));
                for (JsonObject rep : store.findBy("TopicCommentReply", "commentId", c.get("id"))) {
                    replies.add(Store.key(rep.get("id")));
                }
            }
            store.delete("TopicCommentReply", replies);
            store.delete("TopicComment", comments);
            store.delete("TopicContent", Collections.singletonList(Store.key(row.get("id"))));
            return ok("删除成功", null);
        }
    }

    /**
     * params TopicUser {"topicId":{…},"userId":{"id"}}, attention 1 (follow) / 0 (stop following),
     * from the signed-in user.
     */
    static Reply followTopic(Req req) {
        JsonObject p = req.params();
        if (p == null) {
            return fail("参数错误");
        }
        String userId = actingUser(req, idOf(p.get("userId")));
        if (userId == null) {
            return fail("登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject topic = store.find("Topic", idOf(p.get("topicId")));
            if (topic == null) {
                return fail("话题不存在");
            }
            List<String> existing = new ArrayList<>();
            for (JsonObject tu : store.findBy("TopicUser", "userId", userId)) {
                if (Store.key(topic.get("id")).equals(Store.key(tu.get("topicId")))) {
                    existing.add(Store.key(tu.get("id")));
                }
            }
            if ("1".equals(req.param("attention"))) {
                if (existing.isEmpty()) {
                    JsonObject row = new JsonObject();
                    row.add("topicId", ref(topic.get("id")));
                    row.add("userId", ref(new JsonPrimitive(userId)));
                    store.insert("TopicUser", row);
                }
                return ok("关注成功", null);
            }
            store.delete("TopicUser", existing);
            return ok("取消关注成功", null);
        }
    }

    // ---- likes ----

    /** params TopicLike {"modelId","userId","like":1|0} from the signed-in user. */
    static Reply like(Req req, String entity) {
        JsonObject p = req.params();
        if (p == null) {
            return fail("参数错误");
        }
        String userId = actingUser(req, p.get("userId"));
        if (userId == null) {
            return fail("登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject row = store.find(entity, p.get("modelId"));
            if (row == null) {
                return fail("内容不存在");
            }
            List<String> users = new ArrayList<>();
            String likeUser = Auth.str(row, "likeUser");
            for (String id : likeUser == null ? new String[0] : likeUser.split(";")) {
                if (!id.trim().isEmpty() && !users.contains(id.trim())) {
                    users.add(id.trim());
                }
            }
            boolean like = p.has("like") && p.get("like").getAsInt() == 1;
            if (like && !users.contains(userId)) {
                users.add(userId);
            } else if (!like) {
                users.remove(userId);
            }
            StringBuilder sb = new StringBuilder();
            for (String id : users) {
                sb.append(id).append(';');
            }
            row.addProperty("likeUser", sb.toString());
            row.addProperty("likeCount", users.size());
            return ok(like ? "点赞成功" : "取消点赞成功", null);
        }
    }

    // ---- comments and replies ----

    /**
     * params = a content's id (encrypted text); startIndex, pageSize → its visible comments, newest
     * first, each with "replies" (its two newest replies) and "replyTotal".
     */
    static Reply comments(Req req) {
        String contentId = plainParam(req);
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> rows = blank(contentId) ? new ArrayList<>()
                    : visible(store.findBy("TopicComment", "contentId", contentId));
            JsonArray out = new JsonArray();
            for (JsonObject c : page(newestFirst(rows), req.intParam("startIndex", 0), req.intParam("pageSize", 10))) {
                List<JsonObject> replies = newestFirst(visible(store.findBy("TopicCommentReply", "commentId", c.get("id"))));
                JsonObject e = store.expand("TopicComment", c);
                e.addProperty("replyTotal", replies.size());
                e.add("replies", store.expandAll("TopicCommentReply", page(replies, 0, 2)));
                out.add(e);
            }
            return ok("查询成功", out);
        }
    }

    /** params = a comment's id (encrypted text); startIndex, pageSize → its visible replies, newest first. */
    static Reply replies(Req req) {
        String commentId = plainParam(req);
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> rows = blank(commentId) ? new ArrayList<>()
                    : visible(store.findBy("TopicCommentReply", "commentId", commentId));
            return ok("查询成功", store.expandAll("TopicCommentReply",
                    page(newestFirst(rows), req.intParam("startIndex", 0), req.intParam("pageSize", 10))));
        }
    }

    /**
     * Multipart (at most a picture), dir, params TopicCommentBean {"contentId":{"id"},"addUser":{"id"},
     * "comment",…} from the signed-in user → ReturnModel with the stored comment.
     */
    static Reply saveComment(Req req) {
        JsonObject p = req.params();
        if (p == null) {
            return fail("参数错误");
        }
        String userId = actingUser(req, idOf(p.get("addUser")));
        if (userId == null) {
            return fail("登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject content = store.find("TopicContent", idOf(p.get("contentId")));
            if (content == null) {
                return fail("内容不存在");
            }
            String pictures = storeFiles(req);
            String text = Auth.str(p, "comment");
            if (blank(text) && pictures.isEmpty()) {
                return fail("评论内容不能为空");
            }
            JsonObject row = new JsonObject();
            row.add("contentId", ref(content.get("id")));
            row.addProperty("comment", text == null ? "" : text);
            row.addProperty("picture", pictures);
            row.addProperty("sequence", 0);
            row.add("addUser", ref(new JsonPrimitive(userId)));
            row.addProperty("replyTotal", 0);
            row.addProperty("likeCount", 0);
            row.addProperty("likeUser", "");
            row.addProperty("visibility", 1);
            JsonObject stored = store.insert("TopicComment", row);
            content.addProperty("commentCount", count(content, "commentCount") + 1);
            return ok("发布成功", store.expand("TopicComment", stored));
        }
    }

    /**
     * Multipart (at most a picture), dir, params TopicCommentReplyBean {"commentId":{…},
     * "addUser":{"id"},"replyUser":{"id"},"comment",…} from the signed-in user → ReturnModel with
     * the stored reply.
     */
    static Reply saveReply(Req req) {
        JsonObject p = req.params();
        if (p == null) {
            return fail("参数错误");
        }
        String userId = actingUser(req, idOf(p.get("addUser")));
        if (userId == null) {
            return fail("登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject comment = store.find("TopicComment", idOf(p.get("commentId")));
            if (comment == null) {
                return fail("评论不存在");
            }
            JsonObject replyUser = store.find("SchoolBaseUser", idOf(p.get("replyUser")));
            String pictures = storeFiles(req);
            String text = Auth.str(p, "comment");
            if (blank(text) && pictures.isEmpty()) {
                return fail("回复内容不能为空");
            }
            JsonObject row = new JsonObject();
            row.add("commentId", ref(comment.get("id")));
            row.addProperty("comment", text == null ? "" : text);
            row.addProperty("picture", pictures);
            row.addProperty("sequence", 0);
            row.add("addUser", ref(new JsonPrimitive(userId)));
            if (replyUser != null) {
                row.add("replyUser", ref(replyUser.get("id")));
            }
            row.addProperty("likeCount", 0);
            row.addProperty("likeUser", "");
            row.addProperty("visibility", 1);
            JsonObject stored = store.insert("TopicCommentReply", row);
            comment.addProperty("replyTotal", count(comment, "replyTotal") + 1);
            return ok("发布成功", store.expand("TopicCommentReply", stored));
        }
    }

    // ---- following users ----

    /**
     * params {"userId","operatedUserId"} → {"userId","operatedUserId","relasionShip"}: 1 userId
     * follows the other, 2 the other follows userId, 3 both, 4 neither.
     */
    static Reply relation(Req req) {
        JsonObject p = req.params();
        String userId = Auth.str(p, "userId");
        String other = Auth.str(p, "operatedUserId");
        if (blank(userId) || blank(other)) {
            return fail("参数错误");
        }
        boolean follows = !follows(userId, other).isEmpty();
        boolean followed = !follows(other, userId).isEmpty();
        JsonObject out = new JsonObject();
        out.addProperty("userId", userId);
        out.addProperty("operatedUserId", other);
        out.addProperty("relasionShip", follows ? (followed ? 3 : 1) : (followed ? 2 : 4));
        return Reply.json(out);
    }

    /** params {"userId","operatedUserId"} from the signed-in userId → userId follows the other user. */
    static Reply follow(Req req) {
        JsonObject p = req.params();
        if (p == null) {
            return fail("参数错误");
        }
        String userId = actingUser(req, p.get("userId"));
        if (userId == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        String other = Auth.str(p, "operatedUserId");
        Store store = Store.get();
        synchronized (store) {
            if (blank(other) || userId.equals(other) || store.find("SchoolBaseUser", new JsonPrimitive(other)) == null) {
                return Reply.msg(false, "用户不存在", "用户不存在");
            }
            if (follows(userId, other).isEmpty()) {
                JsonObject row = new JsonObject();
                row.add("userId", ref(new JsonPrimitive(userId)));
                row.add("operatedUserId", ref(new JsonPrimitive(other)));
                store.insert("Attention", row);
            }
            return Reply.msg(true, "关注成功", "关注成功");
        }
    }

    /** params {"userId","operatedUserId"} from the signed-in userId → userId stops following. */
    static Reply unfollow(Req req) {
        JsonObject p = req.params();
        if (p == null) {
            return fail("参数错误");
        }
        String userId = actingUser(req, p.get("userId"));
        if (userId == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        List<String> rows = follows(userId, Auth.str(p, "operatedUserId"));
        if (rows.isEmpty()) {
            return Reply.msg(false, "未关注该用户", "未关注该用户");
        }
        Store.get().delete("Attention", rows);
        return Reply.msg(true, "已取消关注", "已取消关注");
    }

    /**
     * params {"userId"}; startIndex, pageSize → {"draw","total","pageData":[SchoolBaseUser…]}: the
     * users userId follows (mine), or the users following userId; latest first.
     */
    static Reply followPage(Req req, boolean mine) {
        String userId = Auth.str(req.params(), "userId");
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> users = new ArrayList<>();
            if (!blank(userId)) {
                List<JsonObject> rows = newestFirst(store.findBy("Attention", mine ? "userId" : "operatedUserId", userId));
                for (JsonObject a : rows) {
                    JsonObject user = store.find("SchoolBaseUser", a.get(mine ? "operatedUserId" : "userId"));
                    if (user != null) {
                        users.add(user);
                    }
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("draw", 0);
            out.addProperty("total", users.size());
            out.add("pageData", store.expandAll("SchoolBaseUser",
                    page(users, req.intParam("startIndex", 0), req.intParam("pageSize", 10))));
            return Reply.json(out);
        }
    }

    /** Ids of the Attention rows in which userId follows other. */
    private static List<String> follows(String userId, String other) {
        List<String> ids = new ArrayList<>();
        for (JsonObject a : Store.get().findBy("Attention", "userId", userId)) {
            if (other != null && other.equals(Store.key(a.get("operatedUserId")))) {
                ids.add(Store.key(a.get("id")));
            }
        }
        return ids;
    }

    // ---- helpers ----

    /** ReturnModel {"status":200,"success":true,"msg","data"}. */
    private static Reply ok(String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("success", true);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return Reply.json(o);
    }

    /** ReturnModel {"status":400,"success":false,"msg"}. */
    private static Reply fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 400);
        o.addProperty("success", false);
        o.addProperty("msg", msg);
        return Reply.json(o);
    }

    /** The `params` value that is plain encrypted text (an id), decrypted; null when absent. */
    private static String plainParam(Req req) {
        String raw = req.param("params");
        if (raw == null) {
            return null;
        }
        String plain = Crypto.decrypt(raw);
        return plain == null ? null : plain.trim();
    }

    /** The signed-in user's id, if the claimed id (when given) is that user's; else null. */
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

    /** Stores the uploaded files under the (encrypted) dir; their URLs, ";"-separated. */
    private static String storeFiles(Req req) {
        String dir = Crypto.decrypt(req.param("dir"));
        if (dir == null || !dir.matches("[A-Za-z0-9._-]+")) {
            dir = "upload.topic";
        }
        StringBuilder paths = new StringBuilder();
        Store store = Store.get();
        for (Req.Part part : req.files()) {
            String path = store.putUpload("/" + req.backend + "/" + dir.replace('.', '/'), part.filename, part.data);
            paths.append(paths.length() > 0 ? ";" : "").append("http://").append(req.host).append(path);
        }
        return paths.toString();
    }

    private static List<JsonObject> visible(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            if ("1".equals(Store.key(row.get("visibility")))) {
                out.add(row);
            }
        }
        return out;
    }

    /** Sorted by addTime, then id, latest first. */
    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort((a, b) -> {
            int c = Store.compare(b.get("addTime"), a.get("addTime"));
            return c != 0 ? c : Store.compare(b.get("id"), a.get("id"));
        });
        return out;
    }

    private static List<JsonObject> page(List<JsonObject> rows, int start, int size) {
        int from = Math.max(0, start);
        if (size <= 0) {
            size = 10;
        }
        if (from >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static int count(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** The id of a reference ({"id":…}) or the value itself. */
    private static JsonElement idOf(JsonElement e) {
        if (e != null && e.isJsonObject() && e.getAsJsonObject().has("id")) {
            return e.getAsJsonObject().get("id");
        }
        return e;
    }

    private static JsonObject ref(JsonElement id) {
        JsonObject o = new JsonObject();
        o.add("id", id.deepCopy());
        return o;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
