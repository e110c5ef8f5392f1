// Part of the server stand-in: the head of the market (life) home page on the app back end —
// zhxyapp/market/home/list (and its V31 / V4 forms): the school's market banners and functions.
// The market notices are core/AppNotice (type 471); the shops below them are the shops area's.
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Banners are the AppImage rows of the school with modelId {@link #MODEL_MARKET}. Functions are the
 * MarketFunction rows of the school (and of the support system asked for, when a row names one):
 * name, icon, triggerUrl (school_shop, surround_shop, pioneer_shop, personal_shop, supermarket,
 * run_leg, delivery, skill, lostfind, …), functionSwitch (1 open, 0 not opened, 2 paused), sequence,
 * superMarket (the Shop a supermarket function opens). Both come ordered by sequence.
 */
final class MarketHomeEndpoints {

    static final int MODEL_MARKET = 2;

    private MarketHomeEndpoints() {
    }

    static void register(Routes r) {
        Store.REFS.put("MarketFunction.superMarket", "Shop");
        // ConstantMarket.MARKET_HOME_HEADER; Market2Fragment, Market3Fragment, Market4Fragment (V31);
        // Market5Fragment (V4)
        r.add(Routes.APP, "zhxyapp/market/home/list", MarketHomeEndpoints::home);
        r.add(Routes.APP, "zhxyapp/market/home/list/V31", MarketHomeEndpoints::home);
        r.add(Routes.APP, "zhxyapp/market/home/list/V4", MarketHomeEndpoints::home);
    }

    /** params {"schoolId","supportSystem"} → ReturnModel {"images":[AppImage…],"function":[MarketFunction…]}. */
    static Reply home(Req req) {
        JsonObject p = req.params();
        String school = p == null ? null : Store.key(p.get("schoolId"));
        if (school == null) {
            return OrderEndpoints.model(false, "缺少学校", null);
        }
        String system = Store.key(p.get("supportSystem"));
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> images = new ArrayList<>();
            for (JsonObject image : store.findBy("AppImage", "schoolId", school)) {
                if (OrderEndpoints.intOf(image.get("modelId")) == MODEL_MARKET) {
                    images.add(image);
                }
            }
            List<JsonObject> functions = new ArrayList<>();
            for (JsonObject f : store.findBy("MarketFunction", "schoolId", school)) {
                String own = Store.key(f.get("supportSystem"));
                if (system == null || own == null || system.equals(own)) {
                    functions.add(f);
                }
            }
            Collections.sort(images, (a, b) -> Store.compare(a.get("sequence"), b.get("sequence")));
            Collections.sort(functions, (a, b) -> Store.compare(a.get("sequence"), b.get("sequence")));
            JsonObject data = new JsonObject();
            data.add("images", store.expandAll("AppImage", images));
            JsonArray out = store.expandAll("MarketFunction", functions);
            data.add("function", out);
            return OrderEndpoints.model(true, "查询成功", data);
        }
    }
}
