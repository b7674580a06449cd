/*
 * Exposes to page JavaScript, under the name returned by getObjectName, a sign-in call that always
 * answers "true" and the stored sign-in URL with tokens replaced by AppConfig.
 */
package com.mx.cyvonor;

import android.webkit.JavascriptInterface;
import com.mx.garralia.AppConfig;
import com.mx.garralia.preferences.AppPreferences;

public class JsObjGuestSignIn implements JsInterface.JsObject {
    @JavascriptInterface
    public String signin() {
        return "true";
    }
    
    @JavascriptInterface
    public String getPostUrl() {
        AppPreferences ap  = AppPreferences.getInstance();
        
        // An unset preference gives the empty string before token replacement.
        String url = ap.getString("sign.url", "");
        return AppConfig.replaceTokens(url);
    }

    @Override
    public String getObjectName() {
        return "guest";
    }

}
