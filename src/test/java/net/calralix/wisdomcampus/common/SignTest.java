/*
 * Sends raw HTTP requests built the way the app's callers build them. It checks that the encrypted
 * params, the "%" to "-" swap and the md5 sign are accepted by the server the tests start, and
 * that a changed sign or timestamp is refused. Requests go through the OkHttp client held by
 * OkHttpUtils. Results are read as Gson objects and, for the rename, through TestHooks on the
 * server side.
 */
package net.calralix.wisdomcampus.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhy.http.okhttp.OkHttpUtils;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.TestHooks;

/** The password and sign helpers give what the server stand-in checks. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

    /**
     * Base of every endpoint the calls below send to.
     */
    private static final String APP = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/";

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
    }

    /** Sends a request as the app's callers build it: params encrypted, "%" sent as "-", sign = md5(timestamp + [token] + salt). */
    private static JsonObject call(String endpoint, String params, String token, String sign, String timestamp) throws Exception {
        // The "%" in the encrypted text is swapped for "-" before OkHttp percent-encodes the
        // value.
        HttpUrl.Builder url = HttpUrl.parse(APP + endpoint).newBuilder()
                .addQueryParameter("params", PasswordEncryptor.encrypt(params).replaceAll("%", "-"))
                .addQueryParameter("timestamp", timestamp)
                .addQueryParameter("sign", sign);
        // Only calls made with a token send it, encrypted the same way; the login call passes
        // null.
        if (token != null) {
            url.addQueryParameter("accessToken", PasswordEncryptor.encrypt(token).replaceAll("%", "-"));
        }
        // try-with-resources closes the response and frees its connection, so the body is read
        // inside the block.
        try (Response response = OkHttpUtils.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(url.build()).build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    @Test
    public void signedEncryptedCallsAreTakenAndATamperedSignIsRefused() throws Exception {
        // Pins Md5Code to the lowercase hex digest of "123456".
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Code.createMd5Code("123456"));
        // The password is sent as its digest, not as typed.
        String login = "{\"registerTel\":\"13800000001\",\"pass\":\"" + Md5Code.createMd5Code("123456") + "\"}";
        String time = String.valueOf(System.currentTimeMillis());

        // A call without a token signs the timestamp followed by the salt.
        JsonObject in = call("SchoolBaseUser/loginUnit", login, null, Md5Code.createMd5Code(time + "SIGN_SALT_PLACEHOLDER"), time);
        assertTrue(in.toString(), in.get("success").getAsBoolean());
        assertEquals("10001", in.getAsJsonObject("data").getAsJsonObject("user").get("id").getAsString());

        // a call that sends the access token signs with it, and the server reads the token back
        assertTrue(AppDriver.login("13800000001", "123456"));
        String token = SessionManager.getInstance().getAccessToken();
        // The alias holds "&" and "%" to show that both survive encryption, the "-" swap and query
        // encoding, and are stored unchanged.
        String rename = "{\"id\":\"10001\",\"nameAlias\":\"明明 & 小明%\"}";
        JsonObject renamed = call("my/SchoolBaseUser/update/nameAlias", rename, token,
                Md5Code.createMd5Code(time + token + "YOUR_SIGN_SALT"), time);
        assertTrue(renamed.toString(), renamed.get("success").getAsBoolean());
        assertEquals("明明 & 小明%", TestHooks.userField("13800000001", "nameAlias"));

        String sign = Md5Code.createMd5Code(time + "SIGN_SALT_PLACEHOLDER");
        // Changes only the first hex digit, to one that surely differs, so nothing else about the
        // call changes.
        String tampered = (sign.charAt(0) == 'f' ? "0" : "f") + sign.substring(1);
        JsonObject refused = call("SchoolBaseUser/loginUnit", login, null, tampered, time);
        assertEquals(false, refused.get("success").getAsBoolean());
        assertEquals("sign error", refused.get("msg").getAsString());
        // Appending a digit to the timestamp means the unchanged sign no longer matches it.
        JsonObject otherTime = call("SchoolBaseUser/loginUnit", login, null, sign, time + "1");
        assertEquals(false, otherTime.get("success").getAsBoolean());
    }
}
