/*
 * Passes the page events of one MxWebClientView on. The browser listener decides link loads, page
 * start and finish go to the view, and the dialogs answer the platform's handlers. A finished page
 * gets the script injection before the load is reported, and V8WebViewClient reports the finish
 * itself. The two Message fields hold the latest form re-send pair between the dialog and its
 * buttons.
 */
package com.mx.garralia.multiplesdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mx.cyvonor.JsControl;
import com.mx.garralia.appendix.R;

/**
 * Hands a web client view's page events to the view and the browser: link loading, page start and
 * finish, and the HTTP auth, SSL warning and form re-send dialogs.
 */
public class BaseWebViewClient extends WebViewClient {
    final MxWebClientView clientView;
    Message resendMessage;
    Message dontResendMessage;

    public BaseWebViewClient(MxWebClientView clientView) {
        this.clientView = clientView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A true answer from the listener keeps the web view from loading the url itself.
        return clientView.getClientViewListener().overrideUrlLoading(clientView, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        clientView.onPageStarted(url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Order on finish: the favicon is kept, the page scripts are injected, and only then is
        // the load reported.
        clientView.getClientViewListener().onFaviconRetained(clientView);
        JsControl.getInstance().injectJsWithUrl(view, url);
        // V8WebViewClient reports the finish itself, after its own script run.
        if (!(this instanceof V8WebViewClient)) {
            clientView.notifyLoadFinish();
        }
    }

    /** Credentials kept for the host and realm answer at once; else the sign-in dialog asks. */
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Stored credentials are tried only when the handler allows their reuse, so after a
        // rejected attempt the dialog asks again.
        String[] credentials = handler.useHttpAuthUsernamePassword() ? view.getHttpAuthUsernamePassword(host, realm) : null;
        // A pair with a username is needed; a missing pair, a wrong length or a null name falls
        // through to the dialog.
        if (credentials != null && credentials.length == 2 && credentials[0] != null) {
            handler.proceed(credentials[0], credentials[1]);
        } else {
            clientView.showHttpAuthentication(handler, host, realm);
        }
    }

    /** The security warning: continue loads the page anyway, cancel stops it. */
    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        DialogInterface.OnClickListener choice = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each button answers the handler except the neutral one, which hands the handler
                // on to the certificate dialog unanswered.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    handler.proceed();
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    clientView.showSSLCertificateOnError(view, handler, error);
                } else {
                    handler.cancel();
                }
            }
        };
        // Not cancelable, so the warning closes only through one of its three buttons.
        new AlertDialog.Builder(clientView.getActivity()).setTitle(R.string.web_security_warning)
                .setMessage(R.string.web_ssl_warning).setCancelable(false)
                .setPositiveButton(R.string.web_ssl_continue, choice)
                .setNeutralButton(R.string.web_view_certificate, choice)
                .setNegativeButton(android.R.string.cancel, choice).show();
    }

    /** Asks before posting a form again; leaving the dialog otherwise does not re-send. */
    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // Kept in fields so the OK listener and the dismiss step act on this request's pair; a
        // later request replaces them.
        resendMessage = resend;
        dontResendMessage = dontResend;
        new AlertDialog.Builder(clientView.getActivity()).setMessage(R.string.web_form_resend)
                .setPositiveButton(android.R.string.ok, new ResultDialogClickListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissal follows every button. The don't-resend message is sent only
                        // while the fields are still set, and clearing both limits it to one send.
                        if (dontResendMessage != null) {
                            dontResendMessage.sendToTarget();
                            resendMessage = null;
                            dontResendMessage = null;
                        }
                    }
                }).show();
    }
}
