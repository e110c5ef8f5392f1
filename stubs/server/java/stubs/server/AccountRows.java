// Part of the server stand-in: test hook that reads the account rows the stand-in holds (a user's
// field after a my-info edit, the appeals stored), where no screen of the app shows them.
package stubs.server;

import java.util.List;

import com.google.gson.JsonObject;

/** For tests only: what the account endpoints stored. */
public final class AccountRows {

    private AccountRows() {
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

    /** The bytes of an uploaded picture at this URL's path (e.g. an avatar); null when none. */
    public static byte[] upload(String url) {
        String path = url.replaceFirst("^https?://[^/]+", "");
        Store.Picture picture = Store.get().picture(path);
        return picture == null ? null : picture.data;
    }
}
