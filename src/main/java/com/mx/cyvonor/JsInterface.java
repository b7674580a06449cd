package com.mx.cyvonor;

import android.content.Context;
import android.webkit.WebView;

import java.util.HashMap;

/**
 * Puts the page objects into web views under their names ("guest", "mmbrowser", "nextpage", and
 * the script objects such as "readdetect") and runs the named scripts of assets/js in a page.
 * A web view that is a JsObjNextPage$NextPageListener becomes the listener of its "nextpage"
 * object.
 */
public class JsInterface {

    private static JsInterface sInstance;
    private final HashMap<String, JsInterface$JsCode> mCodes = new HashMap<String, JsInterface$JsCode>();

    public static synchronized JsInterface getInstance() {
        if (sInstance == null) {
            sInstance = new JsInterface();
        }
        return sInstance;
    }

    public void installJsObject(WebView view, String name) {
        Context context = view.getContext().getApplicationContext();
        Object object;
        if ("guest".equals(name)) {
            object = new JsObjGuestSignIn();
        } else if ("mmbrowser".equals(name)) {
            object = new JsObjMxBrowser(context);
        } else if ("nextpage".equals(name)) {
            JsObjNextPage nextPage = new JsObjNextPage(name, context);
            if (view instanceof JsObjNextPage$NextPageListener) {
                nextPage.setNextPageListener((JsObjNextPage$NextPageListener) view);
            }
            object = nextPage;
        } else {
            object = new JsInterface$LocalJsCode(name, context);
        }
        view.addJavascriptInterface(object, name);
    }

    public void runJsCodeWithName(WebView view, String name) {
        JsInterface$JsCode code;
        synchronized (mCodes) {
            code = mCodes.get(name);
            if (code == null) {
                code = new JsInterface$LocalJsCode(name, view.getContext().getApplicationContext());
                mCodes.put(name, code);
            }
        }
        view.loadUrl(code.getJsCode());
    }
}
