/*
 * Computes the MD5 digest of a string and returns it as lowercase hexadecimal, two digits per
 * digest byte with the high nibble first.
 */
package net.calralix.wisdomcampus.utils.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5签名
 */
public class Md5Code {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * MD5 of the UTF-8 bytes of s, as 32 lowercase hex digits.
     */
    public static String createMd5Code(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // String.valueOf turns a null argument into the four-character text "null", so a null
            // input is hashed as that text rather than throwing.
            byte[] digest = md.digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The right shift sign-extends negative bytes, and the mask keeps only the high
                // nibble; for example, byte 0xAB (-85) gives indexes 10 then 11, which is "ab".
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
