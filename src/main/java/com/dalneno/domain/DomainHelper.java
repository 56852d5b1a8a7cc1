/*
 * Resolves the base domain once per process by calling a launcher utility class through
 * reflection, and falls back to the fixed service.example when that call fails or returns an empty
 * value. It uses double-checked locking on the class.
 */
package com.dalneno.domain;

import android.text.TextUtils;

public class DomainHelper {

    private static String domain;

    public static String getDomain() {
        if (TextUtils.isEmpty(domain)) {
            synchronized (DomainHelper.class) {
                if (TextUtils.isEmpty(domain)) {
                    try {
                        // The static method is invoked with a null receiver, and if the class is
                        // missing the exception is caught and domain stays empty.
                        domain = (String) Class.forName("com.nd.hilauncherdev.kitset.util.reflect.CommonKeepForReflect").getMethod("getDomainName")
                                .invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // TextUtils.isEmpty treats a null or empty result the same, and either one gets
                // the fallback.
                if (TextUtils.isEmpty(domain)) {
                    domain = "service.example";
                }
            }
        }
        return domain;
    }
}
