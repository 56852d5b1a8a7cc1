/*
 * Holds one static ReadyCallback set through setReadyCallback; the user-id, count and event
 * methods return null or do nothing.
 */
package com.dalneno.corelib.config;

import android.content.Context;

public class ReportConfig {

    private static ReadyCallback readyCallback;

    public static void setReadyCallback(ReadyCallback callback) {
        readyCallback = callback;
    }

	public static String getUserId(Context context){
		return null;
	}

	public static void recordCount(Context context, int infoId){

	}

	public static void recordEvent(Context context, int actionId, final String Extend){

	}
}
