/*
 * Lazy singleton that maps the app's own resource ids to the selected skin package's resources by
 * type and name. It falls back to the app's resources when the skin is built-in, cannot be loaded,
 * or lacks the resource. The selected package is read again from preferences on every lookup, so a
 * changed preference takes effect on the next call. Loaded Resources stay cached per package until
 * uninstall or init. init must run first, because context is null until then and every lookup
 * dereferences it.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Resources of the current skin. A skin is an installed package whose drawables carry the names
 * of the app's own; the selected one is kept in the "skin" preferences under "default_skin_name"
 * (the app's own package, the default, stands for the built-in skin). A skin's drawable named
 * "background" is its background for the whole frame.
 */
public class ThemeManager {
    private static final String SKIN_BACKGROUND = "background";
    private static ThemeManager instance;

    private Context context;
    /** The skins whose resources were loaded, by package. */
    private final Map<String, Resources> loaded = new HashMap<String, Resources>();

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // Keeps the application context, so the singleton does not hold an activity; clearing the
        // cache makes every skin load again.
        this.context = context.getApplicationContext();
        loaded.clear();
    }

    private String getSkinPackage() {
        // With no stored preference the default is the app's own package, which means the built-in
        // skin.
        return context.getSharedPreferences("skin", Context.MODE_PRIVATE)
                .getString("default_skin_name", context.getPackageName());
    }

    private boolean isBuiltIn() {
        return getSkinPackage().equals(context.getPackageName());
    }

    /** The built-in resources when the selected skin package cannot be loaded. */
    public synchronized Resources getSkinResources() {
        String pkg = getSkinPackage();
        if (pkg.equals(context.getPackageName())) {
            return context.getResources();
        }
        // Resources load once per package and are reused; a failed load is not cached, so it is
        // retried on every call.
        Resources res = loaded.get(pkg);
        if (res == null) {
            try {
                res = context.createPackageContext(pkg, 0).getResources();
                loaded.put(pkg, res);
            } catch (PackageManager.NameNotFoundException e) {
                // A skin package that is not installed falls back to the built-in resources
                // without any error.
                return context.getResources();
            }
        }
        return res;
    }

    public Resources getResources() {
        return getSkinResources();
    }

    /**
     * The id in getSkinResources() of the app's resource appResId, found by type and name; 0 when
     * the skin has no such resource.
     */
    public int getSkinResourceId(int appResId) {
        // For the built-in skin the app's ids are valid as they are.
        if (isBuiltIn()) {
            return appResId;
        }
        Resources own = context.getResources();
        Resources skin = getSkinResources();
        // The same object means the skin failed to load and getSkinResources fell back, so the
        // app's own id still applies.
        if (skin == own) {
            return appResId;
        }
        // Looks up the entry name and type in the skin package: a drawable named btn_ok is sought
        // as drawable btn_ok there, and getIdentifier gives 0 when the skin has none.
        return skin.getIdentifier(own.getResourceEntryName(appResId), own.getResourceTypeName(appResId),
                getSkinPackage());
    }

    public int getResourceId(int appResId) {
        return getSkinResourceId(appResId);
    }

    public int getDrawableId(int appResId) {
        return getSkinResourceId(appResId);
    }

    /** The skin's drawable, or the app's own when the skin lacks it. */
    public Drawable getDrawable(int appResId) {
        int id = getSkinResourceId(appResId);
        // A nonzero id always belongs to the skin's Resources, so it is loaded from there; 0 falls
        // back to the app's drawable by its own id.
        if (id != 0) {
            return getSkinResources().getDrawable(id);
        }
        return context.getResources().getDrawable(appResId);
    }

    public Drawable getAnimationDrawable(int appResId) {
        return getDrawable(appResId);
    }

    public boolean hasSkinBackground() {
        return getSkinBackgroundId() != 0;
    }

    /** Null for the built-in skin and for skins without a background. */
    public Drawable getSkinBackground() {
        int id = getSkinBackgroundId();
        return id != 0 ? getSkinResources().getDrawable(id) : null;
    }

    private int getSkinBackgroundId() {
        if (isBuiltIn()) {
            return 0;
        }
        Resources skin = getSkinResources();
        // When the skin failed to load, no background is reported instead of searching the app's
        // own resources.
        return skin == context.getResources() ? 0 : skin.getIdentifier(SKIN_BACKGROUND, "drawable", getSkinPackage());
    }

    /** True for the skin that ThemeManager carries itself: the built-in one, the app's own package. */
    public boolean isInstalled(String pkg) {
        return context.getPackageName().equals(pkg);
    }

    /** Drops the loaded resources of that skin package; they are loaded again when next used. */
    public synchronized void uninstall(String pkg) {
        loaded.remove(pkg);
    }

    /** The package's label, or the package name when it is not installed. */
    public String getSkinName(String pkg) {
        // Looks the package up as an installed application; a missing one gives back the package
        // name itself.
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return pkg;
        }
    }
}
