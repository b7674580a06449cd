/*
 * Receives the URL of a next page from the page script and passes it to the registered listener,
 * unless it points back at the current page. A listener must be set with setNextPageListener
 * first; until then, and for a null or empty URL, the notice is dropped.
 */
package com.mx.cyvonor;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.net.URLDecoder;

public class JsObjNextPage extends JsInterface.LocalJsCode {

    private NextPageListener mNextPageListener = null;
    
    public void setNextPageListener(NextPageListener nextPageListener){
        this.mNextPageListener = nextPageListener;
    }
    
    public JsObjNextPage(String name, Context context) {
        super(name, context);
    }
    
    @JavascriptInterface
    public void notifyFoundNextPage(String nextPageUrl, String currentUrl){
        Log.i("test", ">>>>>>>>>>>>>>> found next page url>>>>>>>>>>>>>>>>");
        

        if ( mNextPageListener != null && nextPageUrl != null && nextPageUrl.length() > 0 ){
            currentUrl = URLDecoder.decode(currentUrl);
            String decodedNextPageUrl = URLDecoder.decode(nextPageUrl);
            
            // Both URLs are decoded and every '#' is dropped from the candidate before comparing.
            // If the current URL starts with the result, it counts as the same page: for example,
            // current a.html#top against candidate a.html# is not reported.
            String nextPageUrlWithoutHash = decodedNextPageUrl.replaceAll("#", "");
            if ( !currentUrl.startsWith(nextPageUrlWithoutHash) ){
                // The listener gets the original, still-encoded URL, only trimmed.
                nextPageUrl = nextPageUrl.trim();
                mNextPageListener.onFoundNextPage(nextPageUrl);
            }
        }
    }

    /**
     * Told the URL of the next page that the nextpage script found on the page shown.
     */
    public interface NextPageListener {
        void onFoundNextPage(String url);
    }
}
