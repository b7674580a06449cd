/*
 * Runnable that deletes all web storage data for every origin through WebView's WebStorage
 * whenever it is run.
 */
package com.mx.garralia;

import android.webkit.WebStorage;

final class ClearWebStorageTask implements Runnable {
    final MxBrowserActivity activity;

    ClearWebStorageTask(MxBrowserActivity mxBrowserActivity) {

        activity = mxBrowserActivity;
    }

    @Override
    public final void run() {

        WebStorage.getInstance().deleteAllData();
    }
}
