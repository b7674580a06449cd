/*
 * Background task that, when run, has StoragePaths check AppConfig.updateUrl for an update,
 * passing true as the second argument.
 */
package com.mx.garralia.tasks;

import android.app.Activity;

import com.mx.braretro.BackgroundTask;
import com.mx.garralia.AppConfig;
import com.mx.garralia.StoragePaths;

/**
 * Start-up work run once the browser is idle: the silent update check, which stores the server's
 * reply and announces a newer version.
 */
public final class MessageTask extends BackgroundTask {

    public MessageTask(Activity activity) {
        // The activity is not kept; only the fixed code is handed to BackgroundTask.
        super(8388621);
    }

    @Override
    protected void onExecute() {
        StoragePaths.getInstance().checkUpdate(AppConfig.updateUrl, true);
    }
}
