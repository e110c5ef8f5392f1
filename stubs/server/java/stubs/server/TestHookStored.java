// Part of the server stand-in: a test hook that reads what the stand-in stored, for results that no
// screen of the app shows (an order's complaint).
package stubs.server;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

public final class TestHookStored {

    private TestHookStored() {
    }

    /** Test hook: copies of the entity's stored rows (references not expanded). */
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
}
