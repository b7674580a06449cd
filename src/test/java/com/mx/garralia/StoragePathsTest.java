package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoragePathsTest {
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void updateCheckStoresTheReplyAndAnnouncesANewerVersion() throws Exception {
        MxBrowser app = (MxBrowser) RuntimeEnvironment.getApplication();
        app.init();
        final List<StubServer.Request> asked = new ArrayList<StubServer.Request>();
        server = StubServer.start().useAsProxy().register("*", "/browser/update.jsp", new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                asked.add(request);
                return StubServer.Response.text("new_version=" + (AppConfig.versionCode + 1)
                        + "\nnew_version_url=http://download.example/b.apk\nnew_version_changelog=Fixes\ngate=http://gate.example/\n");
            }
        });
        final List<Intent> sent = new ArrayList<Intent>();
        BroadcastCenter.getInstance().register("com.mx.garralia.VERSION_UPDATE", new ActionReceiver() {
            @Override
            public void onReceiveAction(Context context, Intent intent) {
                sent.add(intent);
            }
        });

        StoragePaths.getInstance().checkUpdate(AppConfig.updateUrl, true);
        for (int i = 0; i < 100 && sent.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }

        assertEquals(1, sent.size());
        assertTrue(sent.get(0).getBooleanExtra("has_new_version", false));
        assertEquals("Fixes", sent.get(0).getStringExtra("changelog"));
        // The update URL carries this build's channel (manifest meta-data) and device id.
        assertEquals("dev", asked.get(0).query.get("channelid"));
        assertEquals(AppConfig.deviceId, asked.get(0).query.get("imei"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(AppConfig.versionCode + 1, prefs.getInt("new_version", 0));
        assertEquals("http://download.example/b.apk", prefs.getString("new_version_url", null));
        assertEquals("http://gate.example/", prefs.getString("gate", null));
    }
}
