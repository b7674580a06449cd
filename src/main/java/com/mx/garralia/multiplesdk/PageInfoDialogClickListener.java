/*
 * Button handler on the page-info dialog that forgets the dialog in the client view. When created
 * with showSslError, it goes back to the SSL error dialog using the client view's saved error
 * view, handler and error.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class PageInfoDialogClickListener implements DialogInterface.OnClickListener {
    final MxWebClientView clientView;
    final boolean showSslError;

    PageInfoDialogClickListener(MxWebClientView clientView, boolean showSslError) {
        this.clientView = clientView;
        this.showSslError = showSslError;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.clientView.mPageInfoDialog = null;
        if (this.showSslError) {
            this.clientView.showSSLCertificateOnError(this.clientView.mSSLCertificateOnErrorView, this.clientView.mSSLCertificateOnErrorHandler, this.clientView.mSSLCertificateOnErrorError);
        }
    }
}
