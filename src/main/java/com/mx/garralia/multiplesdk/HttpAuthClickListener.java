/*
 * Button handler for the HTTP authentication dialog that cancels the pending request and clears
 * the client view's stored dialog, handler and title, the same steps the cancel listener takes.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

final class HttpAuthClickListener implements DialogInterface.OnClickListener {
    final MxWebClientView clientView;
    final HttpAuthHandler handler;

    HttpAuthClickListener(MxWebClientView clientView, HttpAuthHandler handler) {
        this.clientView = clientView;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The request is cancelled whatever button index arrives in which.
        this.handler.cancel();
        this.clientView.mHttpAuthDialog = null;
        this.clientView.mHttpAuthHandler = null;
        this.clientView.mHttpAuthDialogTitle = null;
    }
}
