/*
 * Button handler on the page-info dialog that clears the stored dialog. It then either returns to
 * the pending SSL error dialog or, when there is no error to show, opens the certificate dialog.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class PageInfoCertClickListener implements DialogInterface.OnClickListener {
    final MxWebClientView clientView;
    final boolean showSslError;

    PageInfoCertClickListener(MxWebClientView clientView, boolean showSslError) {
        this.clientView = clientView;
        this.showSslError = showSslError;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.clientView.mPageInfoDialog = null;
        if (this.showSslError) {
            this.clientView.showSSLCertificateOnError(this.clientView.mSSLCertificateOnErrorView, this.clientView.mSSLCertificateOnErrorHandler, this.clientView.mSSLCertificateOnErrorError);
        } else if (this.clientView.mWv.getCertificate() != null) {
            this.clientView.showSSLCertificate();
        }
    }
}
