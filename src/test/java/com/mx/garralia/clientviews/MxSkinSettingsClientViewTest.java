package com.mx.garralia.clientviews;

import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static com.mx.garralia.MxBrowserActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Bundle;

import com.mx.garralia.AppConfig;
import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.appendix.R;
import com.mx.garralia.download.DownloadContract;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StaticFileHost;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MxSkinSettingsClientViewTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();

    private StubServer server;
    private MxBrowserActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start().useAsProxy();
        File files = Files.createTempDirectory("skins").toFile();
        // The app's default skin icon is copied under the name the page fetches, the package name
        // plus .png. The first test's icon download then has a real file to receive.
        Files.copy(new File("src/main/res/drawable/skin_icon_default.png").toPath(),
                new File(files, "com.mx.garralia.skin.green.png").toPath());
        StaticFileHost.register(server, "skin.vendor.example", "/skins/", files);
        activity = launch();
        // Both packages are installed at version 1. Night also appears on the remote list, where
        // the first test expects it flagged with an update.
        install("com.example.skin.red", 1);
        install("com.mx.garralia.skin.night", 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        // Every installed package carries MX_BROWSER_SKIN metadata naming itself, and the tests
        // expect both to be listed as skins.
        info.applicationInfo.metaData.putString("MX_BROWSER_SKIN", pkg);
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private MxSkinSettingsClientView open() {
        activity.onUrlSubmitted("mx://skin", false);
        return (MxSkinSettingsClientView) active(activity);
    }

    /**
     * Returns the position of pkg in listedSkins, or -1 when it is absent.
     */
    private static int indexOf(MxSkinSettingsClientView skins, String pkg) {
        List<String> names = new ArrayList<String>();
        for (SkinInfo skin : skins.listedSkins) names.add(skin.packageName);
        return names.indexOf(pkg);
    }

    @Test
    public void listsInstalledSkinsAndThoseOfTheSkinList() throws Exception {
        final File icon = new File(AppConfig.skinDir, "com.mx.garralia.skin.green.png");
        // The cached icon is deleted first, so the later waitFor proves the page downloads it into
        // AppConfig.skinDir. It is deleted again at the end so later tests start without it.
        icon.delete();
        final MxSkinSettingsClientView skins = open();
        SkinInfo green = skins.listedSkins.get(indexOf(skins, "com.mx.garralia.skin.green"));
        assertTrue(green.isRemote);
        SkinInfo night = skins.listedSkins.get(indexOf(skins, "com.mx.garralia.skin.night"));
        // Installed at version 1 and also on the remote list, night must be marked both remote and
        // updatable.
        assertTrue(night.hasUpdate && night.isRemote);
        // Green, known only from the remote list, is expected ahead of the installed third-party
        // skin red.
        assertTrue(indexOf(skins, "com.example.skin.red") > indexOf(skins, "com.mx.garralia.skin.green"));
        // The browser's own package is expected among the listed skins as well.
        assertTrue(indexOf(skins, activity.getPackageName()) >= 0);
        assertTrue(green.iconUrl.startsWith("http://"));
        waitFor(() -> icon.isFile());
        icon.delete();
    }

    @Test
    public void applyingASkinStoresItAndTellsTheScreens() throws Exception {
        MxSkinSettingsClientView skins = open();
        int red = indexOf(skins, "com.example.skin.red");
        // Tapping an installed skin applies it at once. Its package name is stored as
        // default_skin_name in the skin preferences, and skin_broadcast must be the last broadcast
        // sent.
        skins.skinListView.performItemClick(skins.skinAdapter.getView(red, null, skins.skinListView), red, 0);
        assertEquals("com.example.skin.red", activity.getSharedPreferences("skin", Context.MODE_PRIVATE)
                .getString("default_skin_name", null));
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals("skin_broadcast", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void aRemoteSkinStartsItsDownload() throws Exception {
        MxSkinSettingsClientView skins = open();
        int green = indexOf(skins, "com.mx.garralia.skin.green");
        // Tapping a skin that is not installed shows the start-download toast instead and adds a
        // row to the download provider. The row's uri points at the package's .apk on the skin
        // host, with the hint the test expects.
        skins.skinListView.performItemClick(skins.skinAdapter.getView(green, null, skins.skinListView), green, 0);
        assertEquals(activity.getString(R.string.start_download_tip), ShadowToast.getTextOfLatestToast());
        Cursor rows = activity.getContentResolver().query(DownloadContract.CONTENT_URI, new String[] {"uri", "hint"},
                null, null, null);
        assertTrue(rows.moveToFirst());
        assertEquals(Arrays.asList("http://skin.vendor.example/skins/com.mx.garralia.skin.green.apk", "Green1.2.apk"),
                Arrays.asList(rows.getString(0), rows.getString(1)));
        rows.close();
    }
}
