package com.dalneno.corelib.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named events of the plug-in: each reaches the listeners added under its name, on the main thread.
 * Events sent here go on to the host through parentBus; events the host dispatches stay here.
 */
public class EventBus {

    /** Hands events on to the host. */
    public interface EventSender {
        /**
         * isThreadMain says whether sendEvent was called on the main thread.
         */
        void forward(String eventName, Bundle extras, boolean isThreadMain);
    }

    /**
     * Set by the host. While it is null, events stay inside the plug-in.
     */
    public static EventSender parentBus;

    private static final EventBus instance = new EventBus();

    private final Map<String, List<EventListener>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        return instance;
    }

    public static void postEvent(String name, Bundle data) {
        instance.sendEvent(name, data);
    }

    public synchronized void addListener(String name, EventListener listener) {
        List<EventListener> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(name, list);
        }
        // Adding the same listener twice under a name still delivers to it once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(String name, EventListener listener) {
        List<EventListener> list = listeners.get(name);
        if (list != null) {
            list.remove(listener);
        }
    }

    public synchronized void removeListeners(String name) {
        listeners.remove(name);
    }

    /** Delivers the event here and forwards it to the host. */
    public void sendEvent(String name, Bundle data) {
        // Read before delivery, because it describes the caller's thread and not the thread the
        // listeners run on.
        boolean isThreadMain = Looper.myLooper() == Looper.getMainLooper();
        // Local delivery never drops listeners. Only dispatch from the host can do that.
        deliver(name, data, false);
        // Read once into a local, so a parentBus cleared by another thread between the check and
        // the call cannot cause a null call.
        EventSender sender = parentBus;
        if (sender != null) {
            sender.forward(name, data, isThreadMain);
        }
    }

    /** Delivers an event from the host; with isRemove its listeners are dropped after it. */
    public void dispatch(String name, Bundle data, boolean isRemove) {
        deliver(name, data, isRemove);
    }

    private void deliver(final String name, final Bundle data, final boolean remove) {
        final List<EventListener> targets;
        synchronized (this) {
            List<EventListener> list = listeners.get(name);
            // Delivery works on a copy, so listeners may add or remove listeners while it runs. An
            // unknown name gives an empty copy, and nothing runs.
            targets = list == null ? new ArrayList<EventListener>() : new ArrayList<>(list);
            // The name's list is dropped before any listener runs. A listener added during
            // delivery lands in a new list and is kept.
            if (remove) {
                listeners.remove(name);
            }
        }
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : targets) {
                    listener.dealEvent(name, data);
                }
            }
        };
        // On the main thread, listeners run before this returns. From other threads they are
        // posted, and run later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            mainHandler.post(delivery);
        }
    }
}
