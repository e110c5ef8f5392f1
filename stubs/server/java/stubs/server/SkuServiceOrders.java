// Part of the server stand-in: orders placed through zhxyoms/orders/skuService/{create,update,delete}
// of the OMS back end, as the second-hand market's MarketOrderActivity calls them (build a pre-order,
// update it with the amount, address and time before paying, or drop it). Orders are "Order" rows,
// the rows that core/Order/page lists for the buyer (purchaserCode) and the seller (storerCode).
// Orders for the skill square (moduleId 229 / 230) are made and priced by SkillEndpoints.
// Market cart, delivery and errand orders (moduleId 231 by sku code, type 410) are CartEndpoints'.
package stubs.server;

import java.math.BigDecimal;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * An order row keeps the params sent (moduleId, type, status, qty, prices, expectionDate, remark,
 * description, consignee…, orderDetail) plus orderKey, purchaserCode (the session's user) and
 * storerCode. Status 237 is unpaid. A second-hand goods order (description
 * "title_qty_fee_257_goodsId") has the goods' seller as storerCode; updating it holds qty pieces of
 * the goods' stock (total) for the buyer, kept in the row as stockHeld, and deleting an unpaid
 * order gives them back.
 */
final class SkuServiceOrders {

    static final String ORDER = "Order";
    static final int STATUS_UNPAID = 237;
    /** The module code of second-hand goods in an order description. */
    static final String MODULE_MARKET_GOODS = "257";

    private static long keyCounter;

    private SkuServiceOrders() {
    }

    static void register(Routes r) {
        // MarketOrderActivity (buildPreOrder, updatePreOrder, deleteOrder)
        add(r, "zhxyoms/orders/skuService/create", SkuServiceOrders::create);
        add(r, "zhxyoms/orders/skuService/update", SkuServiceOrders::update);
        add(r, "zhxyoms/orders/skuService/delete", SkuServiceOrders::delete);
    }

    /** Registers the handler unless another area's handler already serves that endpoint. */
    private static void add(Routes r, String endpoint, Handler handler) {
        if (r.find(Routes.OMS, endpoint) == null) {
            r.add(Routes.OMS, endpoint, handler);
        }
    }

    /**
     * params {"moduleId","type","status","purchaserCode":{"id":…},"qty","prices","expectionDate",
     * "remark","description","sourceClient","orderDetail":[{"sku",…}]} with the buyer's accessToken
     * → ReturnMsg with the new orderKey.
     */
    static Reply create(Req req) {
        if (CartEndpoints.isCartOrder(req)) {
            return CartEndpoints.createOrder(req);
        }
        JsonObject p = req.params();
        if (SkillEndpoints.isSkillOrder(p)) {
            return SkillEndpoints.createOrder(req, p);
        }
        String buyer = actingUser(req, p == null ? null : p.get("purchaserCode"));
        if (buyer == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject row = p.deepCopy();
            String orderKey = newOrderKey();
            JsonObject goods = marketGoods(store, p);
            if (goods != null) {
                String bad = cannotBuy(goods, buyer);
                if (bad != null) {
                    return Reply.msg(false, bad, bad);
                }
                row.add("storerCode", ref(goods.get("addUser")));
            } else if (isMarketGoods(p)) {
                return Reply.msg(false, "商品不存在", "商品不存在");
            }
            row.addProperty("orderKey", orderKey);
            row.add("purchaserCode", ref(new JsonPrimitive(buyer)));
            if (!row.has("status")) {
                row.addProperty("status", STATUS_UNPAID);
            }
            row.add("orderDetail", details(row.get("orderDetail"), orderKey));
            store.insert(ORDER, row);
            return Reply.msg(true, "订单已生成", orderKey);
        }
    }

    /**
     * params {"orderKey","type","qty","prices","expectionDate","remark","description",
     * "consigneeAddress","consigneeName","consigneePhone","firstUpdate","orderDetail"} from the
     * order's buyer → ReturnMsg with the orderKey. Only an unpaid order changes.
     */
    static Reply update(Req req) {
        JsonObject p = req.params();
        String buyer = actingUser(req, null);
        if (buyer == null || p == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject order = findOrder(store, Auth.str(p, "orderKey"));
            if (order == null) {
                return Reply.msg(false, "订单不存在", "订单不存在");
            }
            if (!buyer.equals(Store.key(order.get("purchaserCode")))) {
                return Reply.msg(false, "只能修改自己的订单", "只能修改自己的订单");
            }
            if (status(order) != STATUS_UNPAID) {
                return Reply.msg(false, "订单已支付，不能修改", "订单已支付，不能修改");
            }
            String orderKey = Auth.str(order, "orderKey");
            JsonObject goods = marketGoods(store, order);
            if (goods != null) {
                BigDecimal qty = Store.number(Auth.str(p, "qty"));
                if (qty == null || qty.signum() <= 0 || qty.stripTrailingZeros().scale() > 0) {
                    return Reply.msg(false, "购买数量不对", "购买数量不对");
                }
                int want = qty.intValue();
                int held = order.has("stockHeld") ? order.get("stockHeld").getAsInt() : 0;
                int available = intOf(goods, "total") + held;
                if (want > available) {
                    String msg = "库存不足，最多可买 " + available + " 件";
                    return Reply.msg(false, msg, msg);
                }
                goods.addProperty("total", available - want);
                goods.addProperty("sellQty", intOf(goods, "sellQty") + want - held);
                order.addProperty("stockHeld", want);
                // the amount is the goods' price times the pieces bought
                BigDecimal fee = Store.number(Auth.str(goods, "fee"));
                p.add("prices", new JsonPrimitive(fee.multiply(qty)));
            } else if (SkillEndpoints.isSkillOrder(order)) {
                String bad = SkillEndpoints.updateOrder(store, order, p);
                if (bad != null) {
                    return Reply.msg(false, bad, bad);
                }
            }
            for (String f : new String[]{"type", "qty", "prices", "expectionDate", "remark", "description",
                    "consigneeAddress", "consigneeName", "consigneePhone"}) {
                if (p.has(f)) {
                    order.add(f, p.get(f).deepCopy());
                }
            }
            if (p.has("orderDetail")) {
                order.add("orderDetail", details(p.get("orderDetail"), orderKey));
            }
            order.addProperty("editTime", Store.now());
            return Reply.msg(true, "订单已更新", orderKey);
        }
    }

    /** params {"orderKey"} from the order's buyer → ReturnMsg; stock held by an unpaid order goes back. */
    static Reply delete(Req req) {
        JsonObject p = req.params();
        String buyer = actingUser(req, null);
        if (buyer == null || p == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject order = findOrder(store, Auth.str(p, "orderKey"));
            if (order == null) {
                return Reply.msg(false, "订单不存在", "订单不存在");
            }
            // an appointment may also be dropped by the shop it was booked with
            if (!buyer.equals(Store.key(order.get("purchaserCode")))
                    && !(OrderEndpoints.isBooking(order) && buyer.equals(OrderEndpoints.sellerOf(store, order)))) {
                return Reply.msg(false, "只能删除自己的订单", "只能删除自己的订单");
            }
            int held = order.has("stockHeld") ? order.get("stockHeld").getAsInt() : 0;
            JsonObject goods = marketGoods(store, order);
            if (goods != null && held > 0 && status(order) == STATUS_UNPAID) {
                goods.addProperty("total", intOf(goods, "total") + held);
                goods.addProperty("sellQty", Math.max(0, intOf(goods, "sellQty") - held));
            }
            store.table(ORDER).remove(order);
            return Reply.msg(true, "删除成功", Auth.str(order, "orderKey"));
        }
    }

    // ---- helpers ----

    /** Why the buyer cannot buy these goods, or null. */
    private static String cannotBuy(JsonObject goods, String buyer) {
        if (buyer.equals(Store.key(goods.get("addUser")))) {
            return "不能购买自己的商品";
        }
        if (intOf(goods, "sellStatus") != 0) {
            return "商品已下架";
        }
        if (intOf(goods, "total") <= 0) {
            return "你来晚了，没有库存啦！";
        }
        return null;
    }

    private static boolean isMarketGoods(JsonObject order) {
        String[] parts = descriptionParts(order);
        return parts.length >= 5 && MODULE_MARKET_GOODS.equals(parts[parts.length - 2].trim());
    }

    /** The second-hand goods an order is for, or null (another kind of order, or none stored). */
    static JsonObject marketGoods(Store store, JsonObject order) {
        if (!isMarketGoods(order)) {
            return null;
        }
        String[] parts = descriptionParts(order);
        return store.find(LostMarketEndpoints.GOODS, new JsonPrimitive(parts[parts.length - 1].trim()));
    }

    private static String[] descriptionParts(JsonObject order) {
        String d = Auth.str(order, "description");
        return d == null ? new String[0] : d.split("_");
    }

    /** The detail lines, each with the orderKey and addTime. */
    private static JsonArray details(JsonElement sent, String orderKey) {
        JsonArray out = new JsonArray();
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement e : sent.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    JsonObject d = e.getAsJsonObject().deepCopy();
                    d.addProperty("orderKey", orderKey);
                    if (!d.has("addTime")) {
                        d.addProperty("addTime", Store.now());
                    }
                    out.add(d);
                }
            }
        }
        return out;
    }

    private static JsonObject findOrder(Store store, String orderKey) {
        if (orderKey == null) {
            return null;
        }
        List<JsonObject> found = store.findBy(ORDER, "orderKey", orderKey);
        return found.isEmpty() ? null : found.get(0);
    }

    static synchronized String newOrderKey() {
        return "SO" + System.currentTimeMillis() + String.format("%04d", ++keyCounter % 10000);
    }

    private static int status(JsonObject order) {
        return intOf(order, "status");
    }

    private static int intOf(JsonObject row, String field) {
        BigDecimal n = Store.number(Auth.str(row, field));
        return n == null ? 0 : n.intValue();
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

    private static JsonObject ref(JsonElement id) {
        JsonObject o = new JsonObject();
        o.add("id", id.isJsonObject() ? id.getAsJsonObject().get("id").deepCopy() : id.deepCopy());
        return o;
    }
}
