// Part of the server stand-in: the map from back end + endpoint path to handler.
package stubs.server;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Endpoints are keyed by back end ({@link #APP}, {@link #OMS}, {@link #UPLOAD}) and the path after
 * the back end's first segment, e.g. {@code r.add(APP, "zhxyapp/lostfind/create", handler)}.
 * An area adds its endpoints with one {@code XxxEndpoints.register(r);} line in {@link #all()}.
 */
final class Routes {
    static final String APP = "app";
    static final String OMS = "oms";
    static final String UPLOAD = "upload";

    private static final Set<String> APP_SEGMENTS = new HashSet<>(Arrays.asList("wds-zhxy-appServer",
            "campus-appServer", "campus-app-server", "app-server", "appServer", "zhxy-appServer"));
    private static final Set<String> OMS_SEGMENTS = new HashSet<>(Arrays.asList("zhxyomsserver"));
    private static final Set<String> UPLOAD_SEGMENTS = new HashSet<>(Arrays.asList("wds-upload", "file-upload"));

    private final Map<String, Handler> exact = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();

    /** Every endpoint the stand-in serves. */
    static Routes all() {
        Routes r = new Routes();
        CoreHandler core = new CoreHandler();
        r.addPrefix(APP, "core/", core);
        r.addPrefix(OMS, "core/", core);
        Auth.register(r);
        Uploads.register(r);
        AccountEndpoints.register(r);
        CampusEndpoints.register(r);
        HomeEndpoints.register(r);
        ChatQrShareEndpoints.register(r);
        CommunityEndpoints.register(r);
        GroupEndpoints.register(r);
        WalletEndpoints.register(r);
        LostMarketEndpoints.register(r);
        SkuServiceOrders.register(r);
        DiscoverEndpoints.register(r);
        SkillEndpoints.register(r);
        OrderEndpoints.register(r);
        CouponEndpoints.register(r);
        MarketHomeEndpoints.register(r);
        MarketListEndpoints.register(r);
        CartEndpoints.register(r);
        AddressEndpoints.register(r);
        ShopEndpoints.register(r);
        RiderEndpoints.register(r);
        return r;
    }

    /** The back end of a first path segment, or null. */
    static String backendOf(String segment) {
        if (APP_SEGMENTS.contains(segment)) {
            return APP;
        }
        if (OMS_SEGMENTS.contains(segment)) {
            return OMS;
        }
        if (UPLOAD_SEGMENTS.contains(segment)) {
            return UPLOAD;
        }
        return null;
    }

    void add(String backend, String endpoint, Handler handler) {
        exact.put(backend + ":" + endpoint, handler);
    }

    /** A handler for every endpoint starting with the prefix (an exact entry wins; longest prefix first). */
    void addPrefix(String backend, String prefix, Handler handler) {
        prefixes.put(backend + ":" + prefix, handler);
    }

    Handler find(String backend, String endpoint) {
        String key = backend + ":" + endpoint;
        Handler h = exact.get(key);
        if (h == null && key.endsWith("/")) {
            h = exact.get(key.substring(0, key.length() - 1));
        }
        if (h != null) {
            return h;
        }
        String best = null;
        for (String p : prefixes.keySet()) {
            if (key.startsWith(p) && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        return best == null ? null : prefixes.get(best);
    }
}
