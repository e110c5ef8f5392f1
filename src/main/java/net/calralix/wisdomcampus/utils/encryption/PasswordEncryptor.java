package net.calralix.wisdomcampus.utils.encryption;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 参数加密：DES/ECB/PKCS5Padding，Base64后再做URL编码
 */
public class PasswordEncryptor {

    private static final String KEY = "wdcampus";

    /**
     * Encrypts the UTF-8 bytes of s with DES (key "wdcampus"), encodes the result with Base64
     * (no line breaks) and URL-encodes that. A null s is encrypted as the empty text.
     */
    public static String encrypt(String s) {
        String text = s == null ? "" : s;
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    factory.generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            String base64 = Base64.encodeToString(encrypted, Base64.NO_WRAP);
            return URLEncoder.encode(base64, "UTF-8");
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
