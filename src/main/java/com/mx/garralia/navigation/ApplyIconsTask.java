/*
 * Runs as a background task. Each record with an http or https icon address goes through
 * TouchIconChromeClient's touch icon handling under the record's id, then updateQuickDial is
 * called on every listener in the map. Records without such an address are skipped.
 */
package com.mx.garralia.navigation;

import com.mx.braretro.BackgroundTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fetches the icon of each record that has an http address and stores it in the row, then tells
 * every registered listener that the quick dials changed.
 */
final class ApplyIconsTask extends BackgroundTask {
    final HashMap<String, QuickDialListener> listeners;
    final ArrayList<IconRecord> records;

    ApplyIconsTask(final HashMap<String, QuickDialListener> listeners,
                   final ArrayList<IconRecord> records) {
        super(8388639);
        // The caller's map and list are kept, not copied, so changes made before execute runs are
        // seen.
        this.listeners = listeners;
        this.records = records;
    }

    @Override
    protected final void execute() {
        for (IconRecord record : records) {
            if (record.iconUrl != null && record.iconUrl.startsWith("http")) {
                // The same download-and-store as a received touch icon, for this row id.
                new TouchIconChromeClient((int) record.id)
                    .onReceivedTouchIconUrl(null, record.iconUrl, false);
            }
        }
        // Listeners are called once per task, after every record has been handed off, not once per
        // icon.
        for (QuickDialListener listener : listeners.values()) {
            listener.updateQuickDial();
        }
    }
}
