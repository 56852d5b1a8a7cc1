/*
 * Null-tolerant string equality and integer parsing with a fallback.
 */
package com.dalneno.corelib.util;

public class StringUtils {

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int toInt(String text, int fallback) {
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42; null, "4.2" or an out-of-range
            // number give the fallback.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }
}
