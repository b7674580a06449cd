/*
 * Button handler on the SSL-error certificate dialog that clears the client view's saved error
 * dialog, view, handler and error. It then passes the original web view, handler and error back to
 * the web view client's onReceivedSslError.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

final class SslErrorContinueListener implements DialogInterface.OnClickListener {
    final MxWebClientView clientView;
    final WebView webView;
    final SslErrorHandler handler;
    final SslError error;

    SslErrorContinueListener(MxWebClientView clientView, WebView webView, SslErrorHandler handler, SslError error) {
        this.clientView = clientView;
        this.webView = webView;
        this.handler = handler;
        this.error = error;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The saved fields are emptied before the call, so the client's handler starts with no
        // pending error state in the client view.
        this.clientView.mSSLCertificateOnErrorDialog = null;
        this.clientView.mSSLCertificateOnErrorView = null;
        this.clientView.mSSLCertificateOnErrorHandler = null;
        this.clientView.mSSLCertificateOnErrorError = null;
        this.clientView.mWebViewClient.onReceivedSslError(this.webView, this.handler, this.error);
    }
}
