/*
 * Drives AccountActivity from the browser: opening it, logging in and out, registering, SNS login
 * through a browser tab, and SD card export and import. SyncStandIns answers the account requests
 * and supplies the login, confirm, follow and deliver helpers. Login state is checked three ways:
 * the latest toast, the login flag in the default shared preferences, and the user database's file
 * name. That name is mxbrowser_default.db when logged out and carries the account's userId when
 * logged in. The browser is launched and idled through MxBrowserActivityTest's helpers.
 */
package com.mx.garralia.account;

import static com.mx.account.SyncStandIns.confirm;
import static com.mx.account.SyncStandIns.deliver;
import static com.mx.account.SyncStandIns.follow;
import static com.mx.account.SyncStandIns.login;
import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.idle;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static com.mx.garralia.MxBrowserActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.account.AccountManager;
import com.mx.account.SyncStandIns;
import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.appendix.R;
import com.mx.garralia.multiplesdk.MxWebClientView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();

    @Rule
    public final SyncStandIns standIns = new SyncStandIns();

    /** The account screen from the browser's main menu item. */
    private static AccountActivity open() {
        MxBrowserActivity browser = launch();
        // Sends the command id of the account menu item, then takes the AccountActivity that the
        // browser started in response.
        browser.handleCommand(32812, null);
        return follow(browser, AccountActivity.class);
    }

    /**
     * Sets the field's text directly. Text watchers on the field still fire, and the password
     * recall checked below relies on that.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Path of the database currently open as the user database. Its file name shows which account
     * it belongs to.
     */
    private static String userDb() {
        return BrowserDatabase.getInstance().getUserDatabase().getPath();
    }

    @Test
    public void theMenuItemAndMxLoginOpenTheLoginViewWhenLoggedOut() {
        MxBrowserActivity browser = launch();
        // The login mx URL also starts the account screen. Both ways must show the login form, and
        // no user name, while logged out.
        browser.onUrlSubmitted("mx://login", false);
        for (AccountActivity a : new AccountActivity[] {open(), follow(browser, AccountActivity.class)}) {
            assertNotNull(a.findViewById(R.id.account_login_username_edit));
            assertNull(a.findViewById(R.id.account_user_name));
        }
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPasswordThenShowsUserInfoStoresStateAndSwitchesDatabase() throws Exception {
        AccountActivity a = open();
        // Each refused attempt is told apart by its toast: no user name and password, then no
        // password, then a wrong password.
        login(a, "", "");
        assertEquals(a.getString(R.string.account_no_username_no_pwd), ShadowToast.getTextOfLatestToast());
        login(a, "ann@mail.example", "");
        assertEquals(a.getString(R.string.account_no_pwd), ShadowToast.getTextOfLatestToast());
        login(a, "ann@mail.example", "wrong");
        assertEquals(a.getString(R.string.account_login_failed), ShadowToast.getTextOfLatestToast());
        // A failed login leaves the default database in use.
        assertTrue(userDb().endsWith("mxbrowser_default.db"));
        login(a, "ann@mail.example", "password1");
        assertEquals("ann@mail.example", ((TextView) a.findViewById(R.id.account_user_name)).getText().toString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("login", false));
        // After a successful login the user database switches to a file named for the account's
        // userId.
        assertTrue(userDb().endsWith("mxbrowser_" + AccountManager.getAccount().userId + ".db"));
    }

    @Test
    public void logoutAfterConfirmingKeepsOrForgetsThePasswordAndGoesBackToDefaultDatabase() throws Exception {
        AccountActivity a = open();
        login(a, "ann@mail.example", "password1");
        a.findViewById(R.id.account_logout_btn).performClick();
        // false keeps the saved password. The second logout below passes true, and the password is
        // then gone.
        confirm(false);
        assertNotNull(a.findViewById(R.id.account_login_username_edit));
        assertTrue(userDb().endsWith("mxbrowser_default.db"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("login", true));

        // the kept password comes back when its user name is typed
        type(a, R.id.account_login_username_edit, "ann@mail.example");
        assertEquals("password1", ((EditText) a.findViewById(R.id.account_login_password_edit)).getText().toString());
        // A name with no saved password clears the password field.
        type(a, R.id.account_login_username_edit, "bob@mail.example");
        assertEquals("", ((EditText) a.findViewById(R.id.account_login_password_edit)).getText().toString());

        login(a, "ann@mail.example", "password1");
        a.findViewById(R.id.account_logout_btn).performClick();
        confirm(true);
        assertNull(AccountManager.getInstance().getSavedPassword("ann@mail.example"));
    }

    @Test
    public void registerReturnsTheAccountToTheAccountScreenWhichLogsIn() throws Exception {
        AccountActivity a = open();
        a.findViewById(R.id.account_register_entry_btn).performClick();
        // The register screen is started for a result, and the same request intent is used to hand
        // that result back.
        Intent request = shadowOf(a).getNextStartedActivity();
        AccountRegisterActivity r = Robolectric.buildActivity(AccountRegisterActivity.class, request).setup().get();
        type(r, R.id.account_register_username_edit, "not-an-address");
        type(r, R.id.account_register_password_edit, "password2");
        r.findViewById(R.id.account_register_btn).performClick();
        // A user name that is not an e-mail address is refused with a toast.
        assertEquals(r.getString(R.string.account_no_email_username), ShadowToast.getTextOfLatestToast());
        type(r, R.id.account_register_username_edit, "new@mail.example");
        r.findViewById(R.id.account_register_btn).performClick();
        // Registration completes in the background, so the test waits for the screen to finish.
        // The result code and intent are then passed to the account screen unchanged.
        waitFor(r::isFinishing);
        assertEquals(101, shadowOf(r).getResultCode());
        shadowOf(a).receiveResult(request, 101, shadowOf(r).getResultIntent());
        // The account screen logs in with the returned account and switches to the user info view.
        waitFor(() -> a.findViewById(R.id.account_user_name) != null);
        assertEquals("new@mail.example", AccountManager.getAccount().userName);
    }

    @Test
    public void snsLoginRunsInABrowserTabWhoseCallbackPageSignsInAndClosesIt() throws Exception {
        AccountActivity a = open();
        a.findViewById(R.id.account_sns_first_btn).performClick();
        Intent tab = shadowOf(a).getNextStartedActivity();
        MxBrowserActivity browser = launch();
        // Delivers the started intent to a browser, which opens it as a second tab.
        deliver(browser, tab);
        assertEquals(2, browser.getViewManager().getViewCount());
        assertEquals("https://sns.global.example/v1/request_token?command=FacebookRequestToken", active(browser).getUrl());

        // the SNS page ends on an mx://account URL (asked here over plain HTTP through the proxy)
        HttpURLConnection page = (HttpURLConnection) new URL(tab.getDataString().replace("https:", "http:")).openConnection();
        // Redirects are not followed, so the Location header, which holds the callback URL, can be
        // read.
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        WebView web = ((MxWebClientView) active(browser)).getWebView();
        // Passing that URL to the tab's WebViewClient as a page start makes the browser sign in,
        // close the tab and start the account screen.
        shadowOf(web).getWebViewClient().onPageStarted(web, callback, null);
        assertEquals(1, browser.getViewManager().getViewCount());
        AccountActivity back = follow(browser, AccountActivity.class);
        waitFor(() -> back.findViewById(R.id.account_user_name) != null);
        // The user name is built from the token command that the SNS page was asked with.
        assertEquals("sns_FacebookRequestToken", AccountManager.getAccount().userName);
    }

    @Test
    public void exportAndImportTheAccountDataOnTheSdCard() throws Exception {
        AccountActivity a = open();
        login(a, "ann@mail.example", "password1");
        // With the SD card removed, export is refused with the write error toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        sdcard(a, 0);
        assertEquals(a.getString(R.string.sdcard_write_error), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentValues row = new ContentValues();
        row.put("title", "Kept");
        row.put("url", "http://kept.example/");
        // A bookmark row gives the export something to carry. Deleting it before the import shows
        // that the import restores it.
        BrowserDatabase.getInstance().getUserDatabase().insert("bookmark", null, row);
        sdcard(a, 0);
        BrowserDatabase.getInstance().getUserDatabase().delete("bookmark", null, null);
        sdcard(a, 1);
        // Exactly one matching row means the import brought the bookmark back into the emptied
        // table.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(
                BrowserDatabase.getInstance().getUserDatabase(), "bookmark", "title = 'Kept'"));
    }

    /** The user info view's SD card button, then export (0) or import (1). */
    private static void sdcard(AccountActivity a, int item) {
        // Opens the SD card dialog and picks the item. It then idles so the export or import has
        // run before the caller checks.
        a.findViewById(R.id.account_sdcard_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }
}
