/*
 * EventBus calls this on the main thread for each event.
 */
package com.dalneno.corelib.event;

import android.os.Bundle;

public interface EventListener {
    void dealEvent(String event, Bundle data);
}
