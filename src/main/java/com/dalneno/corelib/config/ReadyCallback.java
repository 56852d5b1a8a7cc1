/*
 * Single-method callback interface; ReportConfig.setReadyCallback stores one instance of it.
 */
package com.dalneno.corelib.config;

import android.content.Context;

/**
 * 
 * 通过 ReportConfig.setReadyCallback 注册的回调
 *
 */
public interface ReadyCallback {
    public void onReady(Context context);
}
