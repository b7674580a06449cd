/*
 * Tap handling for the download list: it records the tapped position on DownloadActivity, reads
 * the row's status through getStatus, and calls the matching activity action.
 */
package com.mx.garralia.download;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a row selects it: a finished row is opened, a stopped one (network error or reset)
 * is started again.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
    final DownloadActivity activity;

    ItemClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedPosition = position;
        int status = activity.getStatus(position);
        // Failed (4xx/5xx), running and paused rows do nothing on a tap; retrying a failed row
        // goes through the long-press menu.
        if (DownloadContract.isCompleted(status)) {
            activity.unhideDownload();
            // 32811 is the same command id as DownloadsListView.MENU_OPEN; unhideDownload runs
            // first.
            activity.handleCommand(32811, view);
        } else if (DownloadContract.isStopped(status)) {
            activity.controlDownload();
        }
    }
}
