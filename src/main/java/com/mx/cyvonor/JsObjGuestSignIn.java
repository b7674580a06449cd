package com.mx.cyvonor;

import com.mx.garralia.AppConfig;
import com.mx.garralia.preferences.AppPreferences;

public class JsObjGuestSignIn implements JsInterface$JsObject {
    public String signin() {
        return "true";
    }
    
    public String getPostUrl() {
        AppPreferences ap  = AppPreferences.getInstance();
        
        String url = ap.getString("sign.url", "");
        return AppConfig.getInstance().buildPostUrl(url);
    }

    @Override
    public String getObjectName() {
        return "guest";
    }

}
