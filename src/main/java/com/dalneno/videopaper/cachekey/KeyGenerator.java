/*
 * Contract for key generators: three prefix getters and three body formatters, which
 * BaseKeyGenerator combines in pairs into keys.
 */
package com.dalneno.videopaper.cachekey;

public interface KeyGenerator<T> {

    String getKeyPrefix();

    String getSourceKeyPrefix();

    String getDetailKeyPrefix();

    String formatKey(String resId, String identifier);

    String formatAltKey(String resId, String identifier);

    String hashKey(String resId, String identifier);
}
