// Part of the server stand-in: the market's shops and shop goods of the OMS back end — listing,
// recommending and searching shops and goods (zhxyoms/shop/page/getShop, getRecommendShopV3,
// solr/shop/search, solr/oms/search), applying for a shop and editing the application
// (zhxyoms/shop/apply, apply/re), asking for a recommendation place (apply/top), changing a shop
// (zhxyoms/shop/update/*), the shop's goods types (zhxyoms/shop/add|update|delete/shopSkuType),
// publishing and editing goods (zhxyoms/sku/sku/create, updateV3), the freight a buyer pays
// (zhxyoms/carriage/get/purchaserPayCarriage), the shop's sales figures
// (zhxyoms/shop/salesAnalysis/statistics) and shop page visits (zhxyoms/shop/feedback/save).
// Putting goods on sale, taking them off and deleting them is SkillEndpoints.saleStatus.
package stubs.server;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Shop rows: name, logo, bannerImg, description, labels, scopeBusiness, type (shopType DictItem),
 * category (shopCategory DictItem), schoolId, province, city, county, address, latitude, longitude,
 * contacts, contactNumber, possessorId (the owner's user id), applyName, applyId, applyIdImg
 * (";"-separated), applyStatus (326 under review, 327 approved, 328 rejected), businessSwitch (1 open),
 * businessStartTime / businessEndTime ("HH:mm:ss"), orderModel, carriageType, carriageLowestPrice,
 * carriageFee (freight below that price), oneselfTake, sellStatus (1 shows sales), smsStatus,
 * voiceOrderPay, autoPrintOrder, likeNum, top (1 recommended) and topApply (1 asked for it).
 * Shop 1 holds the personal goods (个人商品). Approval is the platform's: core/Shop/update with
 * applyStatus 327 (or 328).
 * OmsSku rows of the market: moduleId 231, sku (a numeric code), categorySecond {"id"} a ShopSkuType of
 * the shop (1 for personal goods), shopId {"id"}, storerCode {"id"} the publisher, saleStatus (0 on
 * sale, 1 off, -1 deleted), status 8, total (stock left), sellQty, top.
 * ShopSkuType rows: shopId, description, active, sequence, addUser.
 */
final class ShopEndpoints {

    static final String SHOP = "Shop";
    static final String SKU = "OmsSku";
    static final String TYPE = "ShopSkuType";
    static final String FEEDBACK = "ShopFeedback";
    static final int PERSONAL_SHOP = 1;
    static final int APPLYING = 326;
    static final int APPROVED = 327;
    static final int REJECTED = 328;
    static final int MODULE_MARKET = 231;
    static final int STATUS_VALID = 8;
    static final int SALE_ON = 0;
    static final int SALE_DELETED = -1;
    /** Goods shown with a shop in the lists. */
    static final int SKUS_SHOWN = 6;
    /** Order states that count as sold: paid, sent, received, commented. */
    static final int[] SOLD_STATES = {239, 241, 242, 243};

    /** Fields each zhxyoms/shop/update/{what} may change. */
    private static final Map<String, String[]> UPDATABLE = new LinkedHashMap<>();

    static {
        UPDATABLE.put("name", new String[]{"name"});
        UPDATABLE.put("labels", new String[]{"labels"});
        UPDATABLE.put("description", new String[]{"description"});
        UPDATABLE.put("address", new String[]{"province", "city", "county", "address", "latitude", "longitude"});
        UPDATABLE.put("smsStatus", new String[]{"smsStatus"});
        UPDATABLE.put("businessTime", new String[]{"businessStartTime", "businessEndTime"});
        UPDATABLE.put("businessSwitch", new String[]{"businessSwitch"});
        UPDATABLE.put("oneselfTake", new String[]{"oneselfTake"});
        UPDATABLE.put("carriageType", new String[]{"carriageType"});
        UPDATABLE.put("voiceOrderPay", new String[]{"voiceOrderPay"});
        UPDATABLE.put("sellStatus", new String[]{"sellStatus"});
        UPDATABLE.put("autoPrintOrder", new String[]{"autoPrintOrder"});
    }

    private static final String[] APPLY_FIELDS = {"name", "labels", "description", "scopeBusiness", "province",
            "city", "county", "address", "latitude", "longitude", "contacts", "contactNumber", "applyName", "applyId",
            "type", "category", "schoolId", "orderModel"};

    private static final AtomicLong CODES = new AtomicLong();

    private ShopEndpoints() {
    }

    static void register(Routes r) {
        Store.REFS.put("OmsSku.categorySecond", TYPE);
        // MarketShopFragment, MarketRecommendFragment
        add(r, "zhxyoms/shop/page/getShop", ShopEndpoints::shopPage);
        add(r, "zhxyoms/shop/page/getRecommendShopV3", ShopEndpoints::recommendShops);
        // SearchResult2Fragment, SearchResult1Fragment
        add(r, "solr/shop/search", ShopEndpoints::searchShops);
        add(r, "solr/oms/search", ShopEndpoints::searchSkus);
        // ShopApplyActivity, ShopApplyEditActivity; ShopManagerActivity / ShopManager2Activity
        add(r, "zhxyoms/shop/apply", ShopEndpoints::apply);
        add(r, "zhxyoms/shop/apply/re", ShopEndpoints::reapply);
        add(r, "zhxyoms/shop/apply/top", ShopEndpoints::applyTop);
        add(r, "zhxyoms/shop/update/logo", req -> updatePicture(req, "logo"));
        add(r, "zhxyoms/shop/update/banner", req -> updatePicture(req, "bannerImg"));
        for (Map.Entry<String, String[]> e : UPDATABLE.entrySet()) {
            final String[] fields = e.getValue();
            add(r, "zhxyoms/shop/update/" + e.getKey(), req -> updateFields(req, fields));
        }
        // ShopGoodsTypeActivity
        add(r, "zhxyoms/shop/add/shopSkuType", ShopEndpoints::addType);
        add(r, "zhxyoms/shop/update/shopSkuType", ShopEndpoints::updateTypes);
        add(r, "zhxyoms/shop/delete/shopSkuType", ShopEndpoints::deleteType);
        // SupermarketActivity
        add(r, "zhxyoms/shop/feedback/save", ShopEndpoints::feedback);
        // MyGoodsAnalysisActivity
        add(r, "zhxyoms/shop/salesAnalysis/statistics", ShopEndpoints::salesAnalysis);
        // market PublishActivity
        add(r, "zhxyoms/sku/sku/create", ShopEndpoints::createSku);
        add(r, "zhxyoms/sku/sku/updateV3", ShopEndpoints::updateSku);
        // ShoppingOrderActivity
        add(r, "zhxyoms/carriage/get/purchaserPayCarriage", ShopEndpoints::purchaserCarriage);
    }

    /** Registers the handler unless another area's handler already serves that endpoint. */
    private static void add(Routes r, String endpoint, Handler handler) {
        if (r.find(Routes.OMS, endpoint) == null) {
            r.add(Routes.OMS, endpoint, handler);
        }
    }

    // ---- listing and search ----

    /**
     * params {"province","city","county","pageSize","startIndex"} → {"draw","total","pageData"} of the
     * approved shops in that area (an empty or "null" part is no filter), recommended and liked
     * first, each with up to six of its goods on sale as "skus".
     */
    static Reply shopPage(Req req) {
        JsonObject p = req.params();
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> shops = areaShops(store, p, false);
            int start = Math.max(0, intOf(p, "startIndex", req.intParam("startIndex", 0)));
            int size = intOf(p, "pageSize", req.intParam("pageSize", 10));
            return Reply.json(page(shops, start, size, shopsOut(store, slice(shops, start, size))));
        }
    }

    /** params {"province","city","county"} → JSON array of the recommended (top) approved shops there. */
    static Reply recommendShops(Req req) {
        Store store = Store.get();
        synchronized (store) {
            return Reply.json(shopsOut(store, areaShops(store, req.params(), true)));
        }
    }

    /** key (encrypted), startIndex, pageSize → page of approved shops whose name, labels or texts hold the key. */
    static Reply searchShops(Req req) {
        String key = searchKey(req);
        int start = Math.max(0, req.intParam("startIndex", 0));
        int size = req.intParam("pageSize", 10);
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> found = new ArrayList<>();
            if (key != null) {
                for (JsonObject shop : store.rows(SHOP)) {
                    if (isListed(shop) && contains(key, shop, "name", "labels", "description", "scopeBusiness")) {
                        found.add(shop);
                    }
                }
            }
            sortShops(found);
            return Reply.json(page(found, start, size, shopsOut(store, slice(found, start, size))));
        }
    }

    /** key (encrypted), startIndex, pageSize → page of market goods on sale whose name, labels or text hold the key. */
    static Reply searchSkus(Req req) {
        String key = searchKey(req);
        int start = Math.max(0, req.intParam("startIndex", 0));
        int size = req.intParam("pageSize", 10);
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> found = new ArrayList<>();
            if (key != null) {
                for (JsonObject sku : store.rows(SKU)) {
                    if (onSale(sku) && contains(key, sku, "name", "labels", "description")) {
                        JsonObject shop = store.find(SHOP, sku.get("shopId"));
                        if (shop != null && (isPersonal(shop) || isListed(shop))) {
                            found.add(sku);
                        }
                    }
                }
            }
            Collections.sort(found, (a, b) -> Store.compare(b.get("sellQty"), a.get("sellQty")));
            return Reply.json(page(found, start, size, store.expandAll(SKU, slice(found, start, size))));
        }
    }

    private static String searchKey(Req req) {
        String raw = req.param("key");
        String key = raw == null ? null : Crypto.decrypt(raw);
        if (key == null) {
            key = raw;
        }
        return key == null || key.trim().isEmpty() ? null : key.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean contains(String key, JsonObject row, String... fields) {
        for (String f : fields) {
            String v = Auth.str(row, f);
            if (v != null && v.toLowerCase(Locale.ROOT).contains(key)) {
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> areaShops(Store store, JsonObject p, boolean onlyTop) {
        List<JsonObject> shops = new ArrayList<>();
        for (JsonObject shop : store.rows(SHOP)) {
            if (!isListed(shop) || (onlyTop && intOf(shop, "top", 0) != 1)) {
                continue;
            }
            if (inArea(shop, p, "province") && inArea(shop, p, "city") && inArea(shop, p, "county")) {
                shops.add(shop);
            }
        }
        sortShops(shops);
        return shops;
    }

    private static boolean inArea(JsonObject shop, JsonObject p, String field) {
        String want = Auth.str(p, field);
        if (want == null || want.trim().isEmpty() || "null".equals(want.trim())) {
            return true;
        }
        return want.trim().equals(Auth.str(shop, field));
    }

    private static void sortShops(List<JsonObject> shops) {
        Collections.sort(shops, (a, b) -> {
            int c = Integer.compare(intOf(b, "top", 0), intOf(a, "top", 0));
            if (c == 0) {
                c = Integer.compare(intOf(b, "likeNum", 0), intOf(a, "likeNum", 0));
            }
            return c != 0 ? c : Store.compare(a.get("id"), b.get("id"));
        });
    }

    /** An approved shop of the market (not the personal goods' shop). */
    private static boolean isListed(JsonObject shop) {
        return !isPersonal(shop) && intOf(shop, "applyStatus", 0) == APPROVED;
    }

    private static boolean isPersonal(JsonObject shop) {
        return intOf(shop, "id", 0) == PERSONAL_SHOP;
    }

    private static boolean onSale(JsonObject sku) {
        return intOf(sku, "moduleId", 0) == MODULE_MARKET && intOf(sku, "status", 0) == STATUS_VALID
                && intOf(sku, "saleStatus", SALE_DELETED) == SALE_ON;
    }

    private static JsonArray shopsOut(Store store, List<JsonObject> shops) {
        JsonArray out = new JsonArray();
        for (JsonObject shop : shops) {
            JsonObject o = store.expand(SHOP, shop);
            List<JsonObject> skus = new ArrayList<>();
            for (JsonObject sku : store.findBy(SKU, "shopId", shop.get("id"))) {
                if (onSale(sku)) {
                    skus.add(sku);
                }
            }
            Collections.sort(skus, (a, b) -> {
                int c = Integer.compare(intOf(b, "top", 0), intOf(a, "top", 0));
                return c != 0 ? c : Store.compare(b.get("sellQty"), a.get("sellQty"));
            });
            o.add("skus", store.expandAll(SKU, skus.subList(0, Math.min(SKUS_SHOWN, skus.size()))));
            out.add(o);
        }
        return out;
    }

    // ---- applying for a shop ----

    /**
     * Multipart logo_…, banner_… and applyImg_… pictures; params {the shop's fields, "addUser"} with
     * that user's accessToken → ReturnModel with the new shop, under review (326).
     */
    static Reply apply(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null) {
            return Reply.fail("登录已失效");
        }
        if (p == null || !user.equals(Auth.str(p, "addUser"))) {
            return Reply.fail("无权操作");
        }
        String bad = checkApply(p);
        if (bad != null) {
            return Reply.fail(bad);
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject row = new JsonObject();
            copy(p, row, APPLY_FIELDS);
            storeApplyPictures(req, row);
            if (Auth.str(row, "logo") == null || Auth.str(row, "bannerImg") == null) {
                return Reply.fail("请上传店铺logo和banner");
            }
            row.addProperty("possessorId", user);
            row.addProperty("addUser", user);
            row.addProperty("applyStatus", APPLYING);
            row.addProperty("businessSwitch", 1);
            row.addProperty("sellStatus", 1);
            row.addProperty("smsStatus", 0);
            row.addProperty("voiceOrderPay", 0);
            row.addProperty("autoPrintOrder", 0);
            row.addProperty("oneselfTake", 0);
            row.addProperty("carriageLowestPrice", 0);
            row.addProperty("likeNum", 0);
            row.addProperty("top", 0);
            row.addProperty("editTime", Store.now());
            JsonObject stored = store.insert(SHOP, row);
            return Reply.ok("提交成功", store.expand(SHOP, stored));
        }
    }

    /**
     * Like apply, for the owner's shop named by params.id that is not approved: the fields and the
     * pictures sent replace the old ones and the shop is under review again.
     */
    static Reply reapply(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null) {
            return Reply.fail("登录已失效");
        }
        if (p == null) {
            return Reply.fail("参数错误");
        }
        String bad = checkApply(p);
        if (bad != null) {
            return Reply.fail(bad);
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject shop = store.find(SHOP, p.get("id"));
            if (shop == null || isPersonal(shop)) {
                return Reply.fail("店铺不存在");
            }
            if (!user.equals(Auth.str(shop, "possessorId"))) {
                return Reply.fail("无权操作");
            }
            if (intOf(shop, "applyStatus", 0) == APPROVED) {
                return Reply.fail("店铺已通过审核");
            }
            copy(p, shop, APPLY_FIELDS);
            storeApplyPictures(req, shop);
            shop.addProperty("applyStatus", APPLYING);
            shop.addProperty("editTime", Store.now());
            return Reply.ok("提交成功", store.expand(SHOP, shop));
        }
    }

    private static String checkApply(JsonObject p) {
        if (blank(Auth.str(p, "name"))) {
            return "请填写店铺名称";
        }
        if (Auth.str(p, "type") == null || Auth.str(p, "category") == null) {
            return "请选择店铺类型和分类";
        }
        if (Auth.str(p, "schoolId") == null) {
            return "请选择学校";
        }
        if (blank(Auth.str(p, "contacts")) || blank(Auth.str(p, "contactNumber"))) {
            return "请填写联系人和联系电话";
        }
        return null;
    }

    /** The files sent become the shop's logo, banner and application pictures, by their name's prefix. */
    private static void storeApplyPictures(Req req, JsonObject shop) {
        String dir = uploadDir(req);
        StringBuilder applyImgs = new StringBuilder();
        for (Req.Part part : req.files()) {
            String url = storePicture(req, dir, part);
            String name = part.filename == null ? "" : part.filename;
            if (name.startsWith("logo_")) {
                shop.addProperty("logo", url);
            } else if (name.startsWith("banner_")) {
                shop.addProperty("bannerImg", url);
            } else {
                applyImgs.append(applyImgs.length() > 0 ? ";" : "").append(url);
            }
        }
        if (applyImgs.length() > 0) {
            shop.addProperty("applyIdImg", applyImgs.toString());
        }
    }

    /** params {"id","schoolId","possessorId"} from the owner of an approved shop → ReturnModel with the answer. */
    static Reply applyTop(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        Store store = Store.get();
        synchronized (store) {
            JsonObject shop = ownShop(store, user, p);
            if (shop == null) {
                return Reply.fail(user == null ? "登录已失效" : "无权操作");
            }
            if (intOf(shop, "applyStatus", 0) != APPROVED) {
                return Reply.fail("店铺未通过审核");
            }
            if (intOf(shop, "top", 0) == 1) {
                return Reply.ok("店铺已在推荐位", null);
            }
            if (intOf(shop, "topApply", 0) == 1) {
                return Reply.ok("已申请推荐位，请等待审核", null);
            }
            shop.addProperty("topApply", 1);
            return Reply.ok("推荐位申请已提交，请等待审核", null);
        }
    }

    // ---- changing a shop ----

    /** params {"id", the fields} from the owner of an approved shop → ReturnMsg; the given fields change. */
    static Reply updateFields(Req req, String[] fields) {
        JsonObject p = req.params();
        String user = caller(req);
        Store store = Store.get();
        synchronized (store) {
            JsonObject shop = ownShop(store, user, p);
            if (shop == null) {
                return Reply.msg(false, user == null ? "登录已失效" : "无权操作", null);
            }
            if (intOf(shop, "applyStatus", 0) != APPROVED) {
                return Reply.msg(false, "店铺未通过审核", null);
            }
            JsonObject changes = new JsonObject();
            for (String f : fields) {
                JsonElement v = p.get(f);
                if (v == null || v.isJsonNull()) {
                    continue;
                }
                String bad = checkField(f, v);
                if (bad != null) {
                    return Reply.msg(false, bad, null);
                }
                if (f.startsWith("business") && f.endsWith("Time")) {
                    v = new JsonPrimitive(fullTime(v.getAsString()));
                }
                changes.add(f, v.deepCopy());
            }
            if (changes.size() == 0) {
                return Reply.msg(false, "没有要修改的内容", null);
            }
            for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
                shop.add(e.getKey(), e.getValue());
            }
            shop.addProperty("editTime", Store.now());
            return Reply.msg(true, "修改成功", Store.key(shop.get("id")));
        }
    }

    private static String checkField(String field, JsonElement v) {
        String s = v.isJsonPrimitive() ? v.getAsString() : null;
        switch (field) {
            case "name":
                return blank(s) ? "店铺名称不能为空" : null;
            case "businessStartTime":
            case "businessEndTime":
                return s != null && s.trim().matches("\\d{1,2}:\\d{2}(:\\d{2})?") ? null : "营业时间格式不对";
            case "smsStatus":
            case "businessSwitch":
            case "oneselfTake":
            case "voiceOrderPay":
            case "sellStatus":
            case "autoPrintOrder":
                return "0".equals(s) || "1".equals(s) ? null : "状态不对";
            default:
                return null;
        }
    }

    /** "8:30" → "08:30:00"; "08:30:00" stays. */
    private static String fullTime(String t) {
        String[] parts = t.trim().split(":");
        int h = Integer.parseInt(parts[0]);
        int m = Integer.parseInt(parts[1]);
        int s = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
        return String.format(Locale.ROOT, "%02d:%02d:%02d", h, m, s);
    }

    /** Multipart picture; params {"id"} from the owner → ReturnMsg; the picture becomes the shop's logo / banner. */
    static Reply updatePicture(Req req, String field) {
        JsonObject p = req.params();
        String user = caller(req);
        Store store = Store.get();
        synchronized (store) {
            JsonObject shop = ownShop(store, user, p);
            if (shop == null) {
                return Reply.msg(false, user == null ? "登录已失效" : "无权操作", null);
            }
            List<Req.Part> files = req.files();
            if (files.isEmpty()) {
                return Reply.msg(false, "没有上传图片", null);
            }
            String url = storePicture(req, uploadDir(req), files.get(0));
            shop.addProperty(field, url);
            shop.addProperty("editTime", Store.now());
            return Reply.msg(true, "修改成功", url);
        }
    }

    // ---- goods types ----

    /** params = ShopSkuType {"shopId","description","active","sequence"} from the shop's owner → ReturnModel with the stored type. */
    static Reply addType(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        Store store = Store.get();
        synchronized (store) {
            JsonObject shop = p == null ? null : store.find(SHOP, p.get("shopId"));
            if (user == null) {
                return Reply.fail("登录已失效");
            }
            if (shop == null || !user.equals(Auth.str(shop, "possessorId"))) {
                return Reply.fail("无权操作");
            }
            String description = Auth.str(p, "description");
            if (blank(description)) {
                return Reply.fail("分类名称不能为空");
            }
            int maxSequence = 0;
            for (JsonObject type : store.findBy(TYPE, "shopId", shop.get("id"))) {
                if (description.trim().equals(Auth.str(type, "description"))) {
                    return Reply.fail("分类已存在");
                }
                maxSequence = Math.max(maxSequence, intOf(type, "sequence", 0));
            }
            JsonObject row = new JsonObject();
            row.add("shopId", shop.get("id").deepCopy());
            row.addProperty("description", description.trim());
            row.addProperty("active", intOf(p, "active", 1));
            int sequence = intOf(p, "sequence", 0);
            row.addProperty("sequence", sequence > 0 ? sequence : maxSequence + 1);
            row.addProperty("addUser", user);
            JsonObject stored = store.insert(TYPE, row);
            return Reply.ok("保存成功", stored.deepCopy());
        }
    }

    /** params = JSON array of the shop's ShopSkuType rows (the order they are shown in) → ReturnModel. */
    static Reply updateTypes(Req req) {
        String user = caller(req);
        if (user == null) {
            return Reply.fail("登录已失效");
        }
        String raw = req.param("params");
        String text = raw == null ? null : (raw.trim().startsWith("[") ? raw : Crypto.decrypt(raw));
        JsonElement list = Req.parseJson(text);
        if (list == null || !list.isJsonArray()) {
            return Reply.fail("参数错误");
        }
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject[]> changes = new ArrayList<>();
            for (JsonElement e : list.getAsJsonArray()) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject sent = e.getAsJsonObject();
                JsonObject type = store.find(TYPE, sent.get("id"));
                JsonObject shop = type == null ? null : store.find(SHOP, type.get("shopId"));
                if (shop == null || !user.equals(Auth.str(shop, "possessorId"))) {
                    return Reply.fail("无权操作");
                }
                changes.add(new JsonObject[]{type, sent});
            }
            for (JsonObject[] c : changes) {
                if (!blank(Auth.str(c[1], "description"))) {
                    c[0].addProperty("description", Auth.str(c[1], "description").trim());
                }
                if (c[1].has("sequence")) {
                    c[0].addProperty("sequence", intOf(c[1], "sequence", 0));
                }
            }
            return Reply.ok("保存成功", null);
        }
    }

    /** params = the ShopSkuType (with its id) from the shop's owner → ReturnModel; a type still holding goods stays. */
    static Reply deleteType(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null) {
            return Reply.fail("登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject type = p == null ? null : store.find(TYPE, p.get("id"));
            JsonObject shop = type == null ? null : store.find(SHOP, type.get("shopId"));
            if (shop == null || !user.equals(Auth.str(shop, "possessorId"))) {
                return Reply.fail("无权操作");
            }
            for (JsonObject sku : store.findBy(SKU, "categorySecond", type.get("id"))) {
                if (intOf(sku, "saleStatus", SALE_DELETED) != SALE_DELETED) {
                    return Reply.fail("该分类下还有商品，请先移走或删除商品");
                }
            }
            store.table(TYPE).remove(type);
            return Reply.ok("删除成功", null);
        }
    }

    // ---- goods ----

    /**
     * Multipart pictures; params {"name","storerCode":{"id"},"categoryFirst","categorySecond":{"id"},
     * "description","noticeItems","uom","saleUnitPrice","tagUnitPrice","labels","total","shopId":{"id"},
     * "addUser"} from the publisher → ReturnModel with the new goods, on sale. Goods of a shop need
     * its owner, an approved shop and one of its types; personal goods go to shop 1.
     */
    static Reply createSku(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null) {
            return Reply.fail("登录已失效");
        }
        if (p == null || !user.equals(Store.key(p.get("storerCode")))) {
            return Reply.fail("无权操作");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject shop = store.find(SHOP, p.get("shopId"));
            if (shop == null) {
                return Reply.fail("店铺不存在");
            }
            if (!isPersonal(shop)) {
                if (!user.equals(Auth.str(shop, "possessorId"))) {
                    return Reply.fail("只能在自己的店铺发布商品");
                }
                if (intOf(shop, "applyStatus", 0) != APPROVED) {
                    return Reply.fail("店铺未通过审核");
                }
            }
            String bad = checkSku(store, shop, p);
            if (bad != null) {
                return Reply.fail(bad);
            }
            String pictures = storeSkuPictures(req);
            if (pictures.isEmpty()) {
                return Reply.fail("请上传商品图片");
            }
            JsonObject row = new JsonObject();
            row.addProperty("sku", newSkuCode());
            row.addProperty("moduleId", MODULE_MARKET);
            copySkuFields(store, shop, p, row);
            row.addProperty("picPaths", pictures);
            row.add("storerCode", ref(new JsonPrimitive(user)));
            row.add("shopId", ref(shop.get("id")));
            row.addProperty("status", STATUS_VALID);
            row.addProperty("safeRank", 0.0);
            row.addProperty("saleStatus", SALE_ON);
            row.addProperty("sellQty", 0);
            row.addProperty("commentNum", 0);
            row.addProperty("top", 0);
            row.addProperty("addUser", user);
            row.addProperty("editUser", user);
            String now = Store.now();
            row.addProperty("addTime", now);
            row.addProperty("editTime", now);
            JsonObject stored = store.insert(SKU, row);
            return Reply.ok("发布成功", store.expand(SKU, stored));
        }
    }

    /** Multipart pictures (replacing the old ones when any are sent); params {"sku", the create fields} from the publisher → ReturnModel. */
    static Reply updateSku(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null) {
            return Reply.fail("登录已失效");
        }
        if (p == null) {
            return Reply.fail("参数错误");
        }
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> found = store.findBy(SKU, "sku", Auth.str(p, "sku"));
            JsonObject sku = found.isEmpty() ? null : found.get(0);
            if (sku == null || intOf(sku, "saleStatus", SALE_DELETED) == SALE_DELETED) {
                return Reply.fail("商品不存在");
            }
            if (!user.equals(Store.key(sku.get("storerCode")))) {
                return Reply.fail("无权操作");
            }
            JsonObject shop = store.find(SHOP, sku.get("shopId"));
            String bad = checkSku(store, shop, p);
            if (bad != null) {
                return Reply.fail(bad);
            }
            copySkuFields(store, shop, p, sku);
            String pictures = storeSkuPictures(req);
            if (!pictures.isEmpty()) {
                sku.addProperty("picPaths", pictures);
            }
            sku.addProperty("editUser", user);
            sku.addProperty("editTime", Store.now());
            return Reply.ok("修改成功", store.expand(SKU, sku));
        }
    }

    private static String checkSku(Store store, JsonObject shop, JsonObject p) {
        String name = Auth.str(p, "name");
        if (blank(name) || name.contains("_")) {
            return "商品名称不对";
        }
        BigDecimal price = Store.number(Auth.str(p, "saleUnitPrice"));
        if (price == null || price.signum() <= 0) {
            return "商品价格需大于0元";
        }
        BigDecimal total = Store.number(Auth.str(p, "total"));
        if (total == null || total.signum() < 0 || total.stripTrailingZeros().scale() > 0) {
            return "商品数量不对";
        }
        if (shop != null && !isPersonal(shop)) {
            JsonObject type = store.find(TYPE, p.get("categorySecond"));
            if (type == null || !Store.key(shop.get("id")).equals(Store.key(type.get("shopId")))) {
                return "请选择店铺内的商品分类";
            }
        }
        return null;
    }

    private static void copySkuFields(Store store, JsonObject shop, JsonObject p, JsonObject row) {
        copy(p, row, "name", "categoryFirst", "description", "noticeItems", "uom", "saleUnitPrice",
                "tagUnitPrice", "labels");
        row.addProperty("total", Store.number(Auth.str(p, "total")).intValue());
        JsonElement type = shop != null && isPersonal(shop) ? new JsonPrimitive(PERSONAL_SHOP) : p.get("categorySecond");
        row.add("categorySecond", ref(type));
    }

    private static String storeSkuPictures(Req req) {
        String dir = uploadDir(req);
        StringBuilder paths = new StringBuilder();
        for (Req.Part part : req.files()) {
            paths.append(paths.length() > 0 ? ";" : "").append(storePicture(req, dir, part));
        }
        return paths.toString();
    }

    private static String newSkuCode() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date())
                + String.format(Locale.ROOT, "%03d", CODES.incrementAndGet() % 1000);
    }

    // ---- freight ----

    /**
     * params {"purchaserCode","qty","prices","orderDetail":[{"sku":{"sku"},"qty",…}]} → ReturnModel with
     * the freight the buyer pays: for each shop whose goods in the order come to less than its
     * carriageLowestPrice, that shop's carriageFee (personal goods carry none).
     */
    static Reply purchaserCarriage(Req req) {
        JsonObject p = req.params();
        if (p == null || !p.has("orderDetail") || !p.get("orderDetail").isJsonArray()) {
            return Reply.fail("参数错误");
        }
        Store store = Store.get();
        synchronized (store) {
            Map<String, BigDecimal> subtotals = new LinkedHashMap<>();
            Map<String, JsonObject> shops = new LinkedHashMap<>();
            for (JsonElement e : p.getAsJsonArray("orderDetail")) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject line = e.getAsJsonObject();
                JsonElement code = line.get("sku");
                String skuCode = code != null && code.isJsonObject() ? Auth.str(code.getAsJsonObject(), "sku") : Store.key(code);
                List<JsonObject> found = store.findBy(SKU, "sku", skuCode);
                if (found.isEmpty()) {
                    return Reply.fail("商品不存在");
                }
                JsonObject sku = found.get(0);
                JsonObject shop = store.find(SHOP, sku.get("shopId"));
                if (shop == null || isPersonal(shop)) {
                    continue;
                }
                BigDecimal qty = Store.number(Auth.str(line, "qty"));
                BigDecimal price = Store.number(Auth.str(sku, "saleUnitPrice"));
                BigDecimal amount = qty == null || price == null ? BigDecimal.ZERO : price.multiply(qty);
                String id = Store.key(shop.get("id"));
                shops.put(id, shop);
                subtotals.put(id, subtotals.containsKey(id) ? subtotals.get(id).add(amount) : amount);
            }
            BigDecimal freight = BigDecimal.ZERO;
            for (Map.Entry<String, BigDecimal> e : subtotals.entrySet()) {
                JsonObject shop = shops.get(e.getKey());
                BigDecimal lowest = Store.number(Auth.str(shop, "carriageLowestPrice"));
                BigDecimal fee = Store.number(Auth.str(shop, "carriageFee"));
                if (lowest != null && fee != null && e.getValue().compareTo(lowest) < 0) {
                    freight = freight.add(fee);
                }
            }
            return Reply.ok("查询成功", new JsonPrimitive(freight.setScale(2, BigDecimal.ROUND_HALF_UP)));
        }
    }

    // ---- sales figures ----

    /**
     * params {"shopId","startDate","endDate"} (yyyy-MM-dd) from the shop's owner → JSON array of
     * {"skuName","qty","prices"}: per goods of the shop, the pieces and amount sold in orders paid on
     * those days (paid, sent, received or commented orders; a main order counts through its sub-orders).
     */
    static Reply salesAnalysis(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        Store store = Store.get();
        synchronized (store) {
            JsonObject shop = p == null ? null : store.find(SHOP, p.get("shopId"));
            if (user == null || shop == null || !user.equals(Auth.str(shop, "possessorId"))) {
                return Reply.json(new JsonArray());
            }
            Date start = day(Auth.str(p, "startDate"));
            Date end = day(Auth.str(p, "endDate"));
            if (start == null || end == null) {
                return Reply.json(new JsonArray());
            }
            String shopId = Store.key(shop.get("id"));
            Map<String, Object[]> bySku = new LinkedHashMap<>();
            for (JsonObject order : store.rows(SkuServiceOrders.ORDER)) {
                if (!sold(order)) {
                    continue;
                }
                String when = Auth.str(order, "payTime") != null ? Auth.str(order, "payTime") : Auth.str(order, "addTime");
                Date d = day(when == null || when.length() < 10 ? when : when.substring(0, 10));
                if (d == null || d.before(start) || d.after(end)) {
                    continue;
                }
                JsonElement details = order.get("orderDetail");
                if (details == null || !details.isJsonArray()) {
                    continue;
                }
                for (JsonElement e : details.getAsJsonArray()) {
                    if (!e.isJsonObject()) {
                        continue;
                    }
                    JsonObject line = e.getAsJsonObject();
                    JsonElement code = line.get("sku");
                    String skuCode = code != null && code.isJsonObject() ? Auth.str(code.getAsJsonObject(), "sku") : Store.key(code);
                    List<JsonObject> found = store.findBy(SKU, "sku", skuCode);
                    if (found.isEmpty() || !shopId.equals(Store.key(found.get(0).get("shopId")))) {
                        continue;
                    }
                    JsonObject sku = found.get(0);
                    BigDecimal qty = Store.number(Auth.str(line, "qty"));
                    BigDecimal amount = Store.number(Auth.str(line, "prices"));
                    if (qty == null) {
                        continue;
                    }
                    if (amount == null) {
                        BigDecimal price = Store.number(Auth.str(line, "price"));
                        amount = price == null ? BigDecimal.ZERO : price.multiply(qty);
                    }
                    Object[] sum = bySku.get(skuCode);
                    if (sum == null) {
                        sum = new Object[]{Auth.str(sku, "name"), 0, BigDecimal.ZERO};
                        bySku.put(skuCode, sum);
                    }
                    sum[1] = (Integer) sum[1] + qty.intValue();
                    sum[2] = ((BigDecimal) sum[2]).add(amount);
                }
            }
            List<Object[]> rows = new ArrayList<>(bySku.values());
            Collections.sort(rows, (a, b) -> ((BigDecimal) b[2]).compareTo((BigDecimal) a[2]));
            JsonArray out = new JsonArray();
            for (Object[] row : rows) {
                JsonObject o = new JsonObject();
                o.addProperty("skuName", (String) row[0]);
                o.addProperty("qty", (Integer) row[1]);
                o.addProperty("prices", ((BigDecimal) row[2]).setScale(2, BigDecimal.ROUND_HALF_UP));
                out.add(o);
            }
            return Reply.json(out);
        }
    }

    private static boolean sold(JsonObject order) {
        JsonElement subs = order.get("subOrder");
        if (intOf(order, "mainOrder", 0) == 1 && subs != null && subs.isJsonArray() && subs.getAsJsonArray().size() > 0) {
            return false;
        }
        int status = intOf(order, "status", 0);
        for (int s : SOLD_STATES) {
            if (s == status) {
                return true;
            }
        }
        return false;
    }

    private static Date day(String text) {
        if (text == null) {
            return null;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d", Locale.ROOT);
            f.setLenient(false);
            return f.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    // ---- visits ----

    /** params {"platform","shopId","userId"} → ReturnModel; the visit is kept as a ShopFeedback row. */
    static Reply feedback(Req req) {
        JsonObject p = req.params();
        Store store = Store.get();
        synchronized (store) {
            if (p == null || store.find(SHOP, p.get("shopId")) == null) {
                return Reply.fail("店铺不存在");
            }
            JsonObject row = new JsonObject();
            copy(p, row, "platform", "shopId", "userId");
            store.insert(FEEDBACK, row);
            return Reply.ok("保存成功", null);
        }
    }

    // ---- helpers ----

    /** The shop named by params.id when the caller owns it, else null. */
    private static JsonObject ownShop(Store store, String user, JsonObject p) {
        if (user == null || p == null) {
            return null;
        }
        JsonObject shop = store.find(SHOP, p.get("id"));
        if (shop == null || !user.equals(Auth.str(shop, "possessorId"))) {
            return null;
        }
        return shop;
    }

    private static String uploadDir(Req req) {
        String dir = Crypto.decrypt(req.param("dir"));
        if (dir == null || !dir.matches("[A-Za-z0-9._-]+")) {
            dir = "upload.sku";
        }
        return "/" + req.backend + "/" + dir.replace('.', '/');
    }

    private static String storePicture(Req req, String dir, Req.Part part) {
        return "http://" + req.host + Store.get().putUpload(dir, part.filename, part.data);
    }

    private static JsonObject page(List<JsonObject> all, int start, int size, JsonArray pageData) {
        JsonObject out = new JsonObject();
        out.addProperty("draw", 0);
        out.addProperty("total", all.size());
        out.add("pageData", pageData);
        return out;
    }

    private static List<JsonObject> slice(List<JsonObject> all, int start, int size) {
        if (size <= 0) {
            size = 10;
        }
        return start >= all.size() ? Collections.<JsonObject>emptyList()
                : all.subList(start, Math.min(all.size(), start + size));
    }

    private static void copy(JsonObject from, JsonObject to, String... fields) {
        for (String f : fields) {
            JsonElement v = from.get(f);
            if (v != null && !v.isJsonNull()) {
                to.add(f, v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() ? new JsonPrimitive(v.getAsString().trim()) : v.deepCopy());
            }
        }
    }

    private static int intOf(JsonObject row, String field, int def) {
        BigDecimal n = Store.number(Auth.str(row, field));
        return n == null ? def : n.intValue();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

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
