/*
 * Writes each event name to the debug log under the tag AnalyticsHelper and does nothing else.
 */
package com.dalneno.corelib.analytics;

import android.util.Log;

public class AnalyticsHelper {

    public static void onEvent(String event) {
        Log.d("AnalyticsHelper", event);
    }
}
