// Part of the server stand-in: the agreed request protocol (MD5 sign, DES-encrypted params and tokens).
package stubs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {

    /** The salt literals the app's code signs with (found with grep over src/main/java). */
    static final String[] SALTS = {
            "SIGN_SALT_PLACEHOLDER", "YOUR_SIGN_SALT", "YOUR_SIGN_SECRET", "SIGN_SECRET_PLACEHOLDER",
            "YOUR_SIGN_KEY", "SIGN_SALT", "YOUR_APP_SECRET", "<SIGN_SALT>", "<sign-salt>", "<sign-secret>",
            "your-sign-salt", "APP_KEY_PLACEHOLDER", "SIGN_KEY_PLACEHOLDER", "APP_SECRET_PLACEHOLDER",
            "YOUR_API_SECRET", "YOUR_API_KEY", "YOUR_API_SIGN_KEY", "YOUR_APP_KEY", "YOUR_SYSTEM_SECRET",
            "YOUR_CLIENT_SECRET", "MD5_SALT_PLACEHOLDER"
    };

    private static final byte[] DES_KEY = "wdcampus".getBytes(StandardCharsets.UTF_8);

    private Crypto() {
    }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reverses the app's PasswordEncryptor as sent: "-" back to "%", URL-decode, Base64, DES/ECB.
     * Returns null when the value does not decrypt.
     */
    static String decrypt(String sent) {
        if (sent == null) {
            return null;
        }
        try {
            String b64 = URLDecoder.decode(sent.replace('-', '%'), "UTF-8");
            byte[] data = Base64.getDecoder().decode(b64.trim());
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DES_KEY, "DES"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * sign = md5(timestamp + [plain accessToken] + salt) with any known salt. The token tried is the
     * one sent, else any live session's token, else "null" (the app's text for a missing token).
     */
    static boolean signOk(String sign, String timestamp, String sentToken, Collection<String> liveTokens) {
        if (sign == null || timestamp == null) {
            return false;
        }
        String want = sign.trim().toLowerCase();
        for (String salt : SALTS) {
            if (md5(timestamp + salt).equals(want)
                    || md5(timestamp + "null" + salt).equals(want)
                    || (sentToken != null && md5(timestamp + sentToken + salt).equals(want))) {
                return true;
            }
            for (String token : liveTokens) {
                if (md5(timestamp + token + salt).equals(want)) {
                    return true;
                }
            }
        }
        return false;
    }
}
