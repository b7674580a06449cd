/*
 * JUnit rule that starts a stub server before each test, makes it the app's proxy and registers
 * sign-in, bookmark sync and tab sync handlers on it, then stops it after the test. Its static
 * helpers drive the app as a user would. They log in directly or through the login screen, follow
 * a started activity, deliver new intents, confirm dialogs, pick popup items and long-press list
 * rows. Most helpers end by idling the main looper, so the effects of a click are in place for the
 * next assertion.
 */
package com.mx.account;

import static com.mx.garralia.MxBrowserActivityTest.idle;
import static com.mx.garralia.MxBrowserActivityTest.popupItems;
import static com.mx.garralia.MxBrowserActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mx.garralia.MxBrowser;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.appendix.R;

import java.io.IOException;
import java.time.Duration;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BookmarkSyncStandIn;
import standin.SignInStandIn;
import standin.StubServer;
import standin.TabSyncStandIn;

/**
 * A test's rule: the sign-in, bookmark sync and tab sync stand-ins on one StubServer, used as the
 * app's proxy; and the steps of a user that the sync and download tests share.
 */
public final class SyncStandIns extends ExternalResource {
    /**
     * Assigned in before and stopped in after, so it is only usable while a test runs.
     */
    public StubServer server;
    public final BookmarkSyncStandIn bookmarks = new BookmarkSyncStandIn();

    @Override
    protected void before() throws IOException {
        server = StubServer.start().useAsProxy();
        // The account added here is the one both login helpers use.
        new SignInStandIn().addAccount("ann@mail.example", "password1").registerOn(server);
        bookmarks.registerOn(server);
        new TabSyncStandIn().registerOn(server);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Starts the app as its activities do and signs ann in as the account screen does. */
    public static void login() {
        ((MxBrowser) RuntimeEnvironment.getApplication()).init();
        AccountManager manager = AccountManager.getInstance();
        manager.setLoginPassword("ann@mail.example", "password1");
        assertTrue(manager.fetchAccount(manager.getAccountToken("ann@mail.example")));
    }

    /** Types the user and password into the account screen's login view and logs in. */
    public static void login(Activity a, String user, String password) throws Exception {
        // Clears recorded toasts so that one from an earlier step cannot end the wait below too
        // early.
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.account_login_username_edit)).setText(user);
        ((EditText) a.findViewById(R.id.account_login_password_edit)).setText(password);
        a.findViewById(R.id.account_login_btn).performClick();
        // Returns on either outcome: any toast shown, or the view with account_user_name
        // appearing.
        waitFor(() -> ShadowToast.shownToastCount() > 0 || a.findViewById(R.id.account_user_name) != null);
    }

    /** Builds the activity that from started last, as the system does. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity takes the next recorded started intent and removes it from the
        // shadow's list. If nothing was started it is null, and getComponent then fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and becoming visible, using the
        // same intent the app sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the running browser an intent meant for it, as the system does. */
    public static void deliver(MxBrowserActivity browser, Intent intent) {
        // callActivityOnNewIntent calls onNewIntent on the running activity instead of creating a
        // new one; idle then runs what that posted.
        new Instrumentation().callActivityOnNewIntent(browser, intent);
        idle();
    }

    /** OK on the latest dialog, with its check box (logout: forget the password; delete: the files too) as asked. */
    public static void confirm(boolean checked) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) shadowOf(dialog).getView()).setChecked(checked);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Clicks the item of this id in the popup menu shown last. */
    public static void popupItem(int id) {
        // The item must be inside the view popupItems returns, or findViewById gives null.
        popupItems().findViewById(id).performClick();
        idle();
    }

    /** Holds a finger on the list's row until its menu shows. */
    public static void longPress(AbsListView list, int position) {
        // Idling first lets the list lay out its rows so that getChildAt finds them.
        idle();
        // getChildAt counts only visible rows, so position 5 with row 3 first on screen is child
        // 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        long now = SystemClock.uptimeMillis();
        // Sends a single down event 10 px right of and 5 px below the row's top-left corner. No up
        // event follows, so the finger stays down.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 5, 0));
        // Advancing the main looper's clock 200 ms past the long-press timeout lets the list's
        // pending long-press callback run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
    }
}
