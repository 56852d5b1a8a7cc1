package com.dalneno.lockscreen;

import android.content.Context;

import com.dalneno.corelib.app.PreferenceHelper;

/**
 * The lock screen's video: the lock screen plays the video that its own setting names.
 */
public class LockScreenHelper {

    /** Points the lock screen at the video just stored as the current one. */
    public static void refresh(Context context) {
        PreferenceHelper preferences = PreferenceHelper.getInstance(context);
        // Copies the current path into the lock screen's own setting, so later changes to the
        // current video leave the lock screen alone until the next refresh.
        preferences.setLockVideoPath(preferences.getVideoPath());
    }

    /** A lock-screen apply request was accepted: the lock screen takes the applied video. */
    public static void onLockApplied(Context context) {
        refresh(context);
    }
}
