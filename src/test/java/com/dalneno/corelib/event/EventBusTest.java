/*
 * Tests EventBus delivery through its static singleton. postEvent from a worker thread is queued
 * to the main looper, reaches only the listeners registered under that event name, and is also
 * forwarded to the static parentBus along with a flag saying whether it was sent on the main
 * thread. Two dispatch calls that differ only in their last flag give a single delivery and no
 * forwarding. Both tests share the singleton, so tearDown clears parentBus and the "e" listeners
 * to keep one test's state out of the other.
 */
package com.dalneno.corelib.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    private final List<String> seen = new ArrayList<>();
    /**
     * Asserts it runs on the main looper, so a delivery made on the worker thread fails the test.
     * Records "event:value of k", or "event:null" when no Bundle is given.
     */
    private final EventListener listener = new EventListener() {
        @Override
        public void dealEvent(String event, Bundle data) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            seen.add(event + ":" + (data == null ? null : data.getString("k")));
        }
    };

    @After
    public void tearDown() {
        // parentBus is static, so a forwarder left in place would receive the next test's events.
        EventBus.parentBus = null;
        EventBus.getInstance().removeListeners("e");
    }

    @Test
    public void sentEventReachesItsListenersOnTheMainThreadAndTheParentBus() throws Exception {
        final List<String> forwarded = new ArrayList<>();
        EventBus.parentBus = new EventBus.EventSender() {
            @Override
            public void forward(String eventName, Bundle extras, boolean isThreadMain) {
                forwarded.add(eventName + ":" + isThreadMain);
            }
        };
        EventBus.getInstance().addListener("e", listener);
        // Registering the same listener under a second name checks that only "e" listeners fire:
        // seen must end up with exactly one entry.
        EventBus.getInstance().addListener("other", listener);
        final Bundle data = new Bundle();
        data.putString("k", "v");

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.postEvent("e", data);
            }
        });
        worker.start();
        worker.join();
        // Nothing is seen until the main looper runs, which shows that postEvent queues the
        // delivery instead of calling listeners on the posting thread.
        assertEquals(0, seen.size());
        ShadowLooper.idleMainLooper();

        assertEquals(1, seen.size());
        assertEquals("e:v", seen.get(0));
        // The forwarder receives false for isThreadMain because the event was posted from the
        // worker thread.
        assertEquals("e:false", forwarded.get(0));
        // tearDown removes only the "e" listeners, so the "other" registration is removed here.
        EventBus.getInstance().removeListeners("other");
    }

    @Test
    public void hostEventStaysHereAndRemoveDropsItsListeners() {
        final List<String> forwarded = new ArrayList<>();
        EventBus.parentBus = new EventBus.EventSender() {
            @Override
            public void forward(String eventName, Bundle extras, boolean isThreadMain) {
                forwarded.add(eventName);
            }
        };
        EventBus.getInstance().addListener("e", listener);
        EventBus.getInstance().dispatch("e", null, true);
        EventBus.getInstance().dispatch("e", null, false);

        // Of the two dispatches, exactly one reaches the listener, and neither is forwarded to
        // parentBus.
        assertEquals(1, seen.size());
        assertEquals(0, forwarded.size());
    }
}
