// Part of the server stand-in: an HTTP answer and the JSON shapes the app's parsing code reads.
package stubs.server;

import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Reply {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final int status;
    final String contentType;
    final byte[] body;

    Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static Reply json(int status, JsonElement element) {
        return new Reply(status, "application/json;charset=UTF-8",
                GSON.toJson(element).getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(JsonElement element) {
        return json(200, element);
    }

    /** ReturnModel shape: {"status":200,"success":true,"msg":…,"data":…}; data is left out when null. */
    static Reply ok(String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("success", true);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return json(o);
    }

    /** ReturnMsg shape: {"success":…,"msg":…,"data":"…"} (data is a string). */
    static Reply msg(boolean success, String msg, String data) {
        JsonObject o = new JsonObject();
        if (success) {
            o.addProperty("status", 200);
        }
        o.addProperty("success", success);
        o.addProperty("msg", msg);
        if (data != null) {
            o.addProperty("data", data);
        }
        return json(o);
    }

    /** {"success":false,"msg":…}: read as a failure by both ReturnModel and ReturnMsg callers. */
    static Reply fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("msg", msg);
        return json(o);
    }

    static Reply notFound(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("msg", msg);
        return json(404, o);
    }

    static Reply bytes(String contentType, byte[] data) {
        return new Reply(200, contentType, data);
    }
}
