// Part of the server stand-in: the skill square of the OMS back end — publishing a skill service
// (zhxyoms/sku/skuService/create, /update) or a help request (zhxyoms/sku/skuHelp/create) with their
// pictures, putting a sku on sale, taking it off and deleting it (zhxyoms/sku/soldSku, soldOutSku,
// deleteSku), commenting on a bought sku (zhxyoms/sku/skuComment/create), and the orders that
// zhxyoms/orders/skuService/create and /update make for a service or a help request.
package stubs.server;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * OmsSku rows of the skill square: sku (the code), name, moduleId (229 service, 230 help request),
 * categoryFirst (a skuServiceType / skuHelpType DictItem id), description, noticeItems, address, uom,
 * saleUnitPrice (price, or the reward of a help request), expireDate, picPaths (";"-separated URLs),
 * storerCode (the publisher), shopId (the skill square's shop, {@link #SKILL_SHOP}), status 8,
 * safeRank, saleStatus (0 on sale, 1 off sale, -1 deleted), sellQty, commentNum.
 * OmsSkuComment rows: sku, orderKey, shopId, content, picPaths, addUser, status 8, safeRank.
 * A service is ordered by its buyer (purchaserCode = the caller, storerCode = the publisher); a help
 * request is taken by a helper (storerCode = the caller, purchaserCode = the publisher, who pays).
 */
final class SkillEndpoints {

    static final String SKU = "OmsSku";
    static final String COMMENT = "OmsSkuComment";
    static final int MODULE_SERVICE = 229;
    static final int MODULE_HELP = 230;
    static final int SALE_ON = 0;
    static final int SALE_OFF = 1;
    static final int SALE_DELETED = -1;
    static final int STATUS_VALID = 8;
    /** The Shop row that the skill square's skus belong to (seeded in skills.json). */
    static final int SKILL_SHOP = 2901;

    private static final AtomicLong CODES = new AtomicLong();

    private SkillEndpoints() {
    }

    static void register(Routes r) {
        // SkillServicePublishActivity, SkillHelpPublishActivity, MySkillServiceEditActivity
        add(r, "zhxyoms/sku/skuService/create", req -> publish(req, MODULE_SERVICE));
        add(r, "zhxyoms/sku/skuHelp/create", req -> publish(req, MODULE_HELP));
        add(r, "zhxyoms/sku/skuService/update", SkillEndpoints::update);
        // MySkillServiceAdapter, MySkillHelpAdapter, MySkillServiceDetailActivity (and a shop's goods)
        add(r, "zhxyoms/sku/soldSku", req -> saleStatus(req, SALE_ON));
        add(r, "zhxyoms/sku/soldOutSku", req -> saleStatus(req, SALE_OFF));
        add(r, "zhxyoms/sku/deleteSku", req -> saleStatus(req, SALE_DELETED));
        // SkillServiceAddCommentActivity
        add(r, "zhxyoms/sku/skuComment/create", SkillEndpoints::comment);
    }

    /** Registers the handler unless another area's handler already serves that endpoint. */
    private static void add(Routes r, String endpoint, Handler handler) {
        if (r.find(Routes.OMS, endpoint) == null) {
            r.add(Routes.OMS, endpoint, handler);
        }
    }

    // ---- publishing ----

    /**
     * Query params {"name","storerCode":{"id"},"categoryFirst","description","noticeItems","address",
     * "uom","saleUnitPrice","expireDate","addUser"} and dir, with the pictures as multipart files →
     * {"success":…,"data":sku code}. The publisher must be the caller.
     */
    static Reply publish(Req req, int module) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        if (p == null || !user.equals(Store.key(p.get("storerCode")))) {
            return Reply.msg(false, "无权操作", "无权操作");
        }
        String bad = badFields(p);
        if (bad != null) {
            return Reply.msg(false, bad, bad);
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject row = p.deepCopy();
            String now = Store.now();
            String code = newCode();
            row.addProperty("sku", code);
            row.addProperty("moduleId", module);
            row.addProperty("status", STATUS_VALID);
            row.addProperty("safeRank", 0.0);
            row.addProperty("saleStatus", SALE_ON);
            row.addProperty("sellQty", 0);
            row.addProperty("commentNum", 0);
            row.addProperty("top", 0);
            row.add("shopId", ref(new JsonPrimitive(SKILL_SHOP)));
            row.addProperty("picPaths", savePictures(req));
            row.addProperty("addUser", user);
            row.addProperty("addTime", now);
            row.addProperty("editTime", now);
            row.addProperty("editUser", user);
            store.insert(SKU, row);
            return Reply.msg(true, "发布成功", code);
        }
    }

    /**
     * Query params {"sku","name","categoryFirst","description","noticeItems","address","uom",
     * "saleUnitPrice"} with the pictures as multipart files → ReturnMsg. Only the publisher changes
     * it; the pictures sent replace the old ones.
     */
    static Reply update(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        if (p == null) {
            return Reply.msg(false, "参数错误", "参数错误");
        }
        String bad = badFields(p);
        if (bad != null) {
            return Reply.msg(false, bad, bad);
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject sku = skuByCode(store, Auth.str(p, "sku"));
            if (sku == null || intOf(sku, "saleStatus") == SALE_DELETED) {
                return Reply.msg(false, "服务不存在", "服务不存在");
            }
            if (!user.equals(Store.key(sku.get("storerCode")))) {
                return Reply.msg(false, "只能修改自己发布的服务", "只能修改自己发布的服务");
            }
            for (String f : new String[]{"name", "categoryFirst", "description", "noticeItems", "address", "uom",
                    "saleUnitPrice"}) {
                if (p.has(f)) {
                    sku.add(f, p.get(f).deepCopy());
                }
            }
            String pics = savePictures(req);
            if (!pics.isEmpty()) {
                sku.addProperty("picPaths", pics);
            }
            sku.addProperty("editTime", Store.now());
            sku.addProperty("editUser", user);
            return Reply.msg(true, "修改成功", Auth.str(sku, "sku"));
        }
    }

    /** params = the sku code (encrypted, not JSON) → ReturnMsg; the publisher sets its sale status. */
    static Reply saleStatus(Req req, int saleStatus) {
        String user = caller(req);
        if (user == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        String code = Crypto.decrypt(req.param("params"));
        Store store = Store.get();
        synchronized (store) {
            JsonObject sku = skuByCode(store, code == null ? null : code.trim().replace("\"", ""));
            if (sku == null || intOf(sku, "saleStatus") == SALE_DELETED) {
                return Reply.msg(false, "商品不存在", "商品不存在");
            }
            if (!user.equals(Store.key(sku.get("storerCode")))) {
                return Reply.msg(false, "无权操作", "无权操作");
            }
            if (saleStatus == SALE_ON) {
                BigDecimal price = Store.number(Auth.str(sku, "saleUnitPrice"));
                if (price == null || price.signum() <= 0) {
                    return Reply.msg(false, "商品价格需大于0元", "商品价格需大于0元");
                }
            }
            sku.addProperty("saleStatus", saleStatus);
            sku.addProperty("editTime", Store.now());
            sku.addProperty("editUser", user);
            return Reply.msg(true, "操作成功", Auth.str(sku, "sku"));
        }
    }

    // ---- comments ----

    /**
     * Query params {"sku","orderKey","shopId","content","addUser":{"id"}} with up to three pictures
     * → {"success":…,"data":comment id}. The caller must have bought the sku in that paid order and
     * not commented on it yet; the order line is marked commented (commentStatus "1"), and so is the
     * order once all its lines are.
     */
    static Reply comment(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        if (p == null || !user.equals(Store.key(p.get("addUser")))) {
            return Reply.msg(false, "无权操作", "无权操作");
        }
        String content = Auth.str(p, "content");
        if (content == null || content.trim().isEmpty()) {
            return Reply.msg(false, "请输入评论内容", "请输入评论内容");
        }
        String code = Auth.str(p, "sku");
        Store store = Store.get();
        synchronized (store) {
            String orderKey = Auth.str(p, "orderKey");
            List<JsonObject> orders = orderKey == null ? java.util.Collections.<JsonObject>emptyList()
                    : store.findBy(SkuServiceOrders.ORDER, "orderKey", orderKey);
            JsonObject order = null;
            JsonObject line = null;
            for (JsonObject o : orders) {
                JsonObject l = lineOf(o, code);
                if (l != null) {
                    order = o;
                    line = l;
                    break;
                }
            }
            if (line == null) {
                return Reply.msg(false, "订单中没有该商品", "订单中没有该商品");
            }
            if (!user.equals(Store.key(order.get("purchaserCode")))) {
                return Reply.msg(false, "只能评价自己买的商品", "只能评价自己买的商品");
            }
            if (intOf(order, "status") == SkuServiceOrders.STATUS_UNPAID) {
                return Reply.msg(false, "订单未支付，不能评价", "订单未支付，不能评价");
            }
            if ("1".equals(Auth.str(line, "commentStatus"))) {
                return Reply.msg(false, "已经评价过了", "已经评价过了");
            }
            JsonObject row = new JsonObject();
            row.addProperty("sku", code);
            row.addProperty("orderKey", orderKey);
            if (p.has("shopId")) {
                row.add("shopId", ref(p.get("shopId")));
            }
            row.addProperty("content", content.trim());
            row.addProperty("picPaths", savePictures(req));
            row.add("addUser", ref(new JsonPrimitive(user)));
            row.addProperty("status", STATUS_VALID);
            row.addProperty("safeRank", 0.0);
            JsonObject stored = store.insert(COMMENT, row);

            line.addProperty("commentStatus", "1");
            boolean all = true;
            for (JsonElement e : details(order)) {
                all &= e.isJsonObject() && "1".equals(Auth.str(e.getAsJsonObject(), "commentStatus"));
            }
            if (all) {
                order.addProperty("commentStatus", "1");
            }
            JsonObject sku = skuByCode(store, code);
            if (sku != null) {
                sku.addProperty("commentNum", intOf(sku, "commentNum") + 1);
            }
            return Reply.msg(true, "评价成功", stored.get("id").getAsString());
        }
    }

    // ---- orders for a service or a help request (called by SkuServiceOrders) ----

    /** Whether an order's params / row is for the skill square (moduleId 229 or 230). */
    static boolean isSkillOrder(JsonObject order) {
        int module = order == null ? 0 : intOf(order, "moduleId");
        return module == MODULE_SERVICE || module == MODULE_HELP;
    }

    /**
     * zhxyoms/orders/skuService/create for a service (the caller buys it from its publisher) or a help
     * request (the caller helps its publisher, who pays). The amount is the sku's price times qty;
     * the order line keeps a copy of the sku.
     */
    static Reply createOrder(Req req, JsonObject p) {
        String user = caller(req);
        if (user == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        int module = intOf(p, "moduleId");
        Store store = Store.get();
        synchronized (store) {
            JsonObject sku = orderedSku(store, p);
            if (sku == null || intOf(sku, "moduleId") != module) {
                return Reply.msg(false, "服务不存在", "服务不存在");
            }
            String owner = Store.key(sku.get("storerCode"));
            String buyer;
            String seller;
            if (module == MODULE_SERVICE) {
                if (!user.equals(Store.key(p.get("purchaserCode")))) {
                    return Reply.msg(false, "登录已失效", "登录已失效");
                }
                buyer = user;
                seller = owner;
                if (buyer.equals(seller)) {
                    return Reply.msg(false, "不能购买自己的服务", "不能购买自己的服务");
                }
            } else {
                if (!user.equals(Store.key(p.get("storerCode")))) {
                    return Reply.msg(false, "登录已失效", "登录已失效");
                }
                if (owner == null || !owner.equals(Store.key(p.get("purchaserCode")))) {
                    return Reply.msg(false, "求助信息有误", "求助信息有误");
                }
                buyer = owner;
                seller = user;
                if (buyer.equals(seller)) {
                    return Reply.msg(false, "不能帮助自己", "不能帮助自己");
                }
            }
            if (intOf(sku, "saleStatus") != SALE_ON) {
                String msg = module == MODULE_SERVICE ? "该服务已下架" : "该求助已关闭";
                return Reply.msg(false, msg, msg);
            }
            int qty = qtyOf(p);
            if (qty <= 0) {
                return Reply.msg(false, "购买数量不对", "购买数量不对");
            }
            String orderKey = SkuServiceOrders.newOrderKey();
            JsonObject row = p.deepCopy();
            row.addProperty("orderKey", orderKey);
            row.add("purchaserCode", ref(new JsonPrimitive(buyer)));
            row.add("storerCode", ref(new JsonPrimitive(seller)));
            row.addProperty("status", SkuServiceOrders.STATUS_UNPAID);
            row.addProperty("qty", qty);
            row.addProperty("prices", amount(sku, qty));
            row.addProperty("commentStatus", "0");
            row.add("orderDetail", orderLines(store, sku, qty, orderKey));
            store.insert(SkuServiceOrders.ORDER, row);
            return Reply.msg(true, "订单已生成", orderKey);
        }
    }

    /**
     * For zhxyoms/orders/skuService/update of a skill order: checks qty and rewrites the sent
     * prices and orderDetail from the sku (price times qty, a copy of the sku). Returns why the
     * update is refused, or null.
     */
    static String updateOrder(Store store, JsonObject order, JsonObject p) {
        JsonObject sku = orderedSku(store, order);
        if (sku == null) {
            return "服务不存在";
        }
        int qty = p.has("qty") ? qtyOf(p) : intOf(order, "qty");
        if (qty <= 0) {
            return "购买数量不对";
        }
        p.addProperty("qty", qty);
        p.addProperty("prices", amount(sku, qty));
        p.add("orderDetail", orderLines(store, sku, qty, Auth.str(order, "orderKey")));
        return null;
    }

    // ---- helpers ----

    /** The sku an order is for: the code in its first order line, else the id ending its description. */
    private static JsonObject orderedSku(Store store, JsonObject order) {
        JsonArray lines = details(order);
        if (lines.size() > 0 && lines.get(0).isJsonObject()) {
            JsonElement s = lines.get(0).getAsJsonObject().get("sku");
            if (s != null && s.isJsonObject()) {
                JsonObject sku = skuByCode(store, Auth.str(s.getAsJsonObject(), "sku"));
                if (sku != null) {
                    return sku;
                }
            }
        }
        String d = Auth.str(order, "description");
        if (d == null || d.indexOf('_') < 0) {
            return null;
        }
        return store.find(SKU, new JsonPrimitive(d.substring(d.lastIndexOf('_') + 1).trim()));
    }

    /** The one order line of a skill order, with a copy of the sku as it is now. */
    private static JsonArray orderLines(Store store, JsonObject sku, int qty, String orderKey) {
        JsonObject line = new JsonObject();
        line.add("sku", store.expand(SKU, sku));
        line.addProperty("orderKey", orderKey);
        line.addProperty("lineNumber", "00001");
        line.addProperty("status", SkuServiceOrders.STATUS_UNPAID);
        line.addProperty("qty", qty);
        line.addProperty("price", Store.number(Auth.str(sku, "saleUnitPrice")));
        line.addProperty("prices", amount(sku, qty));
        line.addProperty("remark", "");
        line.addProperty("commentStatus", "0");
        line.addProperty("addTime", Store.now());
        JsonArray lines = new JsonArray();
        lines.add(line);
        return lines;
    }

    private static BigDecimal amount(JsonObject sku, int qty) {
        BigDecimal price = Store.number(Auth.str(sku, "saleUnitPrice"));
        return (price == null ? BigDecimal.ZERO : price).multiply(BigDecimal.valueOf(qty));
    }

    /** The order line whose sku has this code, or null. */
    private static JsonObject lineOf(JsonObject order, String code) {
        for (JsonElement e : details(order)) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonElement s = e.getAsJsonObject().get("sku");
            String c = s != null && s.isJsonObject() ? Store.key(s.getAsJsonObject().get("sku")) : null;
            if (c != null && c.equals(Store.key(new JsonPrimitive(code == null ? "" : code)))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray details(JsonObject order) {
        JsonElement d = order.get("orderDetail");
        return d != null && d.isJsonArray() ? d.getAsJsonArray() : new JsonArray();
    }

    private static String badFields(JsonObject p) {
        String name = Auth.str(p, "name");
        if (name == null || name.trim().isEmpty()) {
            return "请添加名称";
        }
        if (p.has("saleUnitPrice")) {
            BigDecimal price = Store.number(Auth.str(p, "saleUnitPrice"));
            if (price == null || price.signum() <= 0) {
                return "价格需大于0元";
            }
        }
        return null;
    }

    /** Keeps the multipart files under the dir sent (decrypted); their URLs joined by ";". */
    private static String savePictures(Req req) {
        String dir = Crypto.decrypt(req.param("dir"));
        String folder = "/" + req.backend + "/upload/" + (dir == null ? "sku" : dir.replaceAll("[^A-Za-z0-9._-]", "_"));
        StringBuilder paths = new StringBuilder();
        for (Req.Part part : req.files()) {
            String path = Store.get().putUpload(folder, part.filename, part.data);
            paths.append(paths.length() > 0 ? ";" : "").append("http://").append(req.host).append(path);
        }
        return paths.toString();
    }

    private static JsonObject skuByCode(Store store, String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        List<JsonObject> found = store.findBy(SKU, "sku", code);
        return found.isEmpty() ? null : found.get(0);
    }

    private static int qtyOf(JsonObject p) {
        BigDecimal q = Store.number(Auth.str(p, "qty"));
        if (q == null || q.stripTrailingZeros().scale() > 0) {
            return 0;
        }
        return q.intValue();
    }

    private static String newCode() {
        return "SK" + System.currentTimeMillis() + String.format("%03d", CODES.incrementAndGet() % 1000);
    }

    private static int intOf(JsonObject row, String field) {
        BigDecimal n = Store.number(Auth.str(row, field));
        return n == null ? 0 : n.intValue();
    }

    /** The user of the live session whose accessToken was sent, or null. */
    private static String caller(Req req) {
        JsonObject session = Store.get().session(req.token());
        return session == null ? null : session.get("userId").getAsString();
    }

    private static JsonObject ref(JsonElement id) {
        JsonObject o = new JsonObject();
        o.add("id", id.isJsonObject() ? id.getAsJsonObject().get("id").deepCopy() : id.deepCopy());
        return o;
    }
}
