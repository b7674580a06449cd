/*
 * Collects feature flags as bits of one int during a session. flush records the set once as a
 * StatisticsManager event of type 0, then asks StatisticsManager to write.
 */
package com.mx.garralia;

import com.mx.garralia.statistics.StatisticsManager;

/**
 * Remembers which features were used in this session, one bit each; flush hands the set to
 * StatisticsManager as an event of type 0 and writes it.
 */
public final class UsageTracker {
    private static UsageTracker instance;
    private int usedFlags = 0;

    public static synchronized UsageTracker getInstance() {
        if (instance == null) {
            instance = new UsageTracker();
        }
        return instance;
    }

    public synchronized void record(int flag) {
        // OR keeps repeated records of a flag harmless; flags that share bits merge.
        usedFlags |= flag;
    }

    public static void flush() {
        UsageTracker tracker = getInstance();
        synchronized (tracker) {
            // An empty set records no event, but the statistics are still flushed below.
            if (tracker.usedFlags != 0) {
                StatisticsManager.getInstance().record(0, String.valueOf(tracker.usedFlags));
                tracker.usedFlags = 0;
            }
        }
        StatisticsManager.getInstance().flush();
    }
}
