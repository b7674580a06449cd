/*
 * When the HTTP authentication dialog is cancelled, cancels the pending auth request and clears
 * the client view's dialog, handler and title fields, so no stale values remain for a later
 * request.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

final class HttpAuthCancelListener implements DialogInterface.OnCancelListener {
    final MxWebClientView clientView;
    final HttpAuthHandler handler;

    HttpAuthCancelListener(MxWebClientView clientView, HttpAuthHandler handler) {
        this.clientView = clientView;
        this.handler = handler;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.handler.cancel();
        this.clientView.mHttpAuthDialog = null;
        this.clientView.mHttpAuthHandler = null;
        this.clientView.mHttpAuthDialogTitle = null;
    }
}
