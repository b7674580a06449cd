/*
 * Wraps the shared StatisticsManager; because that manager is one instance, release flushes
 * everything buffered so far, not just this screen's pages.
 */
package com.mx.garralia.statistics;

import android.content.Context;

/**
 * Page statistics of a screen: record when it is shown, release when it goes away.
 */
public final class StatisticsHelper {
    private final StatisticsManager manager;

    private StatisticsHelper(StatisticsManager manager) {
        this.manager = manager;
    }

    public static StatisticsHelper forContext(Context context) {
        return new StatisticsHelper(StatisticsManager.getInstance(context));
    }

    public void record(String pageName) {
        manager.record(pageName);
    }

    public void release() {
        manager.flush();
    }
}
