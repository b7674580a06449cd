/*
 * initialize takes a context, apply writes onto one view's WebSettings, and
 * syncExtraSharedPreferences reads further values from a SharedPreferences.
 */
package com.mx.garralia.multiplesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;

/**
 * Web settings every browser web view gets: set up once with the application context and the
 * preferences, then applied to each view's WebSettings.
 */
public interface SettingsConfig {

    void apply(WebSettings webSettings);

    void initialize(Context context);

    void syncExtraSharedPreferences(SharedPreferences sharedPreferences);
}
