/*
 * Hosts a NavWebView inside a collapsible NavCategoryItemView and keeps it on the bundled asset
 * page. Every load shows NAV_PAGE whatever url was asked for, and every link the page follows is
 * handed to openNewUrl instead.
 */
package com.mx.garralia.navigation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mx.garralia.BrowserContext;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.appendix.R;
import com.mx.braretro.MxActivity;

/**
 * The web navigation page (mx://webnav): the bundled page of links in a NavWebView under the web
 * category. A tapped link opens in this tab; a long-pressed one offers NavWebView's link menu.
 */
public class MxWebNavigationView extends MxBrowserClientView {
    static final String NAV_PAGE = "file:///android_asset/newnavigation.html";
    final NavWebView webView;
    final NavCategoryItemView category;

    public MxWebNavigationView(MxActivity activity, BrowserContext context) {
        super(activity, context);
        webView = new NavWebView(this, activity);
        webView.setWebViewClient(new WebViewClient() {
            // Returning true stops the web view from loading the link itself, so it never leaves
            // the asset page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openNewUrl(url);
                return true;
            }
        });
        category = new NavCategoryItemView(activity, R.string.nav_category_web_title, webView);
        addView(category);
    }

    @Override
    protected void doLoadUrl(String url) {
        webView.loadUrl(NAV_PAGE);
    }

    @Override
    public void reload() {
        // Reloads whatever the web view shows, without going through doLoadUrl.
        webView.reload();
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.nav_category_web_title);
    }
}
