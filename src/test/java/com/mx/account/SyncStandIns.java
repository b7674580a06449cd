package com.mx.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mx.garralia.MxBrowser;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import standin.BookmarkSyncStandIn;
import standin.SignInStandIn;
import standin.StubServer;
import standin.TabSyncStandIn;

/** The sign-in, bookmark sync and tab sync stand-ins on one StubServer, used as the app's proxy. */
public final class SyncStandIns {
    public final StubServer server;
    public final SignInStandIn signIn = new SignInStandIn().addAccount("ann@mail.example", "password1");
    public final BookmarkSyncStandIn bookmarks = new BookmarkSyncStandIn();
    public final TabSyncStandIn tabs = new TabSyncStandIn();

    public SyncStandIns() throws IOException {
        server = StubServer.start().useAsProxy();
        signIn.registerOn(server);
        bookmarks.registerOn(server);
        tabs.registerOn(server);
    }

    /** Starts the app as its activities do and signs ann in as the account screen does. */
    public static void login() {
        ((MxBrowser) RuntimeEnvironment.getApplication()).init();
        AccountManager manager = AccountManager.getInstance();
        manager.setLoginPassword("ann@mail.example", "password1");
        assertTrue(manager.fetchAccount(manager.getAccountToken("ann@mail.example")));
    }

    /** Lets background work finish: runs the UI queue until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
