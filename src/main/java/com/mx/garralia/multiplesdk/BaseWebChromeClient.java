/*
 * Forwards three WebChromeClient callbacks to the owning MxWebClientView, ignoring which WebView
 * sent them. Progress goes through notifyUpdateProgress. Title and icon go to the same-named view
 * methods, which store them and notify the browser listener.
 */
package com.mx.garralia.multiplesdk;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands a web client view's load progress, title and icon to the view.
 */
final class BaseWebChromeClient extends WebChromeClient {
    final MxWebClientView clientView;

    BaseWebChromeClient(MxWebClientView clientView) {
        this.clientView = clientView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        clientView.notifyUpdateProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        clientView.onReceivedTitle(title);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        clientView.onReceivedIcon(icon);
    }
}
