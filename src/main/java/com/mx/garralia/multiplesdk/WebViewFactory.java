/*
 * Lazily created singleton that picks the client view class name, preference layout, settings
 * config and hook config from the API level in AppConfig, and builds the matching web view. The
 * choice is made once, in the constructor, so later changes to AppConfig.sdkVersion do not affect
 * it.
 */
package com.mx.garralia.multiplesdk;

import android.content.Context;

import com.mx.garralia.MxWebView;
import com.mx.garralia.MxWebViewV8;
import com.mx.garralia.appendix.R;
import com.mx.garralia.AppConfig;

public final class WebViewFactory {
    private static WebViewFactory instance;
    private HookConfig hookConfig;
    private int layoutResId;
    private SettingsConfig settingsConfig;
    private String webClientClassName;
    private int sdkVersion = AppConfig.sdkVersion;

    private WebViewFactory() {
        // Example: API 10 gets the V8 client view and preferences but the plain WebSettingsConfig;
        // only API 14 and above get V8WebSettingsConfig.
        if (this.sdkVersion >= 14) {
            this.webClientClassName = "com.mx.garralia.multiplesdk.MxWebClientViewV8";
            this.layoutResId = R.xml.browser_preferences_v8;
            this.settingsConfig = new V8WebSettingsConfig();
            this.hookConfig = new DefaultHookConfig();
        } else if (this.sdkVersion >= 8) {
            this.webClientClassName = "com.mx.garralia.multiplesdk.MxWebClientViewV8";
            this.layoutResId = R.xml.browser_preferences_v8;
            this.settingsConfig = new WebSettingsConfig();
            this.hookConfig = new DefaultHookConfig();
        } else {
            // Below API 8, settingsConfig and hookConfig stay null, so their getters return null.
            this.webClientClassName = "com.mx.garralia.multiplesdk.MxWebClientView";
            this.layoutResId = R.xml.browser_preferences;
        }
    }

    public final String getClientClassName() {
        return this.webClientClassName;
    }

    public final int getLayoutResId() {
        return this.layoutResId;
    }

    public final SettingsConfig getSettingsConfig() {
        return this.settingsConfig;
    }

    public final HookConfig getHookConfig() {
        return this.hookConfig;
    }

    public final MxWebView createWebView(Context context) {
        if (this.sdkVersion < 8) {
            return new MxWebView(context);
        }
        return new MxWebViewV8(context);
    }

    public static WebViewFactory getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new WebViewFactory();
        }
        return instance;
    }
}
