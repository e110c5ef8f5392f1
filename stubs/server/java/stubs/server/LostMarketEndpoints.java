// Part of the server stand-in: lost and found (失物招领) and the second-hand market (跳蚤市场) endpoints
// of the app back end — publishing with pictures, closing a lost-and-found post, publishing and
// editing goods, and collecting (liking) goods.
package stubs.server;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * LostFind rows hold title, content, connection, type ("招领" / "寻物"), address, schoolId, addUser,
 * picPaths (";"-separated URLs) and findStatus (0 open, 1 found / claimed). MarketGoods rows hold
 * title, content, type (a goodsType DictItem id), fee, originalPrice, percentNew, bargain, carriage,
 * connection, total (left in stock), sellStatus (0 on sale, 1 taken down), sellQty, likeNum,
 * likeUser (";"-separated user ids), addUser and picPaths. Rows published here start with status 8
 * (valid) and safeRank 0, so the lists' "and_<_safeRank" pass line shows them.
 */
final class LostMarketEndpoints {

    static final String LOST = "LostFind";
    static final String GOODS = "MarketGoods";

    private LostMarketEndpoints() {
    }

    static void register(Routes r) {
        // LostPublishActivity
        r.add(Routes.APP, "zhxyapp/lostfind/create", LostMarketEndpoints::createLost);
        // MyLostAdapter (the found / claimed switch)
        r.add(Routes.APP, "zhxyapp/lostfind/update/findStatus", LostMarketEndpoints::updateFindStatus);
        // MarketPublishActivity
        r.add(Routes.APP, "zhxyapp/market/goods/create", LostMarketEndpoints::createGoods);
        // MarketEditActivity (also takes goods down: sellStatus 1)
        r.add(Routes.APP, "zhxyapp/market/goods/update", LostMarketEndpoints::updateGoods);
        // MarketCommentActivity (收藏 / 取消收藏)
        r.add(Routes.APP, "zhxyapp/market/goods/like", req -> like(req, true));
        r.add(Routes.APP, "zhxyapp/market/goods/cancelLike", req -> like(req, false));
    }

    /**
     * Multipart pictures; params {"title","content","connection","type","address","schoolId",
     * "addUser":{"id":…}} with that user's accessToken → ReturnMsg with the new post's id.
     */
    static Reply createLost(Req req) {
        JsonObject p = req.params();
        String userId = actingUser(req, p == null ? null : p.get("addUser"));
        if (userId == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        if (blank(Auth.str(p, "title")) || blank(Auth.str(p, "content"))) {
            return Reply.msg(false, "标题和内容不能为空", "标题和内容不能为空");
        }
        String type = Auth.str(p, "type");
        if (!"招领".equals(type) && !"寻物".equals(type)) {
            return Reply.msg(false, "发布类型不对", "发布类型不对");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject user = store.find("SchoolBaseUser", new JsonPrimitive(userId));
            JsonObject row = new JsonObject();
            row.addProperty("title", Auth.str(p, "title"));
            row.addProperty("content", Auth.str(p, "content"));
            row.addProperty("connection", Auth.str(p, "connection"));
            row.addProperty("type", type);
            row.addProperty("address", "招领".equals(type) ? Auth.str(p, "address") : "");
            row.add("schoolId", p.has("schoolId") || user == null ? p.get("schoolId") : user.get("udf4"));
            row.add("addUser", ref(new JsonPrimitive(userId)));
            row.addProperty("picPaths", storePictures(req));
            row.addProperty("findStatus", 0);
            row.addProperty("status", 8);
            row.addProperty("safeRank", 0);
            String now = Store.now();
            row.addProperty("addTime", now);
            row.addProperty("editTime", now);
            JsonObject stored = store.insert(LOST, row);
            return Reply.msg(true, "发布成功", Store.key(stored.get("id")));
        }
    }

    /** params {"id":…,"findStatus":0|1} from the post's author → ReturnMsg. */
    static Reply updateFindStatus(Req req) {
        JsonObject p = req.params();
        String userId = actingUser(req, null);
        if (userId == null || p == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        String status = Auth.str(p, "findStatus");
        if (!"0".equals(status) && !"1".equals(status)) {
            return Reply.msg(false, "状态不对", "状态不对");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject row = store.find(LOST, p.get("id"));
            if (row == null) {
                return Reply.msg(false, "失物招领不存在", "失物招领不存在");
            }
            if (!userId.equals(Store.key(row.get("addUser")))) {
                return Reply.msg(false, "只能修改自己发布的失物招领", "只能修改自己发布的失物招领");
            }
            row.addProperty("findStatus", Integer.parseInt(status));
            row.addProperty("editTime", Store.now());
            return Reply.msg(true, "修改成功", status);
        }
    }

    /**
     * Multipart pictures; params {"title","content","fee","originalPrice","bargain","connection",
     * "type","carriage","percentNew","sellStatus","total","addUser":{"id":…}} with that user's
     * accessToken → ReturnMsg with the new goods' id.
     */
    static Reply createGoods(Req req) {
        JsonObject p = req.params();
        String userId = actingUser(req, p == null ? null : p.get("addUser"));
        if (userId == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        String bad = checkGoods(p);
        if (bad != null) {
            return Reply.msg(false, bad, bad);
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject row = new JsonObject();
            copyGoodsFields(p, row);
            row.addProperty("sellStatus", 0);
            row.addProperty("sellQty", 0);
            row.addProperty("likeNum", 0);
            row.addProperty("likeUser", "");
            row.add("addUser", ref(new JsonPrimitive(userId)));
            row.addProperty("picPaths", storePictures(req));
            row.addProperty("status", 8);
            row.addProperty("safeRank", 0);
            String now = Store.now();
            row.addProperty("addTime", now);
            row.addProperty("editTime", now);
            JsonObject stored = store.insert(GOODS, row);
            return Reply.msg(true, "发布成功", Store.key(stored.get("id")));
        }
    }

    /**
     * Multipart pictures; params {"id",…the create fields…,"sellStatus","picPaths"} from the goods'
     * seller → ReturnMsg. The pictures sent become the goods' pictures (the screen sends every
     * picture it shows); with none sent the picPaths given are kept.
     */
    static Reply updateGoods(Req req) {
        JsonObject p = req.params();
        String userId = actingUser(req, null);
        if (userId == null || p == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        String bad = checkGoods(p);
        if (bad != null) {
            return Reply.msg(false, bad, bad);
        }
        String sell = Auth.str(p, "sellStatus");
        if (!"0".equals(sell) && !"1".equals(sell)) {
            return Reply.msg(false, "出售状态不对", "出售状态不对");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject row = store.find(GOODS, p.get("id"));
            if (row == null) {
                return Reply.msg(false, "商品不存在", "商品不存在");
            }
            if (!userId.equals(Store.key(row.get("addUser")))) {
                return Reply.msg(false, "只能修改自己发布的商品", "只能修改自己发布的商品");
            }
            copyGoodsFields(p, row);
            row.addProperty("sellStatus", Integer.parseInt(sell));
            String pics = storePictures(req);
            if (pics.isEmpty()) {
                pics = joinPaths(Auth.str(p, "picPaths"));
            }
            row.addProperty("picPaths", pics);
            row.addProperty("editTime", Store.now());
            return Reply.msg(true, "修改成功", Store.key(row.get("id")));
        }
    }

    /**
     * params {"userId":"…","domainId":goodsId} with that user's accessToken → ReturnMsg with the
     * collect count; the goods' likeUser holds the ";"-separated ids of the users who collected it.
     */
    static Reply like(Req req, boolean like) {
        JsonObject p = req.params();
        String userId = actingUser(req, p == null ? null : p.get("userId"));
        if (userId == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject goods = store.find(GOODS, p.get("domainId"));
            if (goods == null) {
                return Reply.msg(false, "商品不存在", "商品不存在");
            }
            Map<String, Boolean> users = new LinkedHashMap<>();
            String likeUser = Auth.str(goods, "likeUser");
            for (String id : likeUser == null ? new String[0] : likeUser.split(";")) {
                if (!id.trim().isEmpty()) {
                    users.put(id.trim(), true);
                }
            }
            boolean changed = like ? users.put(userId, true) == null : users.remove(userId) != null;
            if (!changed) {
                String msg = like ? "已经收藏过了" : "还没有收藏";
                return Reply.msg(false, msg, msg);
            }
            goods.addProperty("likeUser", String.join(";", users.keySet()));
            goods.addProperty("likeNum", users.size());
            return Reply.msg(true, like ? "收藏成功" : "取消收藏成功", String.valueOf(users.size()));
        }
    }

    // ---- helpers ----

    /** Why the goods fields cannot be stored, or null. */
    private static String checkGoods(JsonObject p) {
        if (p == null || blank(Auth.str(p, "title")) || blank(Auth.str(p, "content"))) {
            return "商品名称和描述不能为空";
        }
        if (Auth.str(p, "title").contains("_")) {
            return "商品名称不能包含特殊字符";
        }
        BigDecimal fee = Store.number(Auth.str(p, "fee"));
        BigDecimal total = Store.number(Auth.str(p, "total"));
        if (fee == null || fee.signum() < 0 || Store.number(Auth.str(p, "originalPrice")) == null) {
            return "价格不对";
        }
        if (total == null || total.signum() < 0 || total.stripTrailingZeros().scale() > 0) {
            return "数量不对";
        }
        if (Store.number(Auth.str(p, "type")) == null) {
            return "请选择商品类型";
        }
        return null;
    }

    private static void copyGoodsFields(JsonObject p, JsonObject row) {
        for (String f : new String[]{"title", "content", "connection", "percentNew"}) {
            row.addProperty(f, Auth.str(p, f));
        }
        for (String f : new String[]{"fee", "originalPrice", "type"}) {
            row.add(f, new JsonPrimitive(Store.number(Auth.str(p, f))));
        }
        row.addProperty("total", Store.number(Auth.str(p, "total")).intValue());
        row.addProperty("bargain", "1".equals(Auth.str(p, "bargain")) ? 1 : 0);
        row.addProperty("carriage", "1".equals(Auth.str(p, "carriage")) ? 1 : 0);
    }

    /** The uploaded files stored under the params' upload dir; their URLs joined with ";". */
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

    /** ";"-separated paths without empty pieces. */
    private static String joinPaths(String paths) {
        StringBuilder sb = new StringBuilder();
        for (String path : paths == null ? new String[0] : paths.split(";")) {
            if (!path.trim().isEmpty()) {
                sb.append(sb.length() > 0 ? ";" : "").append(path.trim());
            }
        }
        return sb.toString();
    }

    /** The session's user id; null without a live session or when the claimed user is another. */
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

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject ref(JsonElement id) {
        JsonObject o = new JsonObject();
        o.add("id", id.deepCopy());
        return o;
    }
}
