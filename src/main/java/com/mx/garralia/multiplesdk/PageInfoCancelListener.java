/*
 * On cancelling the page-info dialog, forgets it in the client view. When built with showSslError,
 * it reopens the SSL error dialog from the error view, handler and error the client view saved
 * earlier.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class PageInfoCancelListener implements DialogInterface.OnCancelListener {
    final MxWebClientView clientView;
    final boolean showSslError;

    PageInfoCancelListener(MxWebClientView clientView, boolean showSslError) {
        this.clientView = clientView;
        this.showSslError = showSslError;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.clientView.mPageInfoDialog = null;
        if (this.showSslError) {
            this.clientView.showSSLCertificateOnError(this.clientView.mSSLCertificateOnErrorView, this.clientView.mSSLCertificateOnErrorHandler, this.clientView.mSSLCertificateOnErrorError);
        }
    }
}
