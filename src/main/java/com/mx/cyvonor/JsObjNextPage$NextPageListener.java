package com.mx.cyvonor;

/**
 * Told the URL of the next page that the nextpage script found on the page shown.
 */
public interface JsObjNextPage$NextPageListener {
    void onFoundNextPage(String url);
}
