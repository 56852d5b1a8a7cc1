package com.dalneno.corelib.util;

import android.content.Context;

import com.dalneno.videopaper.sdk.BuildConfig;

/** The distribution channel this build was made for. */
public class ChannelUtils {

    public static String getChannel(Context context) {
        // Fixed at build time; the context is not read.
        return BuildConfig.APP_CHANNEL;
    }

    public static boolean isMainChannel() {
        // Compared as strings, so case and spacing must match exactly.
        return BuildConfig.MAIN_CHANNEL.equals(BuildConfig.APP_CHANNEL);
    }
}
