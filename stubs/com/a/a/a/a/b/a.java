package com.a.a.a.a.b;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for an outside device-id library (its classes are known only by obfuscated names, and it
 * can't be had here): a(Context) gives an id of the device, here its ANDROID_ID.
 */
public class a {

    public static String a(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
