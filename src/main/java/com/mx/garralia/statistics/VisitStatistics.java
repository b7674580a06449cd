/*
 * Counts page visits per host into the "statisticswebcount" bucket under event type 1, and flushes
 * the counts on request. One shared instance is built lazily around the manager obtained from the
 * first context passed in.
 */
package com.mx.garralia.statistics;

import android.content.Context;
import android.net.Uri;

/**
 * Counts visits per site (host) into "statisticswebcount", event type 1.
 */
public final class VisitStatistics {
    private static VisitStatistics instance;
    private final StatisticsManager manager;

    private VisitStatistics(StatisticsManager manager) {
        this.manager = manager;
    }

    public static synchronized VisitStatistics getInstance(Context context) {
        if (instance == null) {
            instance = new VisitStatistics(StatisticsManager.getInstance(context));
        }
        return instance;
    }

    /** Only http(s) pages count. */
    public void recordVisit(String url) {
        // A null url parses as an empty Uri with no scheme, so it is skipped rather than failing.
        Uri uri = Uri.parse(url == null ? "" : url);
        String scheme = uri.getScheme();
        if (("http".equals(scheme) || "https".equals(scheme)) && uri.getHost() != null) {
            manager.count("statisticswebcount", 1, uri.getHost());
        }
    }

    public void report() {
        manager.flush();
    }
}
