/*
 * Adds nothing to MxWebView; it only passes the context to the superclass constructor.
 */
package com.mx.garralia;

import android.content.Context;

/**
 * The browser web view on API 8 and above.
 */
public class MxWebViewV8 extends MxWebView {

    public MxWebViewV8(Context context) {
        super(context);
    }
}
