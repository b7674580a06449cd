/*
 * A single shared AppPreferences is bound to one SharedPreferences by attach or load; until then
 * prefs is null and every getter or put fails. Each load re-reads every field in readFields and
 * marks the Observable changed before notifying. The change listener runs load for every key, so
 * observers hear each change as one full reload. Observers made by bindWebSettings copy the fields
 * into a web view's WebSettings whenever they are notified.
 */
package com.mx.garralia.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;

import com.mx.garralia.AppConfig;
import com.mx.garralia.multiplesdk.SettingsConfig;
import com.mx.garralia.multiplesdk.WebViewFactory;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

/**
 * The browser's settings, read from the default SharedPreferences into fields. Every change of
 * those preferences (the settings screen, put*, another writer) re-reads the fields and tells the
 * observers. Several fields are one setting under two names and are filled from the same key.
 */
public final class AppPreferences extends Observable implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Chosen by readFields for ua_type "desktop" and "iphone" respectively.
     */
    private static final String UA_DESKTOP = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";
    private static final String UA_IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1";

    /**
     * Created on the first getInstance; its fields hold Java defaults (false, 0, null) until the
     * first load.
     */
    private static AppPreferences instance;
    /**
     * The bound preferences; null until attach or load, and replaced only when load gets a
     * different instance.
     */
    private SharedPreferences prefs;
    /** From ua_type; null is the web view's own. */
    private String userAgent;

    public boolean nightMode, gestureEnabled, navEnabled, layerEnabled, fullScreenEnabled, gatewayEnabled,
            gateSupported, tracelessEnabled, wakeLockEnabled, noImageMode, prereadEnabled, prereadTipShown,
            firstUseVolume, volumeKeyEnabled, pageUpDownEnabled, pageUpDown, pageUpDownVolume,
            pageUpDownBottomEnabled, zoomEnabled, showToolbarOnScroll, defaultOpenLinkEnabled,
            brightnessDialogHidden, nightModeDialogNotPrompt, sideToolbarEnabled, nextPageEnabled,
            smartPageEnabled, nextPageRestricted, nextPageAllowed, preferMarket;
    /** Night-mode window brightness 0..100. */
    public int brightness;
    /** 0 standard bars, 1 floating bars, 2 floating bottom bar. */
    public int layoutMode, toolbarMode, toolbarStyle, displayMode;
    /**
     * Read with getInt, so these keys must be stored as ints, or reading them throws
     * ClassCastException.
     */
    public int isVoted, voteTotalDays, sideToolbarHeight, pageUpdownY, pageLandscapeUpdownY;
    public String homepage, openLinkType, gestureMode, basePath, lastUseDay;
    public String voteStartDays, voteIntervalDays, voteLaterCounts, voteLaterDays;
    /**
     * Both always hold the same value, read from one key.
     */
    public ScreenOrientation screenOrientation, screenSetting;

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * Class name of the client view that shows http(s) pages.
     */
    public static String getWebClientViewClassName() {
        // Answered by WebViewFactory alone; no preference is read.
        return WebViewFactory.getInstance().getClientClassName();
    }

    public void attach(Context context) {
        // Binds to the package's default preferences, the same file the settings screen writes.
        load(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Binds to prefs (listening to its changes from now on), re-reads every field and notifies
     * the observers.
     */
    public void load(SharedPreferences prefs) {
        // Comparing instances avoids a second registration when the same preferences are loaded
        // again. Switching to new ones unregisters from the old first, so changes there no longer
        // trigger reloads.
        if (this.prefs != prefs) {
            if (this.prefs != null) {
                this.prefs.unregisterOnSharedPreferenceChangeListener(this);
            }
            this.prefs = prefs;
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
        readFields();
        // Observable notifies only when the changed flag is set, so without setChanged the
        // observers would hear nothing.
        setChanged();
        notifyObservers();
    }

    public void loadFrom(SharedPreferences prefs) {
        // Another name for load, as is reload below.
        load(prefs);
    }

    public void reload(SharedPreferences prefs) {
        load(prefs);
    }

    /**
     * The key is ignored: any change, even of a key no field reads, re-reads all fields and
     * notifies.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Re-reads its own preferences: a late change of ones it has left does not bind it again.
        load(this.prefs);
    }

    /**
     * Fills every field from prefs, which must be bound; a field takes its default when its key is
     * absent.
     */
    private void readFields() {
        SharedPreferences p = prefs;
        nightMode = p.getBoolean("new_night_mode", false);
        gestureMode = p.getString("browser_gesture_mode", "open");
        // Only the exact value "close" disables gestures; "open" or any unknown value enables
        // them.
        gestureEnabled = !gestureMode.equals("close");
        navEnabled = p.getBoolean("browser_float_nav", true);
        layerEnabled = p.getBoolean("browser_fade_layer", true);
        fullScreenEnabled = p.getBoolean("browser_full_screen", false);
        gatewayEnabled = p.getBoolean("use_gateway", false);
        gateSupported = p.getBoolean("support_gate", false);
        tracelessEnabled = p.getBoolean("traceless", false);
        wakeLockEnabled = p.getBoolean("browser_default_wakelock", false);
        // Stored as a positive flag: load_images defaults to true, so noImageMode defaults to
        // false.
        noImageMode = !p.getBoolean("load_images", true);
        prereadEnabled = p.getBoolean("preread_mode", false);
        nextPageEnabled = prereadEnabled;
        prereadTipShown = p.getBoolean("preread_mode_tip", false);
        smartPageEnabled = p.getBoolean("smart_page", true);
        nextPageRestricted = p.getBoolean("next_page_restricted", false);
        nextPageAllowed = p.getBoolean("next_page_allowed", true);
        firstUseVolume = p.getBoolean("first_use_volume", true);
        // A chained assignment gives both names one value, as on the next line (three names) and
        // further below.
        volumeKeyEnabled = pageUpDownVolume = p.getBoolean("page_up_down_volume", false);
        pageUpDownEnabled = pageUpDown = sideToolbarEnabled = p.getBoolean("page_up_down", false);
        pageUpDownBottomEnabled = p.getBoolean("page_up_down_bottom", false);
        zoomEnabled = p.getBoolean("browser_zoom_buttons", true);
        showToolbarOnScroll = p.getBoolean("browser_show_toolbar_on_scroll", false);
        defaultOpenLinkEnabled = p.getBoolean("browser_default_open_link", false);
        brightnessDialogHidden = nightModeDialogNotPrompt = p.getBoolean("night_mode_dialog_not_prompt", false);
        preferMarket = p.getBoolean("prefer_market", false);
        // Stored as a string. A value that is not a whole number, such as "30.5", makes parseInt
        // throw NumberFormatException, and the fields after this line keep their old values.
        brightness = Integer.parseInt(p.getString("browser_brightness", "30"));
        // One key sets all four fields; for example, "2" makes each of them 2.
        layoutMode = toolbarMode = toolbarStyle = displayMode = Integer.parseInt(p.getString("browser_layout_mode", "0"));
        isVoted = p.getInt("browser_is_voted", 0);
        voteTotalDays = p.getInt("browser_vote_total_days", 0);
        sideToolbarHeight = p.getInt("page_updown_height", 0);
        pageUpdownY = p.getInt("page_updown_y", 0);
        pageLandscapeUpdownY = p.getInt("page_landscape_updown_y", 0);
        homepage = p.getString("default_homepage_setting", "mx://home");
        openLinkType = p.getString("browser_open_link_type", "default");
        basePath = p.getString("browser_download_dir", AppConfig.downloadDir);
        lastUseDay = p.getString("browser_lastuse_day", "");
        voteStartDays = p.getString("browser_vote_start_days", "7");
        voteIntervalDays = p.getString("browser_vote_interval_days", "30");
        voteLaterCounts = p.getString("browser_vote_later_counts", "0");
        voteLaterDays = p.getString("browser_vote_later_days", "3");
        String ua = p.getString("ua_type", "android");
        // Unknown values, including the default "android", give null.
        userAgent = ua.equals("desktop") ? UA_DESKTOP : ua.equals("iphone") ? UA_IPHONE : null;
        String orientation = p.getString("browser_screen_orientation_type", "auto");
        // Anything other than "landscape" or "portrait" becomes Auto.
        screenOrientation = screenSetting = orientation.equals("landscape") ? ScreenOrientation.Landscape
                : orientation.equals("portrait") ? ScreenOrientation.Portrait : ScreenOrientation.Auto;
    }

    public boolean getBoolean(String key, boolean defValue) {
        // These getters read the preferences directly rather than the cached fields, and they need
        // a bound prefs.
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    // Each write is committed and the fields are re-read at once, so a field read right after a
    // put sees the new value on any thread; the observers hear of it through the change listener.
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
        readFields();
    }

    public void putInt(String key, int value) {
        // A key that readFields reads as a string, such as browser_brightness, must not be written
        // here, because getString would then throw ClassCastException on the int.
        prefs.edit().putInt(key, value).commit();
        readFields();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
        readFields();
    }

    /**
     * Returns an observer (also registered here) that applies these settings to webSettings:
     * images on or off, zoom, user agent and the settings config of WebViewFactory. It holds the
     * settings weakly and leaves once they are gone with their web view.
     */
    public Observer bindWebSettings(WebSettings settings) {
        // Held weakly so that the observer, kept by this long-lived instance, does not keep a
        // dropped web view's settings alive.
        final WeakReference<WebSettings> settingsRef = new WeakReference<WebSettings>(settings);
        Observer observer = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                WebSettings webSettings = settingsRef.get();
                if (webSettings == null) {
                    // Observable notifies from a snapshot of its observers, so removing itself
                    // here does not disturb the current round.
                    observable.deleteObserver(this);
                    return;
                }
                AppPreferences p = (AppPreferences) observable;
                SettingsConfig config = WebViewFactory.getInstance().getSettingsConfig();
                // With no settings config, only the settings below are applied; otherwise the
                // config is given the bound preferences before it applies itself.
                if (config != null) {
                    config.syncExtraSharedPreferences(p.prefs);
                    config.apply(webSettings);
                }
                webSettings.setLoadsImagesAutomatically(!p.noImageMode);
                // Pinch zoom stays available while the on-screen zoom buttons are hidden.
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);
                // A null agent restores the web view's default string.
                webSettings.setUserAgentString(p.userAgent);
            }
        };
        // Adding does not notify, so nothing is applied until the next load or change unless the
        // caller invokes the returned observer itself.
        addObserver(observer);
        return observer;
    }
}
