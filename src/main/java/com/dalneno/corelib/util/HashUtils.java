package com.dalneno.corelib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /** The MD5 of the data, as lower-case hex. */
    public static String md5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte gives two lower-case hex digits, byte 0xFF gives "ff", so the result
                // is 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The MD5 hex of the MD5 hex of the text. */
    public static String md5Twice(String text) {
        // String.valueOf turns null into "null", which is then hashed like any other text.
        return md5Hex(md5Hex(String.valueOf(text).getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
    }
}
