/*
 * Order matters: load runs first, so any preset rows it adds are already stored when refreshIcons
 * looks for dials that lack icons.
 */
package com.mx.garralia.navigation;

import android.content.Context;

import com.mx.braretro.BackgroundTask;

/**
 * Loads the preset quick dials (once per user) and then fetches the icons still missing.
 */
final class RefreshQuickDialTask extends BackgroundTask {
    final QuickDialManager manager;
    final Context context;

    RefreshQuickDialTask(final QuickDialManager manager, final Context context) {
        super(8388638);
        this.manager = manager;
        this.context = context;
    }

    @Override
    protected final void execute() {
        manager.load(context);
        manager.refreshIcons();
    }
}
