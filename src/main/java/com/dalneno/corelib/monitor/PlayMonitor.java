/*
 * Writes each playback event to the debug log under the tag PlayMonitor.
 */
package com.dalneno.corelib.monitor;

import android.util.Log;

public class PlayMonitor {

    public static void record(String event) {
        Log.d("PlayMonitor", event);
    }
}
