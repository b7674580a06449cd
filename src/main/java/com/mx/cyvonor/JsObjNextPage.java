package com.mx.cyvonor;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.net.URLDecoder;

public class JsObjNextPage extends JsInterface.LocalJsCode {

    private JsObjNextPage$NextPageListener mNextPageListener = null;
    
    public void setNextPageListener(JsObjNextPage$NextPageListener nextPageListener){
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
            
            String tmpUrl = decodedNextPageUrl.replaceAll("#", "");
            if ( !currentUrl.startsWith(tmpUrl) ){
                nextPageUrl = nextPageUrl.trim();
                mNextPageListener.onFoundNextPage(nextPageUrl);
            }
        }
    }
}
