// Part of the server stand-in: coupons and promotions of the OMS back end — a shop creates a
// coupon in one of its promotions (zhxyoms/coupon/create; promotions themselves through
// core/CouponPromotion/create) and ends a promotion (zhxyoms/coupon/promotion/finish); a shop's
// coupons are shown (zhxyoms/coupon/list/shop/all) and taken (zhxyoms/coupon/user/receive); a user
// lists the coupons taken (zhxyoms/coupon/list/user/all) and, at settlement, which of them this
// order can use (zhxyoms/coupon/list/user/usable). The rule by which a coupon lowers a price is
// couponDown, for the endpoints that price and place a cart's order.
package stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * CouponPromotion rows: name, description, couponGrantType (0 handed out in the app), overlay,
 * couponRule (0: a user takes one kind of coupon of the promotion), shopId, status (0 running,
 * 1 finished). Coupon rows: promotionId, shopId, name, content, status (0 valid), type (0 amount off
 * when the order reaches conditionAmount, 1 sellDiscount of the price when it reaches
 * sellDiscountCondition), actionRange (0 every shop, 1 its shop), schoolId, total, remaining,
 * restriction (0 one per user, 1 one per user a day), level (0 any user, 1 real-name users),
 * valid (0 from validityDateStart to validityDateEnd, 1 validityDateRelative days after taking it).
 * CouponUser rows: couponId, userId, status (1 used), addTime, validityDateEnd. A taken coupon also
 * counts as used for each live order (not cancelled or deleted) of its user that names it as couponId.
 */
final class CouponEndpoints {

    static final String PROMOTION = "CouponPromotion";
    static final String COUPON = "Coupon";
    static final String COUPON_USER = "CouponUser";
    static final int TYPE_AMOUNT = 0;
    static final int TYPE_DISCOUNT = 1;
    private static final long DAY = 24L * 60 * 60 * 1000;

    private CouponEndpoints() {
    }

    static void register(Routes r) {
        Store.REFS.put("Coupon.promotionId", PROMOTION);
        // CouponsAddActivity
        add(r, "zhxyoms/coupon/create", CouponEndpoints::create);
        // PromotionDetailActivity
        add(r, "zhxyoms/coupon/promotion/finish", CouponEndpoints::finishPromotion);
        // SupermarketActivity
        add(r, "zhxyoms/coupon/list/shop/all", CouponEndpoints::shopCoupons);
        add(r, "zhxyoms/coupon/user/receive", CouponEndpoints::receive);
        // MyCouponActivity
        add(r, "zhxyoms/coupon/list/user/all", CouponEndpoints::mine);
        // CartSettlementActivity
        add(r, "zhxyoms/coupon/list/user/usable", CouponEndpoints::usable);
    }

    /** Registers the handler unless another area's handler already serves that endpoint. */
    private static void add(Routes r, String endpoint, Handler handler) {
        if (r.find(Routes.OMS, endpoint) == null) {
            r.add(Routes.OMS, endpoint, handler);
        }
    }

    // ---- a shop's coupons and promotions ----

    /** Body: a Coupon (encrypted) from the owner of its shop → ReturnModel with the new id. */
    static Reply create(Req req) {
        JsonObject c = body(req);
        String user = OrderEndpoints.caller(req);
        if (user == null) {
            return OrderEndpoints.model(false, "登录已失效", null);
        }
        if (c == null) {
            return OrderEndpoints.model(false, "参数错误", null);
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject shop = store.find("Shop", c.get("shopId"));
            if (shop == null) {
                return OrderEndpoints.model(false, "店铺不存在", null);
            }
            if (!user.equals(Store.key(shop.get("possessorId")))) {
                return OrderEndpoints.model(false, "只能给自己的店铺添加优惠券", null);
            }
            JsonObject promotion = store.find(PROMOTION, c.get("promotionId"));
            if (promotion == null || !Store.key(shop.get("id")).equals(Store.key(promotion.get("shopId")))) {
                return OrderEndpoints.model(false, "优惠活动不存在", null);
            }
            if (intOf(promotion.get("status")) != 0) {
                return OrderEndpoints.model(false, "活动已结束", null);
            }
            String bad = badCoupon(c);
            if (bad != null) {
                return OrderEndpoints.model(false, bad, null);
            }
            JsonObject row = c.deepCopy();
            row.add("shopId", ref(shop.get("id")));
            row.add("promotionId", ref(promotion.get("id")));
            row.addProperty("status", 0);
            row.add("remaining", c.get("total"));
            row.addProperty("addUser", user);
            row.addProperty("addTime", Store.now());
            JsonObject stored = store.insert(COUPON, row);
            return OrderEndpoints.model(true, "添加成功", stored.get("id"));
        }
    }

    /** Body: the CouponPromotion (encrypted) from the owner of its shop → ReturnMsg; it is finished. */
    static Reply finishPromotion(Req req) {
        JsonObject sent = body(req);
        String user = OrderEndpoints.caller(req);
        if (user == null) {
            return msg(false, "登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject promotion = sent == null ? null : store.find(PROMOTION, sent.get("id"));
            if (promotion == null) {
                return msg(false, "优惠活动不存在");
            }
            JsonObject shop = store.find("Shop", promotion.get("shopId"));
            String owner = shop != null ? Store.key(shop.get("possessorId")) : Store.key(promotion.get("addUser"));
            if (!user.equals(owner)) {
                return msg(false, "无权操作");
            }
            if (intOf(promotion.get("status")) != 0) {
                return msg(false, "活动已结束");
            }
            promotion.addProperty("status", 1);
            promotion.addProperty("editTime", Store.now());
            return msg(true, "活动已结束");
        }
    }

    // ---- taking coupons ----

    /**
     * Body {"shopId","userNo"} → ReturnModel {"hasCoupon","availableList","unavailableList"}: the
     * shop's coupons handed out in the app by a running promotion and not past their dates; those the
     * user can still take are available.
     */
    static Reply shopCoupons(Req req) {
        JsonObject p = body(req);
        if (p == null) {
            return OrderEndpoints.model(false, "参数错误", null);
        }
        String user = Auth.str(p, "userNo");
        Date now = new Date();
        Store store = Store.get();
        synchronized (store) {
            JsonArray available = new JsonArray();
            JsonArray unavailable = new JsonArray();
            for (JsonObject coupon : store.findBy(COUPON, "shopId", p.get("shopId"))) {
                JsonObject promotion = store.find(PROMOTION, coupon.get("promotionId"));
                if (!handedOut(coupon, promotion) || ended(coupon, now)) {
                    continue;
                }
                boolean canTake = intOf(coupon.get("remaining")) > 0
                        && (user == null || user.isEmpty() || whyNot(store, user, coupon, promotion, now) == null);
                (canTake ? available : unavailable).add(couponOut(store, coupon));
            }
            JsonObject data = new JsonObject();
            data.addProperty("hasCoupon", available.size() > 0);
            data.add("availableList", available);
            data.add("unavailableList", unavailable);
            return OrderEndpoints.model(true, "查询成功", data);
        }
    }

    /** Body {"couponId":{"id"},"userNo":{"no":userId}} from that user → ReturnModel; one coupon is taken. */
    static Reply receive(Req req) {
        JsonObject p = body(req);
        String user = OrderEndpoints.caller(req);
        if (user == null) {
            return OrderEndpoints.model(false, "请先登录", null);
        }
        JsonElement who = p == null ? null : p.get("userNo");
        if (who == null || !who.isJsonObject() || !user.equals(Auth.str(who.getAsJsonObject(), "no"))) {
            return OrderEndpoints.model(false, "无权操作", null);
        }
        Date now = new Date();
        Store store = Store.get();
        synchronized (store) {
            JsonObject coupon = store.find(COUPON, p.get("couponId"));
            JsonObject promotion = coupon == null ? null : store.find(PROMOTION, coupon.get("promotionId"));
            if (coupon == null || !handedOut(coupon, promotion)) {
                return OrderEndpoints.model(false, "优惠券不存在或活动已结束", null);
            }
            if (ended(coupon, now)) {
                return OrderEndpoints.model(false, "优惠券已过期", null);
            }
            if (intOf(coupon.get("remaining")) <= 0) {
                return OrderEndpoints.model(false, "优惠券已领完", null);
            }
            String bad = whyNot(store, user, coupon, promotion, now);
            if (bad != null) {
                return OrderEndpoints.model(false, bad, null);
            }
            coupon.addProperty("remaining", intOf(coupon.get("remaining")) - 1);
            JsonObject row = new JsonObject();
            row.add("couponId", ref(coupon.get("id")));
            row.addProperty("userId", user);
            row.addProperty("status", 0);
            row.addProperty("addTime", format(now));
            row.addProperty("validityDateEnd", format(new Date(endOf(coupon, now))));
            JsonObject stored = store.insert(COUPON_USER, row);
            return OrderEndpoints.model(true, "领取成功", stored.get("id"));
        }
    }

    // ---- my coupons ----

    /** Body {"userNo","pageNo"(from 1),"pageSize"} from that user → ReturnModel [CouponUser…], unused and unexpired. */
    static Reply mine(Req req) {
        JsonObject p = body(req);
        String user = OrderEndpoints.caller(req);
        if (user == null || p == null || !user.equals(Auth.str(p, "userNo"))) {
            return OrderEndpoints.model(false, "登录已失效", null);
        }
        int pageNo = Math.max(1, intOf(p.get("pageNo")));
        int size = intOf(p.get("pageSize"));
        if (size <= 0) {
            size = 20;
        }
        Date now = new Date();
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> rows = unused(store, user, now);
            rows.sort((a, b) -> Store.compare(b.get("addTime"), a.get("addTime")));
            JsonArray out = new JsonArray();
            for (int i = (pageNo - 1) * size; i < rows.size() && i < pageNo * size; i++) {
                out.add(couponUserOut(store, rows.get(i), 1));
            }
            return OrderEndpoints.model(true, "查询成功", out);
        }
    }

    /**
     * Body {"userNo","shopId","amount"} from that user → ReturnModel [CouponUser…] of the user's unused
     * coupons, each with usable 1 when this order (the shop's goods for amount) can use it; usable first.
     */
    static Reply usable(Req req) {
        JsonObject p = body(req);
        String user = OrderEndpoints.caller(req);
        if (user == null || p == null || !user.equals(Auth.str(p, "userNo"))) {
            return OrderEndpoints.model(false, "登录已失效", null);
        }
        BigDecimal amount = WalletEndpoints.decimal(p.get("amount"));
        Date now = new Date();
        Store store = Store.get();
        synchronized (store) {
            JsonArray yes = new JsonArray();
            JsonArray no = new JsonArray();
            for (JsonObject cu : unused(store, user, now)) {
                JsonObject coupon = store.find(COUPON, cu.get("couponId"));
                boolean ok = coupon != null && usableFor(store, coupon, p.get("shopId"), amount, now);
                (ok ? yes : no).add(couponUserOut(store, cu, ok ? 1 : 0));
            }
            yes.addAll(no);
            return OrderEndpoints.model(true, "查询成功", yes);
        }
    }

    // ---- the rules ----

    /** How much the coupon takes off an order of this amount (0 when the order does not reach its condition). */
    static BigDecimal couponDown(JsonObject coupon, BigDecimal amount) {
        if (coupon == null || amount == null || amount.signum() <= 0) {
            return BigDecimal.ZERO;
        }
        if (intOf(coupon.get("type")) == TYPE_AMOUNT) {
            BigDecimal off = WalletEndpoints.decimal(coupon.get("amount"));
            if (off == null || amount.compareTo(orZero(coupon.get("conditionAmount"))) < 0) {
                return BigDecimal.ZERO;
            }
            return off.min(amount).setScale(2, RoundingMode.HALF_UP);
        }
        BigDecimal discount = WalletEndpoints.decimal(coupon.get("sellDiscount"));
        if (discount == null || amount.compareTo(orZero(coupon.get("sellDiscountCondition"))) < 0) {
            return BigDecimal.ZERO;
        }
        return amount.subtract(amount.multiply(discount).setScale(2, RoundingMode.HALF_UP));
    }

    /**
     * The user's taken, unused coupon of this id that an order of amount at this shop can use now, or
     * null. For the endpoints that price and place a cart's order.
     */
    static JsonObject usableCouponUser(Store store, String userId, JsonElement couponId, JsonElement shopId,
                                       BigDecimal amount) {
        Date now = new Date();
        for (JsonObject cu : unused(store, userId, now)) {
            if (Store.key(cu.get("couponId")).equals(Store.key(couponId))) {
                JsonObject coupon = store.find(COUPON, couponId);
                if (coupon != null && usableFor(store, coupon, shopId, amount, now)) {
                    return cu;
                }
            }
        }
        return null;
    }

    /** Whether an order of amount at the shop can use the coupon now. */
    private static boolean usableFor(Store store, JsonObject coupon, JsonElement shopId, BigDecimal amount, Date now) {
        JsonObject promotion = store.find(PROMOTION, coupon.get("promotionId"));
        if (intOf(coupon.get("status")) != 0 || promotion == null || intOf(promotion.get("status")) != 0) {
            return false;
        }
        if (intOf(coupon.get("actionRange")) != 0 && !Store.key(coupon.get("shopId")).equals(Store.key(shopId))) {
            return false;
        }
        if (intOf(coupon.get("valid")) == 0) {
            Long start = parse(Auth.str(coupon, "validityDateStart"));
            if (start != null && now.getTime() < start) {
                return false;
            }
        }
        return couponDown(coupon, amount).signum() > 0;
    }

    /** Why the user cannot take the coupon, or null. */
    private static String whyNot(Store store, String user, JsonObject coupon, JsonObject promotion, Date now) {
        if (intOf(coupon.get("level")) == 1) {
            JsonObject u = store.find("SchoolBaseUser", new JsonPrimitive(user));
            if (u == null || intOf(u.get("realNameStatus")) != 1) {
                return "实名认证后才能领取";
            }
        }
        String today = format(now).substring(0, 10);
        String couponId = Store.key(coupon.get("id"));
        for (JsonObject taken : store.findBy(COUPON_USER, "userId", user)) {
            JsonObject other = store.find(COUPON, taken.get("couponId"));
            if (couponId.equals(Store.key(taken.get("couponId")))) {
                if (intOf(coupon.get("restriction")) == 0) {
                    return "您已经领取过该优惠券";
                }
                String day = Auth.str(taken, "addTime");
                if (day != null && day.startsWith(today)) {
                    return "今天已经领取过该优惠券";
                }
            } else if (other != null && intOf(promotion.get("couponRule")) == 0
                    && Store.key(promotion.get("id")).equals(Store.key(other.get("promotionId")))) {
                return "本活动只能领取一种优惠券";
            }
        }
        return null;
    }

    /** A valid coupon of a running promotion handed out in the app. */
    private static boolean handedOut(JsonObject coupon, JsonObject promotion) {
        return promotion != null && intOf(coupon.get("status")) == 0 && intOf(promotion.get("status")) == 0
                && intOf(promotion.get("couponGrantType")) == 0;
    }

    /** Whether a coupon with fixed dates is past them. */
    private static boolean ended(JsonObject coupon, Date now) {
        return intOf(coupon.get("valid")) == 0 && endOf(coupon, now) < now.getTime();
    }

    /** When a coupon taken at this time stops being valid (a fixed end date counts whole). */
    private static long endOf(JsonObject coupon, Date taken) {
        if (intOf(coupon.get("valid")) == 0) {
            Long end = parse(Auth.str(coupon, "validityDateEnd"));
            if (end == null) {
                return Long.MAX_VALUE;
            }
            return Auth.str(coupon, "validityDateEnd").trim().endsWith("00:00:00") ? end + DAY - 1000 : end;
        }
        return taken.getTime() + intOf(coupon.get("validityDateRelative")) * DAY;
    }

    /**
     * The user's taken coupons that are neither used nor expired. Of each coupon the oldest ones
     * count as used: as many as are marked used, or as the user's live orders name it, if more.
     */
    private static List<JsonObject> unused(Store store, String user, Date now) {
        List<JsonObject> taken = store.findBy(COUPON_USER, "userId", user);
        taken.sort((a, b) -> Store.compare(a.get("addTime"), b.get("addTime")));
        Map<String, Integer> ordersUsing = new HashMap<>();
        for (JsonObject order : store.findBy(OrderEndpoints.ORDER, "purchaserCode", user)) {
            int status = intOf(order.get("status"));
            String c = Store.key(order.get("couponId"));
            if (c != null && !"0".equals(c) && status != OrderEndpoints.CANCELLED && status != OrderEndpoints.DELETED) {
                ordersUsing.merge(c, 1, Integer::sum);
            }
        }
        Map<String, Integer> marked = new HashMap<>();
        for (JsonObject cu : taken) {
            if (intOf(cu.get("status")) == 1) {
                marked.merge(Store.key(cu.get("couponId")), 1, Integer::sum);
            }
        }
        Map<String, Integer> skipped = new HashMap<>();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject cu : taken) {
            String c = Store.key(cu.get("couponId"));
            int used = Math.max(marked.getOrDefault(c, 0), ordersUsing.getOrDefault(c, 0));
            int n = skipped.getOrDefault(c, 0);
            if (n < used) {
                skipped.put(c, n + 1);
                continue;
            }
            Long end = parse(Auth.str(cu, "validityDateEnd"));
            if (end == null || end >= now.getTime()) {
                out.add(cu);
            }
        }
        return out;
    }

    /** Why a coupon being created is wrong, or null. */
    private static String badCoupon(JsonObject c) {
        String name = Auth.str(c, "name");
        if (name == null || name.trim().isEmpty()) {
            return "请填写优惠券名称";
        }
        int type = intOf(c.get("type"));
        if (type == TYPE_AMOUNT) {
            BigDecimal amount = WalletEndpoints.decimal(c.get("amount"));
            BigDecimal condition = WalletEndpoints.decimal(c.get("conditionAmount"));
            if (amount == null || amount.signum() <= 0 || condition == null || condition.signum() < 0) {
                return "请填写优惠金额和限制金额";
            }
            if (condition.signum() > 0 && amount.compareTo(condition) > 0) {
                return "优惠金额不能大于限制金额";
            }
        } else if (type == TYPE_DISCOUNT) {
            BigDecimal discount = WalletEndpoints.decimal(c.get("sellDiscount"));
            BigDecimal condition = WalletEndpoints.decimal(c.get("sellDiscountCondition"));
            if (discount == null || discount.signum() <= 0 || discount.compareTo(BigDecimal.ONE) >= 0) {
                return "折扣范围：0 - 1";
            }
            if (condition == null || condition.signum() < 0) {
                return "请填写限制金额";
            }
        } else {
            return "优惠券类型错误";
        }
        if (intOf(c.get("total")) <= 0) {
            return "请填写优惠券发放数量";
        }
        if (intOf(c.get("valid")) == 0) {
            Long start = parse(Auth.str(c, "validityDateStart"));
            Long end = parse(Auth.str(c, "validityDateEnd"));
            if (start == null || end == null || end < start) {
                return "有效期错误";
            }
        } else if (intOf(c.get("validityDateRelative")) <= 0) {
            return "请填写优惠券有效期";
        }
        return null;
    }

    // ---- output ----

    /** A coupon with its shop and promotion. */
    private static JsonObject couponOut(Store store, JsonObject coupon) {
        return store.expand(COUPON, coupon);
    }

    private static JsonObject couponUserOut(Store store, JsonObject cu, int usable) {
        JsonObject out = cu.deepCopy();
        JsonObject coupon = store.find(COUPON, cu.get("couponId"));
        if (coupon != null) {
            out.add("couponId", couponOut(store, coupon));
        }
        out.addProperty("usable", usable);
        return out;
    }

    // ---- helpers ----

    /** The request body as JSON: plain, or encrypted as the app's PasswordEncryptor sends it. */
    private static JsonObject body(Req req) {
        String text = req.bodyText().trim();
        if (!text.startsWith("{")) {
            text = Crypto.decrypt(text);
        }
        JsonElement e = text == null ? null : Req.parseJson(text);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** A date-time as the app writes it ("2019-5-1 00:00:00" or zero-padded), in millis; null if none. */
    private static Long parse(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
            f.setLenient(false);
            return f.parse(s.trim()).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    private static BigDecimal orZero(JsonElement e) {
        BigDecimal v = WalletEndpoints.decimal(e);
        return v == null ? BigDecimal.ZERO : v;
    }

    private static int intOf(JsonElement e) {
        return OrderEndpoints.intOf(e);
    }

    private static JsonObject ref(JsonElement id) {
        JsonObject o = new JsonObject();
        o.add("id", id.isJsonObject() ? id.getAsJsonObject().get("id").deepCopy() : id.deepCopy());
        return o;
    }

    private static Reply msg(boolean success, String text) {
        return Reply.msg(success, text, text);
    }
}
