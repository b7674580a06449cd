/*
 * Builds the screen from browser_preferences and, when WebViewFactory names a different file, from
 * that file too; the application's init runs before either is added.
 */
package com.mx.garralia.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.mx.garralia.MxBrowser;
import com.mx.garralia.appendix.R;
import com.mx.garralia.multiplesdk.WebViewFactory;

/**
 * The settings screen. The preferences write the default SharedPreferences, which AppPreferences
 * listens to, so each change reaches AppPreferences and its observers.
 */
public class BrowserPreferencesPage extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MxBrowser) getApplication()).init();
        addPreferencesFromResource(R.xml.browser_preferences);
        // The web view settings of newer systems come from a second screen file.
        int extra = WebViewFactory.getInstance().getLayoutResId();
        // When both resources are the same file, adding it again would list every preference
        // twice.
        if (extra != R.xml.browser_preferences) {
            addPreferencesFromResource(extra);
        }
    }
}
