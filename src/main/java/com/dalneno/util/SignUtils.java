package com.dalneno.util;

import com.dalneno.corelib.util.HashUtils;

import java.nio.charset.StandardCharsets;

public class SignUtils {

    /** The signature of a request: the MD5 hex of the text its fields, body and secret make. */
    public static String sign(String text) {
        // Hashed as UTF-8 bytes, so the same text gives the same signature on every device.
        return HashUtils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }
}
