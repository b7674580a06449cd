/*
 * A button on the certificate dialog clears it in the client view and reopens page info with
 * showSslError false, the same steps taken on cancel.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class SslCertDialogClickListener implements DialogInterface.OnClickListener {
    final MxWebClientView clientView;

    SslCertDialogClickListener(MxWebClientView clientView) {
        this.clientView = clientView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.clientView.mSSLCertificateDialog = null;
        this.clientView.showPageInfo(false);
    }
}
