/*
 * Builds cache keys by putting a subclass-supplied prefix in front of a subclass-formatted body.
 * Each of the three builders pairs one prefix getter with one formatter.
 */
package com.dalneno.videopaper.cachekey;

public abstract class BaseKeyGenerator<T> implements KeyGenerator<T> {

    public String buildKey(String resId, String identifier) {
        return getKeyPrefix() + formatKey(resId, identifier);
    }

    public String buildSourceKey(String resId, String identifier) {
        return getSourceKeyPrefix() + formatAltKey(resId, identifier);
    }

    public String buildDetailKey(String resId, String identifier) {
        return getDetailKeyPrefix() + hashKey(resId, identifier);
    }

}
