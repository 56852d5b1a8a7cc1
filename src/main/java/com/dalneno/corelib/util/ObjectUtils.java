/*
 * Null-tolerant emptiness checks: a null collection counts as empty, so isNotEmpty is true only
 * for a non-null collection with at least one element.
 */
package com.dalneno.corelib.util;

import java.util.Collection;

public class ObjectUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
