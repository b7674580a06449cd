/*
 * Swaps in V8WebViewClient through createWebViewClient. Before each load it records whether the
 * web view's user agent differs from the platform default. It pauses and resumes the web view
 * together with the view.
 */
package com.mx.garralia.multiplesdk;

import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.mx.braretro.MxActivity;
import com.mx.garralia.BrowserContext;

/**
 * The web page client view of API 8 and above: per-site user agents, the next-page script after
 * each load, and a web view that pauses with the view.
 */
public class MxWebClientViewV8 extends MxWebClientView {

    /** True while the settings give the web view another agent than the platform's own. */
    boolean useCustomUserAgent;

    public MxWebClientViewV8(MxActivity<?> activity, BrowserContext listener) {
        super(activity, listener);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new V8WebViewClient(this);
    }

    @Override
    protected void doLoadUrl(String url) {
        String agent = mWv.getSettings().getUserAgentString();
        // Recomputed on every load, so a setting changed between loads is seen; a null agent
        // counts as the default.
        useCustomUserAgent = agent != null && !agent.equals(WebSettings.getDefaultUserAgent(getContext()));
        super.doLoadUrl(url);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view pauses first, then the web view.
        mWv.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWv.onResume();
    }
}
