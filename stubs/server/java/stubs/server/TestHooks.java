// Part of the server stand-in: test hooks (tests only) that read what the stand-in stored where no
// screen of the app shows it, and do what the platform's back office does outside the app.
package stubs.server;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

public final class TestHooks {
    private TestHooks() {
    }

    /** Copies of the entity's stored rows (references not expanded). */
    public static List<JsonObject> rows(String entity) {
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> copies = new ArrayList<>();
            for (JsonObject row : store.rows(entity)) {
                copies.add(row.deepCopy());
            }
            return copies;
        }
    }

    /** How many rows of entity have field (a dotted path, e.g. "userId.id") equal to value. */
    public static int count(String entity, String field, Object value) {
        return Store.get().findBy(entity, field, value).size();
    }

    /** The stored value of a row's field as text (a reference gives its id); null when absent. */
    public static String field(String entity, Object id, String field) {
        Store store = Store.get();
        JsonObject row = store.find(entity, Store.toJson(id));
        return row == null ? null : Store.key(store.valueAt(entity, row, field));
    }

    /** A field of the user registered with this mobile, as text; null when no such user or field. */
    public static String userField(String registerTel, String field) {
        List<JsonObject> users = Store.get().findBy("SchoolBaseUser", "registerTel", registerTel);
        return users.isEmpty() ? null : Auth.str(users.get(0), field);
    }

    /** A field of the last stored appeal, as text; null when there is none. */
    public static String lastAppealField(String field) {
        List<JsonObject> appeals = Store.get().rows("Appeal");
        return appeals.isEmpty() ? null : Auth.str(appeals.get(appeals.size() - 1), field);
    }

    /** The bytes of the file uploaded to that address (a picture, a document), or null. */
    public static byte[] upload(String url) {
        Store.Picture picture = Store.get().picture(URI.create(url).getPath());
        return picture == null ? null : picture.data;
    }

    /** The platform's manager accepts the user's pending rider application; false if there is none. */
    public static boolean acceptRider(String userId) {
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> riders = store.findBy(RiderEndpoints.CARRIAGE_USER, "userId", userId);
            JsonObject rider = riders.isEmpty() ? null : riders.get(riders.size() - 1);
            if (rider == null || OrderEndpoints.intOf(rider.get("applyStatus")) != RiderEndpoints.APPLIED) {
                return false;
            }
            rider.addProperty("applyStatus", RiderEndpoints.ACCEPTED);
            rider.addProperty("editTime", Store.now());
            return true;
        }
    }
}
