/*
 * Confirmation click handler that shows a download-started toast and then starts downloading the
 * URL captured at construction, whatever button index arrives.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.appendix.R;
import com.mx.garralia.download.DownloadHelper;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final MxBrowserActivity activity;
    final String downloadUrl;

    DownloadConfirmListener(MxBrowserActivity mxBrowserActivity, String url) {

        activity = mxBrowserActivity;
        downloadUrl = url;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {

        activity.showToastMessage(activity.getResources().getString(R.string.start_download_tip));
        // Only the URL is supplied; the other arguments are null, 0L or false, followed by the
        // trailing 3.
        DownloadHelper.startDownload(activity, downloadUrl, null, null, null, 0L, false, false, null, 3);
    }
}
