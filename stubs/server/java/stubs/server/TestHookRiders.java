// Part of the server stand-in: a test hook for the platform's manager, who accepts a rider's
// application outside the app (the back office's core/CarriageUser/update with applyStatus 339).
package stubs.server;

import com.google.gson.JsonObject;

import java.util.List;

public final class TestHookRiders {

    private TestHookRiders() {
    }

    /** Test hook: the manager accepts the user's pending application; false if there is none. */
    public static boolean accept(String userId) {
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
