/*
 * Forwards UI statistics to the StatisticsManager singleton. Taps go to the "statisticsui" counter
 * under their type, with the id as text. Text events are recorded by type. report(int, int) and
 * recordEvent are aliases of reportCount.
 */
package com.mx.garralia.statistics;

/**
 * Reports taps (counted per type and id) and text events to StatisticsManager.
 */
public final class StatisticsReporter {
    private static StatisticsReporter instance;

    public static synchronized StatisticsReporter getInstance() {
        if (instance == null) {
            instance = new StatisticsReporter();
        }
        return instance;
    }

    public void reportCount(int type, int id) {
        // The id is stored as its decimal text, so id 7 counts under "7".
        StatisticsManager.getInstance().count("statisticsui", type, String.valueOf(id));
    }

    public void report(int type, int id) {
        reportCount(type, id);
    }

    public void recordEvent(int type, int id) {
        reportCount(type, id);
    }

    public void report(int type, String text) {
        reportText(type, text);
    }

    public static void reportText(int type, String text) {
        StatisticsManager.getInstance().record(type, text);
    }
}
