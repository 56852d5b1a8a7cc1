/*
 * Reports each video play to ActionTracker as an event named "play:" followed by the resource id.
 */
package com.dalneno.corelib.video.stat;

import android.content.Context;

import com.dalneno.corelib.config.ActionTracker;

/** Counts a play of a video. */
public class VideoPlayStat {

    public static void onPlay(Context context, String resId, String sessionId) {
        ActionTracker.reportEvent(context, "play:" + resId);
    }
}
