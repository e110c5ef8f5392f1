// Part of the server stand-in: a test hook (tests only) that reads stored rows, for the lost-and-found,
// second-hand and community tests where a request goes out on a thread of its own and nothing on
// the screen tells when it has arrived.
package stubs.server;

/** Test hook: reads the stored rows of an entity. */
public final class LostCommunityTestHook {

    private LostCommunityTestHook() {
    }

    /** How many rows of entity have field (a dotted path, e.g. "userId.id") equal to value. */
    public static int count(String entity, String field, Object value) {
        return Store.get().findBy(entity, field, value).size();
    }

    /** The stored value of a row's field as text (a reference gives its id); null when absent. */
    public static String field(String entity, Object id, String field) {
        Store store = Store.get();
        com.google.gson.JsonObject row = store.find(entity, Store.toJson(id));
        return row == null ? null : Store.key(store.valueAt(entity, row, field));
    }
}
