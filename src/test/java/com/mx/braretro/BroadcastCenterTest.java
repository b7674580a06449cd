/*
 * Checks BroadcastCenter, reached through getInstance after the application's init. Intents sent
 * through the center reach only receivers registered for their action, and stop reaching one after
 * it unregisters. Connectivity and package broadcasts sent through the Android context are relayed
 * to receivers registered by action or by IntentFilter. A Recorder stands in for each receiver and
 * logs what it got.
 */
package com.mx.braretro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.mx.garralia.MxBrowser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BroadcastCenterTest {
    private Application app;

    static class Recorder implements ActionReceiver {
        final List<String> actions = new ArrayList<String>();

        @Override
        public void onReceiveAction(Context context, Intent intent) {
            // Logs the action, followed by the data URI after a space when there is one, so a
            // package broadcast shows which package it concerned.
            actions.add(intent.getAction() + (intent.getData() != null ? " " + intent.getData() : ""));
        }
    }

    @Before
    public void setUp() {
        // The application's init runs at the start of every test, as it does at app start.
        app = RuntimeEnvironment.getApplication();
        ((MxBrowser) app).init();
    }

    @Test
    public void sendReachesEachReceiverOfTheActionUntilUnregistered() {
        BroadcastCenter center = BroadcastCenter.getInstance();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        Recorder other = new Recorder();
        center.register("skin_broadcast", first);
        // register and registerReceiver are used side by side with a plain action to show that
        // both reach the same action.
        center.registerReceiver("skin_broadcast", second);
        center.register("com.mx.garralia.DOWNLOAD", other);

        center.send(new Intent("skin_broadcast"));
        center.unregister(first);
        // first is unregistered before this second send and ends with 1 entry, while second has 2.
        // other is registered for a different action and gets none.
        center.sendBroadcast(new Intent("skin_broadcast"));

        assertEquals(1, first.actions.size());
        assertEquals(2, second.actions.size());
        assertEquals(0, other.actions.size());
    }

    @Test
    public void systemBroadcastsAreRelayed() {
        BroadcastCenter center = BroadcastCenter.getInstance();
        Recorder network = new Recorder();
        Recorder packages = new Recorder();
        center.register(ConnectivityManager.CONNECTIVITY_ACTION, network);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // The filter carries the package data scheme, so package intents need a package: URI to
        // match it.
        center.registerReceiver(filter, packages);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.skin")));
        // System broadcasts arrive through the main looper, so it is idled before the recorders
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        center.unregisterReceiver(packages);
        // Sent after unregisterReceiver, so the removal is not recorded and packages keeps its
        // single entry.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.skin")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, network.actions.size());
        assertEquals(1, packages.actions.size());
        assertEquals(Intent.ACTION_PACKAGE_ADDED + " package:com.example.skin", packages.actions.get(0));
    }
}
