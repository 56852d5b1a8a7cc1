/*
 * Passes every event from EventBus's sender hook straight to AppBridge.publishEvent with the same
 * name, extras and main-thread flag.
 */
package com.video.felink.videopaper.plugin.event;

import android.os.Bundle;

import com.dalneno.corelib.bridge.AppBridge;

public class EventForwarder implements com.dalneno.corelib.event.EventBus.EventSender {
    @Override
    public void forward(String eventName, Bundle extras, boolean isThreadMain) {
        AppBridge.publishEvent(eventName, extras, isThreadMain);
    }
}
