// Part of the server stand-in: the user's delivery addresses on the OMS back end
// (zhxyoms/address/my/create, update, delete, setDefault). Listing them is core/Address/list.
package stubs.server;

import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Address rows: userId (the owner), province, city, county, street, address, name, contact, sex
 * (112 male, 113 female), latitude, longitude, schoolId, buildingId (a SchoolBuildings row of that
 * school), defaultStatus (1 for the one default address of the user). A user's first address is
 * the default; the default address is not deleted. Only the owner changes an address.
 */
final class AddressEndpoints {

    static final String ADDRESS = "Address";
    static final int MAX_ADDRESSES = 10;
    private static final String[] FIELDS = {"province", "city", "county", "street", "address", "name", "contact",
            "sex", "latitude", "longitude", "schoolId", "buildingId"};

    private AddressEndpoints() {
    }

    static void register(Routes r) {
        // AddressAddActivity
        r.add(Routes.OMS, "zhxyoms/address/my/create", AddressEndpoints::create);
        r.add(Routes.OMS, "zhxyoms/address/my/update", AddressEndpoints::update);
        // AddressListActivity
        r.add(Routes.OMS, "zhxyoms/address/my/delete", AddressEndpoints::delete);
        r.add(Routes.OMS, "zhxyoms/address/my/setDefault", AddressEndpoints::setDefault);
    }

    /** params {"userId",…the fields} of the caller → {"success","msg","data":Address}. */
    static Reply create(Req req) {
        JsonObject p = req.params();
        String user = OrderEndpoints.caller(req);
        if (user == null || p == null || !user.equals(Store.key(p.get("userId")))) {
            return OrderEndpoints.model(false, "登录已失效", null);
        }
        Store store = Store.get();
        synchronized (store) {
            String bad = invalid(store, p);
            if (bad != null) {
                return OrderEndpoints.model(false, bad, null);
            }
            List<JsonObject> mine = store.findBy(ADDRESS, "userId", user);
            if (mine.size() >= MAX_ADDRESSES) {
                return OrderEndpoints.model(false, "最多保存" + MAX_ADDRESSES + "个收货地址", null);
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", user);
            copyFields(p, row);
            row.addProperty("defaultStatus", mine.isEmpty() ? 1 : 0);
            JsonObject stored = store.insert(ADDRESS, row);
            return OrderEndpoints.model(true, "保存成功", stored.deepCopy());
        }
    }

    /** params {"id",…the fields} of the address's owner → ReturnMsg. */
    static Reply update(Req req) {
        JsonObject p = req.params();
        String user = OrderEndpoints.caller(req);
        if (user == null || p == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject row = own(store, user, p.get("id"));
            if (row == null) {
                return Reply.msg(false, "地址不存在", "地址不存在");
            }
            String bad = invalid(store, p);
            if (bad != null) {
                return Reply.msg(false, bad, bad);
            }
            copyFields(p, row);
            row.addProperty("editTime", Store.now());
            return Reply.msg(true, "修改成功", Store.key(row.get("id")));
        }
    }

    /** params {"id"} of the address's owner → ReturnMsg; the default address stays. */
    static Reply delete(Req req) {
        JsonObject p = req.params();
        String user = OrderEndpoints.caller(req);
        if (user == null || p == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject row = own(store, user, p.get("id"));
            if (row == null) {
                return Reply.msg(false, "地址不存在", "地址不存在");
            }
            if (OrderEndpoints.intOf(row.get("defaultStatus")) == 1) {
                return Reply.msg(false, "默认地址不能删除", "默认地址不能删除");
            }
            store.table(ADDRESS).remove(row);
            return Reply.msg(true, "删除成功", Store.key(row.get("id")));
        }
    }

    /** params {"id"} of the address's owner → ReturnMsg; it becomes the user's only default address. */
    static Reply setDefault(Req req) {
        JsonObject p = req.params();
        String user = OrderEndpoints.caller(req);
        if (user == null || p == null) {
            return Reply.msg(false, "登录已失效", "登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject row = own(store, user, p.get("id"));
            if (row == null) {
                return Reply.msg(false, "地址不存在", "地址不存在");
            }
            for (JsonObject other : store.findBy(ADDRESS, "userId", user)) {
                other.addProperty("defaultStatus", other == row ? 1 : 0);
            }
            return Reply.msg(true, "设置成功", Store.key(row.get("id")));
        }
    }

    /** Why the address sent cannot be kept, or null. */
    private static String invalid(Store store, JsonObject p) {
        if (isBlank(Auth.str(p, "name"))) {
            return "请填写收货人";
        }
        if (isBlank(Auth.str(p, "contact"))) {
            return "请填写联系电话";
        }
        if (isBlank(Auth.str(p, "address"))) {
            return "请填写详细地址";
        }
        JsonElement buildingId = p.get("buildingId");
        if (buildingId != null && !buildingId.isJsonNull() && OrderEndpoints.intOf(buildingId) != 0) {
            JsonObject building = store.find(CartEndpoints.BUILDING, buildingId);
            if (building == null) {
                return "楼号不存在";
            }
            String school = Store.key(store.valueAt(CartEndpoints.BUILDING, building, "schoolId"));
            if (school == null || !school.equals(Store.key(p.get("schoolId")))) {
                return "楼号不属于所选学校";
            }
        }
        return null;
    }

    private static void copyFields(JsonObject from, JsonObject to) {
        for (String f : FIELDS) {
            if (from.has(f)) {
                to.add(f, from.get(f).deepCopy());
            }
        }
    }

    /** The user's address with this id, or null. */
    private static JsonObject own(Store store, String user, JsonElement id) {
        JsonObject row = id == null ? null : store.find(ADDRESS, id);
        return row != null && user.equals(Store.key(row.get("userId"))) ? row : null;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
