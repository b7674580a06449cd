/*
 * Applies the base web settings, then hides the built-in zoom controls through a reflective
 * setDisplayZoomControls(false) call. A reflection failure is only printed, and the base settings
 * stay in place.
 */
package com.mx.garralia.multiplesdk;

import android.webkit.WebSettings;

import com.mx.melrolin.ReflectException;
import com.mx.melrolin.ReflectUtils;

public final class V8WebSettingsConfig extends WebSettingsConfig {
    @Override
    public final void apply(WebSettings webSettings) {
        super.apply(webSettings);
        try {
            ReflectUtils.invokeMethod(WebSettings.class, webSettings, "setDisplayZoomControls", new Class[]{Boolean.TYPE}, new Object[]{Boolean.valueOf(false)});
        } catch (ReflectException e) {
            e.printStackTrace();
        }
    }
}
