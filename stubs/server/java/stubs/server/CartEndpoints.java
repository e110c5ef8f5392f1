// Part of the server stand-in: the buyer's cart and the orders made from it, on the OMS back end —
// syncing the cart (zhxyoms/buyercart/operateCart, getCartV3), pricing a settlement
// (zhxyoms/orders/get/getOrderPrice), placing the cart's order or a delivery / errand order
// (zhxyoms/orders/skuService/create with moduleId 231, reached through SkuServiceOrders.create),
// booking goods at a shop (zhxyoms/orders/create/bookingOrder) and quoting a delivery or errand
// (zhxyoms/errands/takeGoods/getPrice, zhxyoms/errands/helpBuyPrice/getPrice).
package stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * BuyerCartSku rows: one per user (userId) and sku code, with count and the BuyerCartSku fields the
 * app sent. getCartV3 answers them with the goods' name, price and pictures and the shop's name,
 * logo, state, minimum order (carriageLowestPrice), address and self-take as stored now.
 * <p>
 * A cart order's lines are priced from the stored OmsSku (saleUnitPrice × qty); the goods must be on
 * sale (saleStatus 0) and a line may not ask for more than their stock (total). Lines of several
 * shops make a main order (mainOrder 1) with one sub-order per shop. A shop's part that is delivered
 * (oneselfTake 0) pays the shop's carriageFee (the app settles a shop's cart only from its
 * carriageLowestPrice up, the least it delivers; the personal goods of shop 1 pay none); taken at
 * the shop it pays none, and the shop must allow that (oneselfTake 1). A shop that is closed
 * (businessSwitch 0) takes no order. A coupon (couponId) must be one the user took and can use for
 * this shop and goods amount (CouponEndpoints); it lowers the price by CouponEndpoints.couponDown
 * and counts as used from then on. Each shop's order carries the shop's carriageType and the
 * platform's rate ({@link #PLATFORM_RATE}). As the order screens read an order (商品金额 = prices -
 * carriagePrice), prices = the goods + carriagePrice, and payPrice = prices - couponDownPrice.
 * <p>
 * A delivery or errand quote is the price of the Weight band of the goods plus
 * {@link #PRICE_PER_KM} for every started kilometre past the first between the pick-up point and
 * the receiver's building (SchoolBuildings, which must be of the user's school).
 */
final class CartEndpoints {

    static final String CART = "BuyerCartSku";
    static final String SKU = "OmsSku";
    static final String SHOP = "Shop";
    static final String BUILDING = "SchoolBuildings";
    static final int MODULE_MARKET = 231;
    static final int TYPE_GOODS = 235;
    static final int TYPE_ERRANDS = 410;
    static final int UNPAID = 237;
    static final int PERSONAL_SHOP = 1;
    static final int SALE_ON = 0;
    static final BigDecimal PRICE_PER_KM = new BigDecimal("1.00");
    /** The platform's rate kept back from what the seller of a cart order is paid. */
    static final BigDecimal PLATFORM_RATE = new BigDecimal("0.05");
    /** Farthest a delivery or errand is taken, in km. */
    static final double MAX_KM = 20;

    private CartEndpoints() {
    }

    static void register(Routes r) {
        // BuyerCartSkuManager, CartActivity, ShoppingCartActivity
        r.add(Routes.OMS, "zhxyoms/buyercart/operateCart", CartEndpoints::operateCart);
        r.add(Routes.OMS, "zhxyoms/buyercart/getCartV3", CartEndpoints::getCart);
        // CartSettlementActivity
        r.add(Routes.OMS, "zhxyoms/orders/get/getOrderPrice", CartEndpoints::orderPrice);
        // CartAppointmentActivity
        r.add(Routes.OMS, "zhxyoms/orders/create/bookingOrder", CartEndpoints::bookingOrder);
        // DeliveryOrderActivity, ErrandsOrderActivity
        r.add(Routes.OMS, "zhxyoms/errands/takeGoods/getPrice", CartEndpoints::errandsPrice);
        r.add(Routes.OMS, "zhxyoms/errands/helpBuyPrice/getPrice", CartEndpoints::errandsPrice);
    }

    // ---- the cart ----

    /**
     * params [BuyerCartSku…] of the caller → ReturnModel. A line with count 0 leaves the cart; any
     * other is stored (or its stored line changed).
     */
    static Reply operateCart(Req req) {
        String user = OrderEndpoints.caller(req);
        if (user == null) {
            return OrderEndpoints.model(false, "登录已失效", null);
        }
        JsonElement sent = lenientParams(req);
        if (sent == null || !sent.isJsonArray()) {
            return OrderEndpoints.model(false, "参数错误", null);
        }
        Store store = Store.get();
        synchronized (store) {
            for (JsonElement e : sent.getAsJsonArray()) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject line = e.getAsJsonObject().deepCopy();
                String sku = Auth.str(line, "sku");
                String owner = Auth.str(line, "userId");
                if (sku == null || (owner != null && !owner.equals(user))) {
                    continue;
                }
                line.remove("id");
                line.addProperty("userId", user);
                JsonObject stored = cartLine(store, user, sku);
                if (OrderEndpoints.intOf(line.get("count")) <= 0) {
                    if (stored != null) {
                        store.table(CART).remove(stored);
                    }
                } else if (stored == null) {
                    store.insert(CART, line);
                } else {
                    for (Map.Entry<String, JsonElement> f : line.entrySet()) {
                        stored.add(f.getKey(), f.getValue());
                    }
                    stored.addProperty("editTime", Store.now());
                }
            }
        }
        return OrderEndpoints.model(true, "同步成功", null);
    }

    /** params {userId} of the caller → ReturnModel [BuyerCartSku…] with the goods and shops as they are now. */
    static Reply getCart(Req req) {
        String user = OrderEndpoints.caller(req);
        JsonElement p = lenientParams(req);
        String asked = p != null && p.isJsonObject() ? Store.key(p.getAsJsonObject().get("userId")) : null;
        if (user == null || !user.equals(asked)) {
            return OrderEndpoints.model(false, "登录已失效", null);
        }
        Store store = Store.get();
        synchronized (store) {
            JsonArray out = new JsonArray();
            for (JsonObject stored : store.findBy(CART, "userId", user)) {
                JsonObject line = stored.deepCopy();
                line.remove("id");
                JsonObject goods = goodsOf(store, Auth.str(stored, "sku"));
                if (goods != null) {
                    line.addProperty("skuName", Auth.str(goods, "name"));
                    line.addProperty("saleUnitPrice", plain(WalletEndpoints.decimal(goods.get("saleUnitPrice"))));
                    line.addProperty("skuPicPaths", Auth.str(goods, "picPaths"));
                    if (goods.has("labels")) {
                        line.add("labels", goods.get("labels"));
                    }
                    JsonObject shop = store.find(SHOP, goods.get("shopId"));
                    if (shop != null) {
                        line.add("shopId", shop.get("id"));
                        line.addProperty("shopName", Auth.str(shop, "name"));
                        line.addProperty("shopLogo", Auth.str(shop, "logo"));
                        line.addProperty("businessSwitch", OrderEndpoints.intOf(shop.get("businessSwitch")));
                        line.addProperty("shopAddress", shopAddress(shop));
                        line.addProperty("shopOneselfTake", OrderEndpoints.intOf(shop.get("oneselfTake")));
                        line.add("carriageLowestPrice", shop.get("carriageLowestPrice"));
                    }
                }
                // the app reads the shop's lowest price as a whole number of yuan
                BigDecimal lowest = WalletEndpoints.decimal(line.get("carriageLowestPrice"));
                line.addProperty("carriageLowestPrice", lowest == null ? "0"
                        : lowest.setScale(0, RoundingMode.CEILING).toPlainString());
                out.add(line);
            }
            return OrderEndpoints.model(true, "查询成功", out);
        }
    }

    // ---- pricing and placing a cart's order ----

    /**
     * params {"oneselfTake","couponId","shopId","orderDetail":[{"sku":{"sku"},"qty"…}]} of the caller →
     * OrderPrice {"prices","carriagePrice","couponDownPrice","payPrice"} (a coupon this order cannot
     * use takes nothing off), prices holding the freight as the order will.
     */
    static Reply orderPrice(Req req) {
        String user = OrderEndpoints.caller(req);
        JsonElement sent = lenientParams(req);
        if (user == null || sent == null || !sent.isJsonObject()) {
            return OrderEndpoints.model(false, "登录已失效", null);
        }
        Store store = Store.get();
        synchronized (store) {
            Priced priced = new Priced();
            String bad = price(store, user, sent.getAsJsonObject(), priced, false);
            if (bad != null) {
                return OrderEndpoints.model(false, bad, null);
            }
            JsonObject out = new JsonObject();
            out.addProperty("prices", priced.total());
            out.addProperty("carriagePrice", priced.carriage);
            out.addProperty("couponDownPrice", priced.down);
            out.addProperty("payPrice", priced.payPrice());
            return Reply.json(out);
        }
    }

    /** Whether a skuService/create order is the cart's (goods by sku code) or a delivery / errand order. */
    static boolean isCartOrder(Req req) {
        JsonElement sent = lenientParams(req);
        if (sent == null || !sent.isJsonObject()) {
            return false;
        }
        JsonObject p = sent.getAsJsonObject();
        if (OrderEndpoints.intOf(p.get("moduleId")) != MODULE_MARKET) {
            return false;
        }
        int type = OrderEndpoints.intOf(p.get("type"));
        if (type == TYPE_ERRANDS) {
            return true;
        }
        if (type != TYPE_GOODS) {
            return false;
        }
        JsonElement lines = p.get("orderDetail");
        if (lines == null || !lines.isJsonArray() || lines.getAsJsonArray().size() == 0) {
            return false;
        }
        for (JsonElement line : lines.getAsJsonArray()) {
            JsonElement sku = line.isJsonObject() ? line.getAsJsonObject().get("sku") : null;
            if (sku == null || !sku.isJsonObject() || !sku.getAsJsonObject().has("sku")) {
                return false;
            }
        }
        return true;
    }

    /**
     * zhxyoms/orders/skuService/create of a cart order (type 235) or a delivery / errand order
     * (type 410) → ReturnModel whose data is the orderKey (a main order's when it is split by shop).
     */
    static Reply createOrder(Req req) {
        JsonObject p = lenientParams(req).getAsJsonObject();
        String user = OrderEndpoints.caller(req);
        if (user == null || !user.equals(Store.key(p.get("purchaserCode")))) {
            return OrderEndpoints.model(false, "登录已失效", null);
        }
        Store store = Store.get();
        synchronized (store) {
            if (OrderEndpoints.intOf(p.get("type")) == TYPE_ERRANDS) {
                return errandsOrder(store, user, p);
            }
            Priced priced = new Priced();
            String bad = price(store, user, p, priced, true);
            if (bad != null) {
                return OrderEndpoints.model(false, bad, null);
            }
            boolean selfTake = OrderEndpoints.intOf(p.get("oneselfTake")) == 1;
            List<JsonObject> rows = new ArrayList<>();
            for (Part part : priced.parts.values()) {
                JsonObject row = orderRow(p, user, part.lines);
                row.add("shopId", part.shopId);
                row.add("storerCode", ref(part.seller));
                row.addProperty("prices", part.prices.add(part.carriage));
                row.addProperty("carriagePrice", part.carriage);
                row.addProperty("couponDownPrice", BigDecimal.ZERO);
                row.addProperty("payPrice", part.prices.add(part.carriage));
                row.addProperty("oneselfTake", selfTake ? 1 : 0);
                row.addProperty("mainOrder", 0);
                JsonObject shop = store.find(SHOP, part.shopId);
                if (shop != null) {
                    row.add("carriageType", shop.get("carriageType"));
                }
                row.addProperty("platformRate", PLATFORM_RATE);
                row.remove("couponId");
                rows.add(row);
            }
            JsonObject main;
            if (rows.size() == 1) {
                main = rows.get(0);
            } else {
                // one sub-order per shop under a main order that holds all the lines
                main = orderRow(p, user, new JsonArray());
                main.remove("shopId");
                main.remove("storerCode");
                main.addProperty("mainOrder", 1);
                main.addProperty("oneselfTake", selfTake ? 1 : 0);
                JsonArray subs = new JsonArray();
                for (JsonObject row : rows) {
                    main.get("orderDetail").getAsJsonArray().addAll(row.get("orderDetail").getAsJsonArray().deepCopy());
                    JsonObject sub = store.insert(SkuServiceOrders.ORDER, keyed(row));
                    subs.add(ref(sub.get("id")));
                }
                main.add("subOrder", subs);
            }
            main.addProperty("prices", priced.total());
            main.addProperty("carriagePrice", priced.carriage);
            main.addProperty("couponDownPrice", priced.down);
            main.addProperty("payPrice", priced.payPrice());
            if (priced.coupon != null) {
                main.add("couponId", priced.coupon.get("id"));
            } else {
                main.remove("couponId");
            }
            JsonObject stored = store.insert(SkuServiceOrders.ORDER, keyed(main));
            String orderKey = Auth.str(stored, "orderKey");
            return OrderEndpoints.model(true, "下单成功", new JsonPrimitive(orderKey));
        }
    }

    /**
     * params {"moduleId":231,"purchaserCode","storerCode","shopId","qty","prices","payPrice",
     * "expectionDate","remark","consigneeName","consigneePhone","orderDetail"} → ReturnModel with the
     * orderKey of the appointment (an order marked booking 1, priced from the stored goods, paid at
     * the shop). The shop must take customers (oneselfTake 1) and the time must be to come.
     */
    static Reply bookingOrder(Req req) {
        JsonElement sent = lenientParams(req);
        String user = OrderEndpoints.caller(req);
        if (user == null || sent == null || !sent.isJsonObject()
                || !user.equals(Store.key(sent.getAsJsonObject().get("purchaserCode")))) {
            return OrderEndpoints.model(false, "登录已失效", null);
        }
        JsonObject p = sent.getAsJsonObject();
        Date when = parseTime(Auth.str(p, "expectionDate"));
        if (when == null) {
            return OrderEndpoints.model(false, "请选择到店时间", null);
        }
        if (when.before(new Date())) {
            return OrderEndpoints.model(false, "到店时间已过，请重新选择", null);
        }
        if (isBlank(Auth.str(p, "consigneeName")) || isBlank(Auth.str(p, "consigneePhone"))) {
            return OrderEndpoints.model(false, "请预留联系人和联系电话", null);
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject q = p.deepCopy();
            q.addProperty("oneselfTake", 1);
            q.remove("couponId");
            Priced priced = new Priced();
            String bad = price(store, user, q, priced, true);
            if (bad != null) {
                return OrderEndpoints.model(false, bad, null);
            }
            if (priced.parts.size() != 1) {
                return OrderEndpoints.model(false, "一次只能预约一家店铺", null);
            }
            Part part = priced.parts.values().iterator().next();
            JsonObject shop = store.find(SHOP, part.shopId);
            if (shop == null || OrderEndpoints.intOf(shop.get("oneselfTake")) != 1) {
                return OrderEndpoints.model(false, "店铺不支持到店预约", null);
            }
            JsonObject row = orderRow(p, user, part.lines);
            row.remove("type");
            row.addProperty("booking", 1);
            row.add("shopId", part.shopId);
            row.add("storerCode", ref(part.seller));
            row.addProperty("oneselfTake", 1);
            row.addProperty("mainOrder", 0);
            row.addProperty("prices", part.prices);
            row.addProperty("carriagePrice", BigDecimal.ZERO);
            row.addProperty("couponDownPrice", BigDecimal.ZERO);
            row.addProperty("payPrice", part.prices);
            JsonObject stored = store.insert(SkuServiceOrders.ORDER, keyed(row));
            return OrderEndpoints.model(true, "预约成功", new JsonPrimitive(Auth.str(stored, "orderKey")));
        }
    }

    // ---- delivery and errands ----

    /**
     * params {"originsLocation":{"lat","lng"},"destinationsBuildingId","weight","schoolId"} →
     * ReturnModel whose data is the price.
     */
    static Reply errandsPrice(Req req) {
        JsonElement sent = lenientParams(req);
        String user = OrderEndpoints.caller(req);
        if (user == null || sent == null || !sent.isJsonObject()) {
            return OrderEndpoints.model(false, "登录已失效", null);
        }
        JsonObject p = sent.getAsJsonObject();
        Store store = Store.get();
        synchronized (store) {
            JsonObject building = store.find(BUILDING, p.get("destinationsBuildingId"));
            if (building == null) {
                return OrderEndpoints.model(false, "请完善收货地址的楼号", null);
            }
            String school = Store.key(store.valueAt(BUILDING, building, "schoolId"));
            if (school == null || !school.equals(Store.key(p.get("schoolId")))) {
                return OrderEndpoints.model(false, "收货地址不在本校，暂不支持配送", null);
            }
            JsonObject band = weightBand(store, WalletEndpoints.decimal(p.get("weight")));
            if (band == null) {
                return OrderEndpoints.model(false, "暂不支持该重量的物品", null);
            }
            JsonElement origin = p.get("originsLocation");
            BigDecimal lat = origin != null && origin.isJsonObject()
                    ? WalletEndpoints.decimal(origin.getAsJsonObject().get("lat")) : null;
            BigDecimal lng = origin != null && origin.isJsonObject()
                    ? WalletEndpoints.decimal(origin.getAsJsonObject().get("lng")) : null;
            BigDecimal toLat = WalletEndpoints.decimal(building.get("latitude"));
            BigDecimal toLng = WalletEndpoints.decimal(building.get("longitude"));
            if (lat == null || lng == null || toLat == null || toLng == null) {
                return OrderEndpoints.model(false, "无法确定取件位置", null);
            }
            double km = distanceKm(lat.doubleValue(), lng.doubleValue(), toLat.doubleValue(), toLng.doubleValue());
            if (km > MAX_KM) {
                return OrderEndpoints.model(false, "距离太远，暂不支持配送", null);
            }
            BigDecimal price = WalletEndpoints.decimal(band.get("price"));
            if (price == null) {
                price = BigDecimal.ZERO;
            }
            int extraKm = Math.max(0, (int) Math.ceil(km) - 1);
            price = price.add(PRICE_PER_KM.multiply(new BigDecimal(extraKm))).setScale(2, RoundingMode.HALF_UP);
            return OrderEndpoints.model(true, "计算成功", new JsonPrimitive(price));
        }
    }

    /** A delivery / errand order: a priced (quoted) amount to a building of the user's school. */
    private static Reply errandsOrder(Store store, String user, JsonObject p) {
        BigDecimal prices = WalletEndpoints.decimal(p.get("prices"));
        if (prices == null || prices.signum() <= 0) {
            return OrderEndpoints.model(false, "请等待运费计算完成", null);
        }
        if (store.find(BUILDING, p.get("consigneeBuildingsId")) == null) {
            return OrderEndpoints.model(false, "请完善收货地址的楼号", null);
        }
        if (isBlank(Auth.str(p, "consigneeName")) || isBlank(Auth.str(p, "consigneePhone"))) {
            return OrderEndpoints.model(false, "收货人和联系电话不能为空", null);
        }
        JsonElement lines = p.get("orderDetail");
        JsonObject row = orderRow(p, user, lines != null && lines.isJsonArray() ? lines.getAsJsonArray() : new JsonArray());
        row.addProperty("prices", prices);
        row.addProperty("payPrice", prices);
        row.addProperty("mainOrder", 0);
        JsonObject stored = store.insert(SkuServiceOrders.ORDER, keyed(row));
        return OrderEndpoints.model(true, "下单成功", new JsonPrimitive(Auth.str(stored, "orderKey")));
    }

    private static JsonObject weightBand(Store store, BigDecimal weight) {
        if (weight == null) {
            return null;
        }
        for (JsonObject band : store.rows("Weight")) {
            BigDecimal min = WalletEndpoints.decimal(band.get("weightMin"));
            BigDecimal max = WalletEndpoints.decimal(band.get("weightMax"));
            if (min != null && max != null && weight.compareTo(min) >= 0 && weight.compareTo(max) < 0) {
                return band;
            }
        }
        return null;
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- the rules of a cart's price ----

    /** One shop's part of an order. */
    private static final class Part {
        JsonElement shopId;
        JsonElement seller;
        JsonArray lines = new JsonArray();
        BigDecimal prices = BigDecimal.ZERO;
        BigDecimal carriage = BigDecimal.ZERO;
    }

    private static final class Priced {
        final Map<String, Part> parts = new LinkedHashMap<>();
        BigDecimal prices = BigDecimal.ZERO;
        BigDecimal carriage = BigDecimal.ZERO;
        BigDecimal down = BigDecimal.ZERO;
        JsonObject coupon;

        /** The order's prices: the goods and the freight. */
        BigDecimal total() {
            return prices.add(carriage).setScale(2, RoundingMode.HALF_UP);
        }

        BigDecimal payPrice() {
            return total().subtract(down).max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
        }
    }

    /**
     * Prices the order's lines from the stored goods into priced; null, or why the order cannot be
     * placed. placing: the stricter checks of placing it (stock, minimum order, shop open, coupon).
     */
    private static String price(Store store, String user, JsonObject p, Priced priced, boolean placing) {
        JsonElement lines = p.get("orderDetail");
        if (lines == null || !lines.isJsonArray() || lines.getAsJsonArray().size() == 0) {
            return "请选择商品";
        }
        boolean selfTake = OrderEndpoints.intOf(p.get("oneselfTake")) == 1;
        for (JsonElement e : lines.getAsJsonArray()) {
            JsonObject line = e.isJsonObject() ? e.getAsJsonObject().deepCopy() : null;
            JsonElement sku = line == null ? null : line.get("sku");
            String code = sku != null && sku.isJsonObject() ? Auth.str(sku.getAsJsonObject(), "sku") : null;
            JsonObject goods = goodsOf(store, code);
            if (goods == null || (placing && OrderEndpoints.intOf(goods.get("saleStatus")) != SALE_ON)) {
                return "商品不存在或已下架";
            }
            BigDecimal qty = WalletEndpoints.decimal(line.get("qty"));
            if (qty == null || qty.signum() <= 0 || qty.stripTrailingZeros().scale() > 0) {
                return "购买数量不对";
            }
            if (placing && goods.has("total") && qty.intValue() > OrderEndpoints.intOf(goods.get("total"))) {
                return Auth.str(goods, "name") + "库存不足";
            }
            BigDecimal unit = WalletEndpoints.decimal(goods.get("saleUnitPrice"));
            if (unit == null) {
                unit = BigDecimal.ZERO;
            }
            BigDecimal linePrices = unit.multiply(qty).setScale(2, RoundingMode.HALF_UP);
            line.addProperty("price", unit);
            line.addProperty("prices", linePrices);
            line.addProperty("status", UNPAID);
            String shopKey = Store.key(goods.get("shopId"));
            Part part = priced.parts.get(shopKey);
            if (part == null) {
                part = new Part();
                JsonElement sid = goods.get("shopId");
                if (sid != null && sid.isJsonObject()) {
                    sid = sid.getAsJsonObject().get("id");
                }
                part.shopId = sid == null ? JsonNull.INSTANCE : sid.deepCopy();
                JsonObject shop = store.find(SHOP, goods.get("shopId"));
                String owner = shop == null ? null : Auth.str(shop, "possessorId");
                if (owner == null) {
                    owner = Store.key(goods.get("storerCode"));
                }
                if (owner == null) {
                    owner = Auth.str(goods, "addUser");
                }
                part.seller = owner == null ? JsonNull.INSTANCE : new JsonPrimitive(owner);
                priced.parts.put(shopKey, part);
            }
            part.lines.add(line);
            part.prices = part.prices.add(linePrices);
        }
        for (Part part : priced.parts.values()) {
            JsonObject shop = store.find(SHOP, part.shopId);
            if (placing && part.seller.equals(new JsonPrimitive(user))) {
                return "不能购买自己的商品";
            }
            if (placing && shop != null && OrderEndpoints.intOf(shop.get("businessSwitch")) == 0) {
                return Auth.str(shop, "name") + "已暂停营业";
            }
            if (!selfTake) {
                boolean personal = shop == null || OrderEndpoints.intOf(shop.get("id")) == PERSONAL_SHOP;
                BigDecimal fee = personal ? null : WalletEndpoints.decimal(shop.get("carriageFee"));
                if (fee != null) {
                    part.carriage = fee.setScale(2, RoundingMode.HALF_UP);
                }
            } else if (placing && shop != null && OrderEndpoints.intOf(shop.get("oneselfTake")) != 1) {
                return Auth.str(shop, "name") + "不支持到店自取";
            }
            priced.prices = priced.prices.add(part.prices);
            priced.carriage = priced.carriage.add(part.carriage);
        }
        priced.prices = priced.prices.setScale(2, RoundingMode.HALF_UP);
        String couponId = Store.key(p.get("couponId"));
        if (couponId != null && !"0".equals(couponId)) {
            JsonObject cu = priced.parts.size() == 1 ? CouponEndpoints.usableCouponUser(store, user, p.get("couponId"),
                    priced.parts.values().iterator().next().shopId, priced.prices) : null;
            if (cu != null) {
                priced.coupon = store.find(CouponEndpoints.COUPON, p.get("couponId"));
                priced.down = CouponEndpoints.couponDown(priced.coupon, priced.prices);
            } else if (placing) {
                return "优惠券不可用";
            }
        }
        return null;
    }

    // ---- helpers ----

    /** The order row: the params sent with the caller as purchaser, unpaid, with these lines. */
    private static JsonObject orderRow(JsonObject p, String user, JsonArray lines) {
        JsonObject row = p.deepCopy();
        row.add("purchaserCode", ref(new JsonPrimitive(user)));
        row.addProperty("status", UNPAID);
        row.add("orderDetail", lines.deepCopy());
        row.remove("id");
        return row;
    }

    /** Gives the row a new orderKey, also on its lines. */
    private static JsonObject keyed(JsonObject row) {
        String orderKey = SkuServiceOrders.newOrderKey();
        row.addProperty("orderKey", orderKey);
        JsonElement lines = row.get("orderDetail");
        if (lines != null && lines.isJsonArray()) {
            for (JsonElement e : lines.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    e.getAsJsonObject().addProperty("orderKey", orderKey);
                    if (!e.getAsJsonObject().has("addTime")) {
                        e.getAsJsonObject().addProperty("addTime", Store.now());
                    }
                }
            }
        }
        return row;
    }

    private static JsonObject cartLine(Store store, String user, String sku) {
        for (JsonObject row : store.findBy(CART, "userId", user)) {
            if (sku.equals(Auth.str(row, "sku"))) {
                return row;
            }
        }
        return null;
    }

    static JsonObject goodsOf(Store store, String code) {
        if (code == null) {
            return null;
        }
        List<JsonObject> found = store.findBy(SKU, "sku", code);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String shopAddress(JsonObject shop) {
        StringBuilder sb = new StringBuilder();
        for (String f : new String[]{"province", "city", "county", "address"}) {
            String v = Auth.str(shop, f);
            if (v != null) {
                sb.append(v);
            }
        }
        return sb.toString();
    }

    /**
     * The params sent (decrypted), read as leniently as the back end does: a comma before a closing
     * brace or bracket is allowed. Null when there are none.
     */
    static JsonElement lenientParams(Req req) {
        String raw = req.param("params");
        if (raw == null) {
            return null;
        }
        String text = raw.trim().startsWith("{") || raw.trim().startsWith("[") ? raw : Crypto.decrypt(raw);
        if (text == null) {
            return null;
        }
        JsonElement e = Req.parseJson(text);
        if (e == null) {
            e = Req.parseJson(text.replaceAll(",\\s*([}\\]])", "$1"));
        }
        return e;
    }

    private static Date parseTime(String s) {
        if (s == null) {
            return null;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d H:m:s");
            return f.parse(s.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static String plain(BigDecimal v) {
        return v == null ? "0" : v.stripTrailingZeros().toPlainString();
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject ref(JsonElement id) {
        JsonObject o = new JsonObject();
        o.add("id", id == null ? JsonNull.INSTANCE : id.deepCopy());
        return o;
    }
}
