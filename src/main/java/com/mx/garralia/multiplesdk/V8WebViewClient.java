/*
 * Before each URL load, picks and applies a user agent. After each page load, it may run the
 * "nextpage" script and then tells the client view that loading finished.
 */
package com.mx.garralia.multiplesdk;

import android.text.TextUtils;
import android.webkit.WebView;

import com.mx.garralia.UserAgentManager;
import com.mx.garralia.preferences.AppPreferences;
import com.mx.cyvonor.JsInterface;

final class V8WebViewClient extends BaseWebViewClient {
    final MxWebClientViewV8 clientView;

    V8WebViewClient(MxWebClientViewV8 clientView) {
        super(clientView);
        this.clientView = clientView;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Stays null when the client view uses a custom user agent, leaving the choice to
        // resolveUserAgent.
        String defUa = null;
        if (!this.clientView.useCustomUserAgent) {
            if (!TextUtils.isEmpty(url)) {
                defUa = UserAgentManager.getInstance().getUserAgentForUrl(url);
            }
            // An empty URL, or no per-URL agent, falls back to the web view's current agent
            // string.
            if (defUa == null) {
                defUa = view.getSettings().getUserAgentString();
            }
        }
        String userAgent = UserAgentManager.getInstance().resolveUserAgent(url, defUa);
        UserAgentManager.applyUserAgent(view, userAgent);
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The script runs unless next-page is restricted and not explicitly allowed.
        if (!AppPreferences.getInstance().nextPageRestricted || AppPreferences.getInstance().nextPageAllowed) {
            JsInterface.getInstance().runJsCodeWithName(view, "nextpage");
        }
        this.clientView.notifyLoadFinish();
    }
}
