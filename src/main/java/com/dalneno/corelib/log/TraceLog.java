/*
 * Writes each trace point to the debug log under the tag TraceLog.
 */
package com.dalneno.corelib.log;

import android.util.Log;

public class TraceLog {

    public static void mark(String point) {
        Log.d("TraceLog", point);
    }
}
