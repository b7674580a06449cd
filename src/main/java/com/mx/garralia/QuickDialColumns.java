package com.mx.garralia;

/**
 * Column lists of the user database's tables.
 */
public final class QuickDialColumns {
    /** Table history. */
    public static final String[] historyProjection = {"_id", "title", "url", "visits", "last_visit", "status", "favicon"};
    /** Table mxquickdial. */
    public static final String[] projection = {"_id", "title", "url", "source", "position", "icon_url", "icon"};
    /** The old table quickdial. */
    public static final String[] legacyProjection = {"_id"};
}
