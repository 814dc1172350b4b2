/*
 * Digests: MD5 for passwords sent to the server, SHA-256 for stable file names.
 */
package com.ew.intl.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtil {

    /**
     * MD5 of the UTF-8 text, lower-case hex (32 characters). Null counts as "".
     */
    public static String toMD5(String text) {
        return digest("MD5", text);
    }

    /**
     * SHA-256 of the UTF-8 text, lower-case hex: the same text always gives the same file-name-safe name.
     */
    public static String hash(String text) {
        return digest("SHA-256", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm)
                    .digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
