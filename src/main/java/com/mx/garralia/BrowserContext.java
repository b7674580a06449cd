/*
 * Implemented by the browser activity, which ClientViewRegistry passes as the BrowserContext of
 * every view it builds; BrowserViewManager calls onClientViewAdded for each view the base manager
 * adds.
 */
package com.mx.garralia;

import android.graphics.Bitmap;

/**
 * What a browser client view tells its activity about the page it shows.
 */
public interface BrowserContext {

    void onPageStarted(String url, Bitmap favicon, boolean inBackground);

    void onProgressChanged(int progress, boolean inBackground);

    void onLoadEnded(boolean inBackground);

    void onPageTitleChanged(ViewHost view, String title);

    void onPageFavicon(ViewHost view, Bitmap favicon);

    void onFaviconRetained(ViewHost view);

    boolean overrideUrlLoading(ViewHost view, String url);

    boolean handleUrl(String url);

    void onClientViewAdded(ViewHost view);
}
