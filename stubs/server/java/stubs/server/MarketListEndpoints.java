// Part of the server stand-in: the shop and goods lists of the market (life) home pages on the OMS
// back end — the school's and the surrounding shops (zhxyoms/shop/page/getRecommendShop/V31, V32,
// V4), the shop list (zhxyoms/shop/page/getShopV3) and the personal goods
// (zhxyoms/sku/page/personalSku). Shops and goods are the rows ShopEndpoints keeps.
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * A listed shop is an approved one (applyStatus 327) other than shop 1, which holds the personal
 * goods. A school's shops are those with its schoolId; the surrounding shops are the other listed
 * shops in the province / city / county asked for (an empty or "null" part is no filter). Shops come
 * recommended (top 1) and liked first, each with up to {@link #SKUS_SHOWN} of its goods on sale
 * (moduleId 231, status 8, saleStatus 0) as "skus", best sellers first.
 */
final class MarketListEndpoints {

    static final String SHOP = "Shop";
    static final String SKU = "OmsSku";
    static final int PERSONAL_SHOP = 1;
    static final int APPROVED = 327;
    static final int STATUS_VALID = 8;
    static final int SALE_ON = 0;
    /** The goods type the lists treat as every type (DictItem goodsType). */
    static final int ALL_GOODS_TYPES = 182;
    static final int SKUS_SHOWN = 6;

    private MarketListEndpoints() {
    }

    static void register(Routes r) {
        // Market2Fragment
        r.add(Routes.OMS, "zhxyoms/shop/page/getRecommendShop/V31", req -> Reply.json(recommend(req.params())));
        // Market3Fragment, MarketRecommendSchoolFragment, MarketRecommendAroundFragment
        r.add(Routes.OMS, "zhxyoms/shop/page/getRecommendShop/V32", req -> Reply.json(recommend(req.params())));
        // Market5Fragment
        r.add(Routes.OMS, "zhxyoms/shop/page/getRecommendShop/V4",
                req -> OrderEndpoints.model(true, "查询成功", recommend(req.params())));
        // MarketShopListActivity
        r.add(Routes.OMS, "zhxyoms/shop/page/getShopV3", MarketListEndpoints::shopPage);
        // MarketGoodListActivity
        r.add(Routes.OMS, "zhxyoms/sku/page/personalSku", MarketListEndpoints::personalGoods);
    }

    /** params {"schoolId"[,"province","city","county"]} → RecommendShop {"schoolShop":[…],"aroundShop":[…]}. */
    static JsonObject recommend(JsonObject p) {
        String school = p == null ? null : Store.key(p.get("schoolId"));
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> schoolShops = new ArrayList<>();
            List<JsonObject> aroundShops = new ArrayList<>();
            for (JsonObject shop : store.rows(SHOP)) {
                if (!isListed(shop)) {
                    continue;
                }
                if (school != null && school.equals(Store.key(shop.get("schoolId")))) {
                    schoolShops.add(shop);
                } else if (inArea(shop, p)) {
                    aroundShops.add(shop);
                }
            }
            JsonObject out = new JsonObject();
            out.add("schoolShop", shopsOut(store, sorted(schoolShops)));
            out.add("aroundShop", shopsOut(store, sorted(aroundShops)));
            return out;
        }
    }

    /**
     * params {"province","city","county","searchKey","category","type","schoolId","pageSize","startIndex"}
     * → {"draw","total","pageData"} of the school's and the surrounding shops whose name or labels
     * hold the key, of that category and type (0: any).
     */
    static Reply shopPage(Req req) {
        JsonObject p = req.params();
        String school = p == null ? null : Store.key(p.get("schoolId"));
        String key = p == null ? null : Auth.str(p, "searchKey");
        int category = p == null ? 0 : OrderEndpoints.intOf(p.get("category"));
        int type = p == null ? 0 : OrderEndpoints.intOf(p.get("type"));
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> shops = new ArrayList<>();
            for (JsonObject shop : store.rows(SHOP)) {
                boolean near = (school != null && school.equals(Store.key(shop.get("schoolId")))) || inArea(shop, p);
                if (isListed(shop) && near && matches(key, shop, "name", "labels")
                        && (category == 0 || category == OrderEndpoints.intOf(shop.get("category")))
                        && (type == 0 || type == OrderEndpoints.intOf(shop.get("type")))) {
                    shops.add(shop);
                }
            }
            sorted(shops);
            return page(shops, shopsOut(store, slice(p, req, shops)));
        }
    }

    /**
     * params {"orderBy":"top"|"addTime"|"sellQty"|"","categoryFirst","searchKey","schoolId","pageSize",
     * "startIndex"} → {"draw","total","pageData":[OmsSku…]} of the personal goods on sale (of
     * publishers of that school), newest first unless ordered otherwise.
     */
    static Reply personalGoods(Req req) {
        JsonObject p = req.params();
        String school = p == null ? null : Store.key(p.get("schoolId"));
        String key = p == null ? null : Auth.str(p, "searchKey");
        int category = p == null ? ALL_GOODS_TYPES : OrderEndpoints.intOf(p.get("categoryFirst"));
        String orderBy = p == null ? null : Auth.str(p, "orderBy");
        String field = orderBy == null || orderBy.trim().isEmpty() ? "addTime" : orderBy.trim();
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> goods = new ArrayList<>();
            for (JsonObject sku : store.findBy(SKU, "shopId", PERSONAL_SHOP)) {
                if (!onSale(sku) || !matches(key, sku, "name", "labels", "description")) {
                    continue;
                }
                if (category != ALL_GOODS_TYPES && category != 0
                        && category != OrderEndpoints.intOf(sku.get("categoryFirst"))) {
                    continue;
                }
                if (school != null && !"-1".equals(school)) {
                    String publisher = Store.key(sku.get("storerCode"));
                    JsonObject user = publisher == null ? null : store.find("SchoolBaseUser", new JsonPrimitive(publisher));
                    if (user != null && !school.equals(Store.key(user.get("udf4")))) {
                        continue;
                    }
                }
                goods.add(sku);
            }
            Collections.sort(goods, (a, b) -> Store.compare(b.get(field), a.get(field)));
            return page(goods, store.expandAll(SKU, slice(p, req, goods)));
        }
    }

    // ---- helpers ----

    private static boolean isListed(JsonObject shop) {
        return OrderEndpoints.intOf(shop.get("id")) != PERSONAL_SHOP
                && OrderEndpoints.intOf(shop.get("applyStatus")) == APPROVED;
    }

    private static boolean onSale(JsonObject sku) {
        return OrderEndpoints.intOf(sku.get("moduleId")) == CartEndpoints.MODULE_MARKET
                && OrderEndpoints.intOf(sku.get("status")) == STATUS_VALID
                && sku.has("saleStatus") && OrderEndpoints.intOf(sku.get("saleStatus")) == SALE_ON;
    }

    private static boolean inArea(JsonObject shop, JsonObject p) {
        for (String f : new String[]{"province", "city", "county"}) {
            String want = p == null ? null : Auth.str(p, f);
            if (want != null && !want.trim().isEmpty() && !"null".equals(want.trim())
                    && !want.trim().equals(Auth.str(shop, f))) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(String key, JsonObject row, String... fields) {
        if (key == null || key.trim().isEmpty()) {
            return true;
        }
        String k = key.trim().toLowerCase(Locale.ROOT);
        for (String f : fields) {
            String v = Auth.str(row, f);
            if (v != null && v.toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> sorted(List<JsonObject> shops) {
        Collections.sort(shops, (a, b) -> {
            int c = Integer.compare(OrderEndpoints.intOf(b.get("top")), OrderEndpoints.intOf(a.get("top")));
            if (c == 0) {
                c = Integer.compare(OrderEndpoints.intOf(b.get("likeNum")), OrderEndpoints.intOf(a.get("likeNum")));
            }
            return c != 0 ? c : Store.compare(a.get("id"), b.get("id"));
        });
        return shops;
    }

    /** The shops with their goods on sale; a shop that names no self-take reads as none (0). */
    private static JsonArray shopsOut(Store store, List<JsonObject> shops) {
        JsonArray out = new JsonArray();
        for (JsonObject shop : shops) {
            JsonObject o = store.expand(SHOP, shop);
            if (!o.has("oneselfTake") || o.get("oneselfTake").isJsonNull()) {
                o.addProperty("oneselfTake", 0);
            }
            List<JsonObject> skus = new ArrayList<>();
            for (JsonObject sku : store.findBy(SKU, "shopId", shop.get("id"))) {
                if (onSale(sku)) {
                    skus.add(sku);
                }
            }
            Collections.sort(skus, (a, b) -> Store.compare(b.get("sellQty"), a.get("sellQty")));
            o.add("skus", store.expandAll(SKU, skus.subList(0, Math.min(SKUS_SHOWN, skus.size()))));
            out.add(o);
        }
        return out;
    }

    private static int start(JsonObject p, Req req) {
        return Math.max(0, p != null && p.has("startIndex") ? OrderEndpoints.intOf(p.get("startIndex"))
                : req.intParam("startIndex", 0));
    }

    private static int size(JsonObject p, Req req) {
        int size = p != null && p.has("pageSize") ? OrderEndpoints.intOf(p.get("pageSize")) : req.intParam("pageSize", 10);
        return size <= 0 ? 10 : size;
    }

    private static List<JsonObject> slice(JsonObject p, Req req, List<JsonObject> rows) {
        int start = start(p, req);
        return start >= rows.size() ? Collections.<JsonObject>emptyList()
                : rows.subList(start, Math.min(rows.size(), start + size(p, req)));
    }

    private static Reply page(List<JsonObject> rows, JsonArray pageData) {
        JsonObject out = new JsonObject();
        out.addProperty("draw", 0);
        out.addProperty("total", rows.size());
        out.add("pageData", pageData);
        return Reply.json(out);
    }
}
