/*
 * Has a single callback, carrying the next page's url and the tab index.
 */
package com.mx.garralia;

/**
 * Told when a page's next-page link is found, so the next page can be read ahead in its tab.
 */
public interface PrereadNotifier {

    void onPrereadNextPage(String url, int tabIndex);
}
