/*
 * When the certificate dialog is cancelled, forgets it in the client view and reopens page info
 * without the SSL error path, so the user is back at the page-info dialog.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class SslCertDialogCancelListener implements DialogInterface.OnCancelListener {
    final MxWebClientView clientView;

    SslCertDialogCancelListener(MxWebClientView clientView) {
        this.clientView = clientView;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.clientView.mSSLCertificateDialog = null;
        this.clientView.showPageInfo(false);
    }
}
