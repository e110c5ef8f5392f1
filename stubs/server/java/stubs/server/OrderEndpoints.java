// Part of the server stand-in: my orders of the OMS back end — the buyer's and the seller's order
// lists (zhxyoms/orders/my/purchase, /sell), the appointments booked by me and with me
// (zhxyoms/orders/my/myBooking, /bookingMy), cancelling (zhxyoms/orders/skuService/cancel), the
// seller accepting and sending (zhxyoms/orders/storer/confirm) and the buyer confirming receipt
// (zhxyoms/orders/purchaser/confirm). Orders are the "Order" rows that SkuServiceOrders,
// SkillEndpoints and the cart make; paying them is WalletEndpoints.payOrder.
package stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Order states (DictItem orderStatus): 237 unpaid, 240 unpaid (waiting), 239 paid, 241 accepted and
 * sent by the seller, 242 completed, 243 received by the buyer (its lines wait for a comment while
 * their commentStatus is "0"), 285 cancelled, 286 deleted.
 * A main order (mainOrder 1) lists its sub-orders as subOrder [{"id":…}], one per seller; the lists
 * show the buyer main and single orders, the seller single and sub-orders. An appointment is an
 * order marked booking 1, or a market order (moduleId 231) without a type; it is listed only by
 * myBooking / bookingMy. When the buyer confirms receipt the seller's wallet gets what the order
 * was paid less the platform's rate (platformRate); cancelling an order paid from the wallet before
 * the seller sent it gives the money back to the buyer's wallet.
 */
final class OrderEndpoints {

    static final String ORDER = SkuServiceOrders.ORDER;
    static final int UNPAID = 237;
    static final int PAID = 239;
    static final int UNPAID_WAITING = 240;
    static final int SENT = 241;
    static final int RECEIVED = 243;
    static final int CANCELLED = 285;
    static final int DELETED = 286;
    static final int TYPE_GOODS = 235;
    static final int MODULE_MARKET = 231;
    /** Carrier type stored when the seller sends without naming one (the app shows it as such). */
    static final int CARRIER_DEFAULT = 395;
    static final int TRANSACTION_INCOME = 0;

    private OrderEndpoints() {
    }

    static void register(Routes r) {
        Store.REFS.put("Order.carriageUserId", "ShopUser");
        // PurchasedFragment, MyOrderPurchaseActivity
        add(r, "zhxyoms/orders/my/purchase", req -> list(req, false, false));
        // SelledFragment, MyOrderSellActivity
        add(r, "zhxyoms/orders/my/sell", req -> list(req, true, false));
        // MyAppointmentActivity, MyAppointmentShopActivity
        add(r, "zhxyoms/orders/my/myBooking", req -> list(req, false, true));
        add(r, "zhxyoms/orders/my/bookingMy", req -> list(req, true, true));
        // PurchasedAdapter, PurchaseDetailActivity, MyOrderDetailActivity
        add(r, "zhxyoms/orders/skuService/cancel", OrderEndpoints::cancel);
        // SelledFragment, SelledDetailActivity, MyOrderSellActivity, MyOrderDetailSellerActivity, MyOrderSellAdapter
        add(r, "zhxyoms/orders/storer/confirm", OrderEndpoints::storerConfirm);
        // PurchasedAdapter, PurchasedDetailAdapter, MyOrderDetailActivity
        add(r, "zhxyoms/orders/purchaser/confirm", OrderEndpoints::purchaserConfirm);
    }

    /** Registers the handler unless another area's handler already serves that endpoint. */
    private static void add(Routes r, String endpoint, Handler handler) {
        if (r.find(Routes.OMS, endpoint) == null) {
            r.add(Routes.OMS, endpoint, handler);
        }
    }

    // ---- lists ----

    /**
     * params {"userId","startIndex","pageSize"} from that user → {"draw":0,"total":n,"pageData":[order…]},
     * newest first, each order with its users, its lines' skus (with their shops) and its sub-orders.
     */
    static Reply list(Req req, boolean asSeller, boolean bookings) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null || p == null || !user.equals(Auth.str(p, "userId"))) {
            return Reply.fail("登录已失效");
        }
        int start = Math.max(0, intOf(p.get("startIndex")));
        int size = intOf(p.get("pageSize"));
        if (size <= 0) {
            size = 10;
        }
        Store store = Store.get();
        synchronized (store) {
            Set<String> subIds = subOrderIds(store);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : store.rows(ORDER)) {
                if (intOf(row.get("status")) == DELETED || isBooking(row) != bookings) {
                    continue;
                }
                boolean sub = subIds.contains(Store.key(row.get("id")));
                boolean main = intOf(row.get("mainOrder")) == 1;
                boolean mine = asSeller ? user.equals(sellerOf(store, row)) : user.equals(Store.key(row.get("purchaserCode")));
                if (mine && (asSeller ? !main : !sub)) {
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> Store.compare(b.get("addTime"), a.get("addTime")));
            JsonArray page = new JsonArray();
            for (int i = start; i < rows.size() && i < start + size; i++) {
                page.add(orderOut(store, rows.get(i)));
            }
            JsonObject out = new JsonObject();
            out.addProperty("draw", 0);
            out.addProperty("total", rows.size());
            out.add("pageData", page);
            return Reply.json(out);
        }
    }

    // ---- changing an order ----

    /**
     * params {"orderKey"} from the order's buyer → ReturnMsg. An unpaid order (237, 240) and a paid
     * one the seller has not sent yet (239) become cancelled (285), with their sub-orders; what was
     * paid from the wallet goes back to it, stock held for second-hand goods goes back to them.
     */
    static Reply cancel(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null || p == null) {
            return msg(false, "登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject order = findOrder(store, Auth.str(p, "orderKey"));
            if (order == null) {
                return msg(false, "订单不存在");
            }
            if (!user.equals(Store.key(order.get("purchaserCode")))) {
                return msg(false, "只能取消自己的订单");
            }
            int status = intOf(order.get("status"));
            for (JsonObject row : withSubs(store, order)) {
                int s = intOf(row.get("status"));
                if (s != UNPAID && s != UNPAID_WAITING && s != PAID && !(row != order && s == CANCELLED)) {
                    return msg(false, "订单当前状态不能取消");
                }
            }
            if (status == PAID && intOf(order.get("payment")) == WalletEndpoints.PAY_WALLET) {
                JsonObject wallet = walletOf(store, user);
                if (wallet == null) {
                    return msg(false, "钱包不存在");
                }
                credit(store, wallet, paidAmount(order), Auth.str(order, "orderKey"));
            }
            for (JsonObject row : withSubs(store, order)) {
                giveStockBack(store, row);
                row.addProperty("status", CANCELLED);
                row.addProperty("editTime", Store.now());
            }
            return Reply.msg(true, "取消成功", String.valueOf(CANCELLED));
        }
    }

    /**
     * params {"orderKey"[,"carriageCompany","carriageNumber","carriageUserId":{"userId":{"id"}}]} from
     * the order's seller → ReturnMsg. A paid order (239) becomes accepted and sent (241) with the
     * carrier, the tracking number or phone and the delivery person; its main order follows once
     * all sub-orders are sent.
     */
    static Reply storerConfirm(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null || p == null) {
            return msg(false, "登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject order = findOrder(store, Auth.str(p, "orderKey"));
            if (order == null) {
                return msg(false, "订单不存在");
            }
            if (!user.equals(sellerOf(store, order))) {
                return msg(false, "只能确认自己售出的订单");
            }
            int status = intOf(order.get("status"));
            if (status < PAID) {
                return msg(false, "等待买家付款");
            }
            if (status != PAID) {
                return msg(false, "订单不可操作");
            }
            if (p.has("carriageCompany") || p.has("carriageNumber") || p.has("carriageUserId")) {
                BigDecimal company = Store.number(Auth.str(p, "carriageCompany"));
                order.addProperty("carriageCompany", company == null ? CARRIER_DEFAULT : company.intValue());
                String number = Auth.str(p, "carriageNumber");
                order.addProperty("carriageNumber", number == null ? "" : number);
                JsonObject deliverer = delivererOf(store, order, p.get("carriageUserId"));
                if (deliverer != null) {
                    order.add("carriageUserId", deliverer);
                }
            }
            order.addProperty("status", SENT);
            order.addProperty("editTime", Store.now());
            JsonObject main = mainOf(store, order);
            if (main != null && allSubsAtLeast(store, main, SENT)) {
                main.addProperty("status", SENT);
            }
            return Reply.msg(true, "确认成功", String.valueOf(SENT));
        }
    }

    /**
     * params {"orderKey"} (a single, main or sub-order) from its buyer → {"success":true,"data":n}
     * with n the state of the whole order afterwards. A paid (239) or sent (241) order becomes
     * received (243), a main order with all its sub-orders; each seller's wallet is credited.
     */
    static Reply purchaserConfirm(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null || p == null) {
            return model(false, "登录已失效", null);
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject order = findOrder(store, Auth.str(p, "orderKey"));
            if (order == null) {
                return model(false, "订单不存在", null);
            }
            if (!user.equals(Store.key(order.get("purchaserCode")))) {
                return model(false, "只能确认自己购买的订单", null);
            }
            int status = intOf(order.get("status"));
            if (status != PAID && status != SENT) {
                return model(false, "订单当前状态不能确认", null);
            }
            List<JsonObject> rows = withSubs(store, order);
            boolean main = rows.size() > 1;
            for (JsonObject row : rows) {
                int s = intOf(row.get("status"));
                if (s != PAID && s != SENT) {
                    continue;
                }
                if (!main || row != order) {
                    paySeller(store, row);
                }
                row.addProperty("status", RECEIVED);
                row.addProperty("editTime", Store.now());
            }
            JsonObject whole = mainOf(store, order);
            if (whole != null && allSubsAtLeast(store, whole, RECEIVED)) {
                whole.addProperty("status", RECEIVED);
            }
            int now = intOf((whole != null ? whole : order).get("status"));
            return model(true, "确认成功", new JsonPrimitive(now));
        }
    }

    // ---- order rows ----

    /** Whether a row is an appointment. */
    static boolean isBooking(JsonObject row) {
        return intOf(row.get("booking")) == 1
                || (intOf(row.get("moduleId")) == MODULE_MARKET && intOf(row.get("type")) == 0);
    }

    /** The seller of an order: its storerCode, else the owner of the shop it was placed with. */
    static String sellerOf(Store store, JsonObject order) {
        String seller = Store.key(order.get("storerCode"));
        if (seller != null) {
            return seller;
        }
        JsonObject shop = store.find("Shop", order.get("shopId"));
        return shop == null ? null : Store.key(shop.get("possessorId"));
    }

    static JsonObject findOrder(Store store, String orderKey) {
        if (orderKey == null) {
            return null;
        }
        List<JsonObject> found = store.findBy(ORDER, "orderKey", orderKey);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Ids of all rows listed as a sub-order of some main order. */
    private static Set<String> subOrderIds(Store store) {
        Set<String> ids = new HashSet<>();
        for (JsonObject row : store.rows(ORDER)) {
            for (JsonObject sub : subsOf(store, row)) {
                ids.add(Store.key(sub.get("id")));
            }
        }
        return ids;
    }

    private static List<JsonObject> subsOf(Store store, JsonObject order) {
        List<JsonObject> subs = new ArrayList<>();
        JsonElement list = order.get("subOrder");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject sub = e.isJsonObject() ? store.find(ORDER, e.getAsJsonObject().get("id")) : null;
                if (sub != null && sub != order) {
                    subs.add(sub);
                }
            }
        }
        return subs;
    }

    /** The order followed by its sub-orders. */
    private static List<JsonObject> withSubs(Store store, JsonObject order) {
        List<JsonObject> rows = new ArrayList<>();
        rows.add(order);
        rows.addAll(subsOf(store, order));
        return rows;
    }

    /** The main order a sub-order belongs to; the order itself when it is a main order; else null. */
    private static JsonObject mainOf(Store store, JsonObject order) {
        if (intOf(order.get("mainOrder")) == 1) {
            return order;
        }
        String id = Store.key(order.get("id"));
        for (JsonObject row : store.rows(ORDER)) {
            for (JsonObject sub : subsOf(store, row)) {
                if (id.equals(Store.key(sub.get("id")))) {
                    return row;
                }
            }
        }
        return null;
    }

    private static boolean allSubsAtLeast(Store store, JsonObject main, int status) {
        for (JsonObject sub : subsOf(store, main)) {
            int s = intOf(sub.get("status"));
            if (s < status && s != CANCELLED) {
                return false;
            }
        }
        return true;
    }

    /** The order as the app reads it: users, lines with their skus and shops, sub-orders, deliverer. */
    static JsonObject orderOut(Store store, JsonObject row) {
        JsonObject out = store.expand(ORDER, row);
        // amounts an order row may lack read as the back end's defaults: no carriage, no coupon,
        // paid what it costs
        BigDecimal prices = WalletEndpoints.decimal(row.get("prices"));
        BigDecimal down = WalletEndpoints.decimal(row.get("couponDownPrice"));
        out.addProperty("prices", prices == null ? BigDecimal.ZERO : prices);
        out.addProperty("couponDownPrice", down == null ? BigDecimal.ZERO : down);
        if (WalletEndpoints.decimal(row.get("carriagePrice")) == null) {
            out.addProperty("carriagePrice", BigDecimal.ZERO);
        }
        if (WalletEndpoints.decimal(row.get("platformRate")) == null) {
            out.addProperty("platformRate", BigDecimal.ZERO);
        }
        if (WalletEndpoints.decimal(row.get("payPrice")) == null) {
            out.addProperty("payPrice", (prices == null ? BigDecimal.ZERO : prices)
                    .subtract(down == null ? BigDecimal.ZERO : down));
        }
        JsonElement lines = row.get("orderDetail");
        JsonArray details = new JsonArray();
        if (lines != null && lines.isJsonArray()) {
            for (JsonElement e : lines.getAsJsonArray()) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject line = e.getAsJsonObject().deepCopy();
                JsonElement sku = line.get("sku");
                if (sku != null && sku.isJsonObject()) {
                    line.add("sku", skuOut(store, sku.getAsJsonObject()));
                }
                if (!line.has("orderKey")) {
                    line.add("orderKey", row.get("orderKey"));
                }
                details.add(line);
            }
        }
        out.add("orderDetail", details);
        List<JsonObject> subs = subsOf(store, row);
        if (!subs.isEmpty()) {
            JsonArray subOut = new JsonArray();
            for (JsonObject sub : subs) {
                subOut.add(orderOut(store, sub));
            }
            out.add("subOrder", subOut);
        }
        return out;
    }

    /** A line's sku: the stored OmsSku of that code when the line holds only the code; its shop filled in. */
    private static JsonObject skuOut(Store store, JsonObject sku) {
        JsonObject out = sku;
        if (!sku.has("name") && sku.has("sku")) {
            List<JsonObject> found = store.findBy("OmsSku", "sku", sku.get("sku"));
            if (!found.isEmpty()) {
                out = store.expand("OmsSku", found.get(0));
            }
        }
        out = out.deepCopy();
        JsonElement shop = out.get("shopId");
        if (shop != null && shop.isJsonObject() && !shop.getAsJsonObject().has("name")) {
            JsonObject row = store.find("Shop", shop.getAsJsonObject().get("id"));
            if (row != null) {
                out.add("shopId", store.expand("Shop", row));
            }
        }
        return out;
    }

    /** A reference to the shop's deliverer for {"userId":{"id"}}, else what was sent; null when none. */
    private static JsonObject delivererOf(Store store, JsonObject order, JsonElement sent) {
        if (sent == null || !sent.isJsonObject()) {
            return null;
        }
        String userId = Store.key(sent.getAsJsonObject().get("userId"));
        for (JsonObject shopUser : store.findBy("ShopUser", "userId", userId)) {
            JsonObject ref = new JsonObject();
            ref.add("id", shopUser.get("id"));
            return ref;
        }
        return sent.getAsJsonObject().deepCopy();
    }

    // ---- money ----

    /** What was paid for an order: payPrice, else prices. */
    static BigDecimal paidAmount(JsonObject order) {
        BigDecimal amount = WalletEndpoints.decimal(order.get("payPrice"));
        if (amount == null || amount.signum() <= 0) {
            amount = WalletEndpoints.decimal(order.get("prices"));
        }
        return amount == null ? BigDecimal.ZERO : amount;
    }

    /** Credits the order's seller with what was paid less the platform's rate (when the seller has a wallet). */
    private static void paySeller(Store store, JsonObject order) {
        String seller = sellerOf(store, order);
        JsonObject wallet = seller == null ? null : walletOf(store, seller);
        if (wallet == null) {
            return;
        }
        BigDecimal amount = paidAmount(order);
        BigDecimal rate = WalletEndpoints.decimal(order.get("platformRate"));
        if (rate != null && rate.signum() > 0) {
            amount = amount.subtract(amount.multiply(rate).setScale(2, RoundingMode.HALF_UP));
        }
        if (amount.signum() > 0) {
            credit(store, wallet, amount, Auth.str(order, "orderKey"));
        }
    }

    /** Adds amount to the wallet's balance and records the income. */
    private static void credit(Store store, JsonObject wallet, BigDecimal amount, String orderKey) {
        BigDecimal balance = amountOf(wallet).add(amount).setScale(2, RoundingMode.HALF_UP);
        wallet.addProperty("amount", balance);
        JsonObject t = new JsonObject();
        t.add("walletId", wallet.get("id"));
        t.addProperty("type", TRANSACTION_INCOME);
        t.addProperty("amount", amount.setScale(2, RoundingMode.HALF_UP));
        t.addProperty("accountAmount", balance);
        t.addProperty("sourceOrderKey", orderKey);
        store.insert("WalletTransaction", t);
    }

    private static BigDecimal amountOf(JsonObject wallet) {
        BigDecimal v = WalletEndpoints.decimal(wallet.get("amount"));
        return v == null ? BigDecimal.ZERO : v;
    }

    private static JsonObject walletOf(Store store, String userId) {
        List<JsonObject> wallets = store.findBy("Wallet", "userId", userId);
        return wallets.isEmpty() ? null : wallets.get(0);
    }

    /** Gives back the second-hand goods' stock that an unpaid order held (see SkuServiceOrders). */
    private static void giveStockBack(Store store, JsonObject order) {
        int held = intOf(order.get("stockHeld"));
        if (held <= 0 || intOf(order.get("status")) != UNPAID) {
            return;
        }
        JsonObject goods = SkuServiceOrders.marketGoods(store, order);
        if (goods != null) {
            goods.addProperty("total", intOf(goods.get("total")) + held);
            goods.addProperty("sellQty", Math.max(0, intOf(goods.get("sellQty")) - held));
            order.addProperty("stockHeld", 0);
        }
    }

    // ---- helpers ----

    /** The user of the live session whose accessToken was sent, or null. */
    static String caller(Req req) {
        JsonObject session = Store.get().session(req.token());
        return session == null ? null : session.get("userId").getAsString();
    }

    static int intOf(JsonElement e) {
        BigDecimal v = WalletEndpoints.decimal(e);
        return v == null ? 0 : v.intValue();
    }

    private static Reply msg(boolean success, String text) {
        return Reply.msg(success, text, text);
    }

    /** ReturnModel: {"status":200|400,"success":…,"msg":…,"data":…}. */
    static Reply model(boolean success, String text, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", success ? 200 : 400);
        o.addProperty("success", success);
        o.addProperty("msg", text);
        if (data != null) {
            o.add("data", data);
        }
        return Reply.json(o);
    }
}
