package com.mx.garralia.addons;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.mx.braretro.MxActivity;
import com.mx.braretro.MxMenu;
import com.mx.garralia.BrowserContext;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.ViewHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** A bare MxActivity that shows one client view, built as the registry builds them; it records the progress it is told. */
public class AddonTestActivity extends MxActivity<ViewHost> implements BrowserContext {
    final List<Integer> progress = new ArrayList<Integer>();
    boolean loadFinished;

    @Override
    protected void initMainMenu(MxMenu menu) {
    }

    @Override
    protected void setupUI() {
    }

    @Override
    protected void onCreateMxActivity(Bundle savedInstanceState) {
    }

    <V extends MxBrowserClientView> V open(Class<V> viewClass, String url) throws Exception {
        V view = viewClass.getConstructor(MxActivity.class, BrowserContext.class).newInstance(this, this);
        getMainFrame().addView(view.getView());
        view.loadUrl(url);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** A package as the system holds it; meta-data as key, value pairs. */
    static PackageInfo addon(String pkg, int versionCode, String... metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        info.applicationInfo.metaData = new Bundle();
        for (int i = 0; i < metaData.length; i += 2) {
            info.applicationInfo.metaData.putString(metaData[i], metaData[i + 1]);
        }
        return info;
    }

    /** Installs the package and tells the app as the system does. */
    static void install(Context context, String pkg, int versionCode, String... metaData) {
        shadowOf(context.getPackageManager()).installPackage(addon(pkg, versionCode, metaData));
        tell(context, Intent.ACTION_PACKAGE_ADDED, pkg);
    }

    void install(String pkg, int versionCode) {
        install(this, pkg, versionCode);
    }

    void uninstall(String pkg) {
        shadowOf(getPackageManager()).removePackage(pkg);
        tell(this, Intent.ACTION_PACKAGE_REMOVED, pkg);
    }

    private static void tell(Context context, String action, String pkg) {
        context.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void onProgressChanged(int value, boolean inBackground) {
        progress.add(value);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon, boolean inBackground) {
    }

    @Override
    public void onLoadingChanged(boolean inBackground) {
        loadFinished = true;
    }

    @Override
    public void onPageTitleChanged(ViewHost view, String title) {
    }

    @Override
    public void onPageFavicon(ViewHost view, Bitmap favicon) {
    }

    @Override
    public void onFaviconRetained(ViewHost view) {
    }

    @Override
    public boolean overrideUrlLoading(ViewHost view, String url) {
        return false;
    }

    @Override
    public boolean handleUrl(String url) {
        return false;
    }

    @Override
    public void onClientViewAdded(ViewHost view) {
    }
}
