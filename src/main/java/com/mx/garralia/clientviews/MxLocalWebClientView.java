/*
 * Wraps a WebView with file access enabled; loads and reloads go straight to it, and
 * LocalWebChromeClient receives this view.
 */
package com.mx.garralia.clientviews;

import android.webkit.WebView;

import com.mx.garralia.BrowserContext;
import com.mx.garralia.MxBrowserClientView;
import com.mx.braretro.MxActivity;

/**
 * Shows file:// and content:// pages in a WebView; each received title goes to the browser.
 */
public class MxLocalWebClientView extends MxBrowserClientView {
	final WebView webView;

	public MxLocalWebClientView(MxActivity activity, BrowserContext context) {
		super(activity, context);
		webView = new WebView(activity);
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebChromeClient(new LocalWebChromeClient(this));
		addView(webView);
	}

	@Override
	protected void doLoadUrl(String url) {
		webView.loadUrl(url);
	}

	@Override
	public void reload() {
		webView.reload();
	}

	@Override
	public String getTitle() {
		String title = webView.getTitle();
		// Until the page reports a title, the URL is returned instead.
		return title != null ? title : getUrl();
	}
}
