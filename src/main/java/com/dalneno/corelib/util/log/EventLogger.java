/*
 * Writes each event string to the Android debug log under the tag EventLogger.
 */
package com.dalneno.corelib.util.log;

import android.util.Log;

public class EventLogger {

    public static void logEvent(String event) {
        Log.d("EventLogger", event);
    }
}
