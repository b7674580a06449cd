/*
 * Handles a two-item choice dialog for a link. Item 0 starts a download through the client view
 * with the stored request details, and item 1 asks another app to open the URL. The constructor
 * captures every value either action needs, so onClick uses nothing from the caller at click time.
 */
package com.mx.garralia.multiplesdk;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class DownloadChoiceClickListener implements DialogInterface.OnClickListener {
    final MxWebClientView clientView;
    final String url;
    final String userAgent;
    final String contentDisposition;
    final String mimeType;
    final long contentLength;
    /**
     * Type given to the viewing intent; it can differ from mimeType, which goes only to the
     * download path.
     */
    final String viewMimeType;

    DownloadChoiceClickListener(MxWebClientView clientView, String url, String userAgent, String contentDisposition, String mimeType, long contentLength, String viewMimeType) {
        this.clientView = clientView;
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
        this.contentLength = contentLength;
        this.viewMimeType = viewMimeType;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any index other than 0 or 1 falls through and does nothing.
        switch (which) {
            case 0:
                this.clientView.downloadStart(this.url, this.userAgent, this.contentDisposition, this.mimeType, this.contentLength);
                break;
            case 1:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(this.url), this.viewMimeType);
                    this.clientView.getActivity().startActivity(intent);
                    break;
                } catch (ActivityNotFoundException ex) {
                    ex.getMessage();
                    ex.fillInStackTrace();
                    break;
                }
        }
    }
}
