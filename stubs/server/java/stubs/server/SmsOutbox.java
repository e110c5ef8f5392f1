// Part of the server stand-in: test hook for the SMS codes that sendSMS "sent" (no SMS leaves the
// stand-in; the codes are kept as SmsCode rows, dropped by reset()).
package stubs.server;

import java.util.List;

import com.google.gson.JsonObject;

/** For tests only: what a user would have read in the SMS. */
public final class SmsOutbox {

    private SmsOutbox() {
    }

    /** The last verification code sent to this mobile, or null when none was sent. */
    public static String lastCode(String registerTel) {
        List<JsonObject> sent = Store.get().findBy("SmsCode", "registerTel", registerTel);
        return sent.isEmpty() ? null : Auth.str(sent.get(sent.size() - 1), "code");
    }
}
