/*
 * Two paths: installJsObject builds a fresh object on every call and binds it to the view under
 * its name, while runJsCodeWithName reuses one cached LocalJsCode per name across all views and
 * injects its script through loadUrl. Each LocalJsCode reads its asset once, on first use, and
 * keeps the text.
 */
package com.mx.cyvonor;

import android.content.Context;
import android.webkit.WebView;

import com.mx.garralia.util.BackgroundHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Puts the page objects into web views under their names ("guest", "mmbrowser", "nextpage", and
 * the script objects such as "readdetect") and runs the named scripts of assets/js in a page.
 * A web view that is a JsObjNextPage.NextPageListener becomes the listener of its "nextpage"
 * object.
 */
public class JsInterface {

    private static JsInterface sInstance;
    /**
     * Shared by all views; guarded by synchronizing on the map itself.
     */
    private final HashMap<String, JsCode> mCodes = new HashMap<String, JsCode>();

    public static synchronized JsInterface getInstance() {
        if (sInstance == null) {
            sInstance = new JsInterface();
        }
        return sInstance;
    }

    public void installJsObject(WebView view, String name) {
        // The objects get the application context, not the view's own context.
        Context context = view.getContext().getApplicationContext();
        Object object;
        if ("guest".equals(name)) {
            object = new JsObjGuestSignIn();
        } else if ("mmbrowser".equals(name)) {
            object = new JsObjMxBrowser(context);
        } else if ("nextpage".equals(name)) {
            JsObjNextPage nextPage = new JsObjNextPage(name, context);
            // Only a view that implements the listener interface is handed to setNextPageListener.
            if (view instanceof JsObjNextPage.NextPageListener) {
                nextPage.setNextPageListener((JsObjNextPage.NextPageListener) view);
            }
            object = nextPage;
        } else {
            // Any other name is taken as a script object; this instance is separate from the one
            // cached in mCodes.
            object = new LocalJsCode(name, context);
        }
        view.addJavascriptInterface(object, name);
    }

    public void runJsCodeWithName(WebView view, String name) {
        JsCode code;
        // Lookup and insert happen under one lock, so two threads asking for the same name share a
        // single instance.
        synchronized (mCodes) {
            code = mCodes.get(name);
            if (code == null) {
                code = new LocalJsCode(name, view.getContext().getApplicationContext());
                mCodes.put(name, code);
            }
        }
        // The first use of a name reads its asset here, on the caller's thread and outside the
        // lock.
        view.loadUrl(code.getJsCode());
    }

    /**
     * A script that a page runs: "javascript:" code and the name it goes by.
     */
    public interface JsCode {
        String getJsCode();

        String getObjectName();
    }

    /**
     * An object that pages reach from JavaScript under its name.
     */
    public interface JsObject {
        String getObjectName();
    }

    public static class LocalJsCode implements JsCode {
        Context context = null;
        String mJsName = null;
        String mJsCode = null;
    
        public LocalJsCode(String name, Context context) {
            mJsName = name;
            this.context = context;
        }
    
        @Override
        public String getJsCode() {
            // The text is built once and kept; the asset is not read again afterwards.
            if(mJsCode == null) {
                mJsCode = "javascript:" + getFromAssets("js/" + mJsName + ".js");
            }
            return mJsCode;
        }
    
        @Override
        public String getObjectName() {
            return mJsName;
        }

        /**
         * Returns null when opening or reading fails, after printing the trace.
         */
        private String getFromAssets(String fileName) {
            String result = null;
            try {
                InputStream in = context.getAssets().open(fileName);
                result = BackgroundHelper.readStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        private int getRawId(String strId) {
            // getIdentifier gives 0 when no raw resource has that name.
            return context.getResources().getIdentifier(strId, "raw",
                    context.getPackageName());
        }

        private String getFromRaw(int nId) {
            StringBuffer buffer = null;
            try {
                InputStreamReader reader = new InputStreamReader(context.getResources().openRawResource(nId));
                BufferedReader bufferedReader = new BufferedReader(reader);
                buffer = new StringBuffer();
                String line;
                // readLine drops line ends, so the lines are joined with no separator.
                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line);
                }
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return buffer.toString();
        }
    }
}
