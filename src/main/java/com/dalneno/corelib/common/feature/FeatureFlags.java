/*
 * Reports a single feature switch that is always off.
 */
package com.dalneno.corelib.common.feature;

public class FeatureFlags {

    public static boolean isEnabled() {
        return false;
    }
}
