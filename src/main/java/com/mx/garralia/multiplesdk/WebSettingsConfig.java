/*
 * Holds web settings values, fills paths and limits from the context, updates user-chosen options
 * from shared preferences, and pushes everything onto a WebSettings object. initialize must run
 * before apply; otherwise the cache, database and geolocation paths passed to WebSettings are
 * still null. Options with no public API are set by reflection.
 */
package com.mx.garralia.multiplesdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;

import com.mx.garralia.AppCacheManager;
import com.mx.garralia.AppCacheStorage;
import com.mx.garralia.AppCacheTracker;
import com.mx.melrolin.ReflectException;
import com.mx.melrolin.ReflectUtils;

public class WebSettingsConfig implements SettingsConfig {
    private WebSettings.ZoomDensity defaultZoom = WebSettings.ZoomDensity.MEDIUM;
    private WebSettings.PluginState pluginState = WebSettings.PluginState.ON_DEMAND;
    private boolean loadWithOverviewMode = true;
    private boolean appCacheEnabled = true;
    private boolean databaseEnabled = true;
    private boolean domStorageEnabled = true;
    private boolean geolocationEnabled = true;
    /**
     * Built in initialize on the app cache directory; it supplies the app cache size limit.
     */
    private AppCacheManager cacheManager;
    /**
     * Long.MAX_VALUE only until initialize replaces it with the cache manager's limit.
     */
    private long appCacheMaxSize = Long.MAX_VALUE;
    private String appCachePath;
    private String databasePath;
    private String geolocationPath;
    /**
     * Number of pages kept in the web view's page cache; initialize sets it to 5 or 1.
     */
    private int pageCacheCapacity = 5;
    public boolean enableSpeedMode = true;
    public boolean enableAutoReflow = true;

    @Override
    public void apply(WebSettings webSettings) {
        webSettings.setDefaultZoom(this.defaultZoom);
        webSettings.setPluginState(this.pluginState);
        webSettings.setDatabaseEnabled(this.databaseEnabled);
        webSettings.setDomStorageEnabled(this.domStorageEnabled);
        try {
            // Both reflective steps share one try. If setting the field fails, the page cache
            // capacity call is skipped too, and apply continues with the remaining settings.
            ReflectUtils.setFieldValue(WebSettings.class, webSettings, "mWorkersEnabled", Boolean.valueOf(true));
            ReflectUtils.invokeMethod(WebSettings.class, webSettings, "setPageCacheCapacity", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(this.pageCacheCapacity)});
        } catch (ReflectException e) {
            e.printStackTrace();
        }
        webSettings.setGeolocationEnabled(this.geolocationEnabled);
        webSettings.setAppCacheEnabled(this.appCacheEnabled);
        webSettings.setAppCacheMaxSize(this.appCacheMaxSize);
        webSettings.setAppCachePath(this.appCachePath);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabasePath(this.databasePath);
        webSettings.setLoadWithOverviewMode(this.loadWithOverviewMode);
        webSettings.setGeolocationDatabasePath(this.geolocationPath);
    }

    @Override
    public final void initialize(Context context) {
        this.appCachePath = context.getDir("appcache", Context.MODE_PRIVATE).getPath();
        this.cacheManager = new AppCacheManager(context, new AppCacheStorage(this.appCachePath), new AppCacheTracker(this.appCachePath));
        this.appCacheMaxSize = this.cacheManager.getMaxSize();
        this.databasePath = context.getDir("databases", Context.MODE_PRIVATE).getPath();
        this.geolocationPath = context.getDir("geolocation", Context.MODE_PRIVATE).getPath();
        // Example: a memory class of 16 MB gives 1 cached page, and 24 MB gives 5.
        if (((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() > 16) {
            this.pageCacheCapacity = 5;
        } else {
            this.pageCacheCapacity = 1;
        }
    }

    @Override
    public final void syncExtraSharedPreferences(SharedPreferences sharedPreferences) {
        String zoomValue = sharedPreferences.getString("default_zoom", "medium");
        // "far" maps to FAR and "medium" to MEDIUM; any other value, including unknown ones, maps
        // to CLOSE.
        this.defaultZoom = zoomValue.equals("far") ? WebSettings.ZoomDensity.FAR : zoomValue.equals("medium") ? WebSettings.ZoomDensity.MEDIUM : WebSettings.ZoomDensity.CLOSE;
        String pluginValue = sharedPreferences.getString("flash_controls", "demand");
        // "on" and "off" map directly; any other value falls back to ON_DEMAND.
        this.pluginState = pluginValue.equals("on") ? WebSettings.PluginState.ON : pluginValue.equals("off") ? WebSettings.PluginState.OFF : WebSettings.PluginState.ON_DEMAND;
        this.loadWithOverviewMode = sharedPreferences.getBoolean("load_page", this.loadWithOverviewMode);
        // Unlike the neighbouring reads, the default here is true rather than the field's current
        // value.
        this.enableSpeedMode = sharedPreferences.getBoolean("webview_load_mode", true);
        this.enableAutoReflow = sharedPreferences.getBoolean("enable_auto_reflow", this.enableAutoReflow);
    }

    public final AppCacheManager getCacheManager() {
        return this.cacheManager;
    }
}
