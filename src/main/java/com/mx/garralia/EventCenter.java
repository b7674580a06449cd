/*
 * A lazily created singleton that passes each event straight to UsageTracker on the caller's
 * thread; it keeps no state of its own.
 */
package com.mx.garralia;

/**
 * Feature-use events; the same one-bit flags as UsageTracker, which records them.
 */
public final class EventCenter {
    private static EventCenter instance;

    public static synchronized EventCenter getInstance() {
        if (instance == null) {
            instance = new EventCenter();
        }
        return instance;
    }

    public void sendEvent(int event) {
        UsageTracker.getInstance().record(event);
    }
}
