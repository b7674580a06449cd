package com.mx.garralia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.account.AccountManager;
import com.mx.account.SyncStandIns;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.appendix.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
    private final SyncStandIns standIns = new SyncStandIns();

    public AccountActivityTest() throws Exception {
    }

    @After
    public void stop() {
        standIns.server.stop();
    }

    private static AccountActivity open(Intent intent) {
        return Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String userDb() {
        return BrowserDatabase.getInstance().getUserDatabase().getPath();
    }

    private static void login(AccountActivity a, String user, String password) throws Exception {
        type(a, R.id.account_login_username_edit, user);
        type(a, R.id.account_login_password_edit, password);
        a.findViewById(R.id.account_login_btn).performClick();
        SyncStandIns.waitFor(() -> ShadowToast.shownToastCount() > 0 || a.findViewById(R.id.account_user_name) != null);
    }

    @Test
    public void loggedOutShowsTheLoginView() {
        AccountActivity a = open(new Intent());
        assertNotNull(a.findViewById(R.id.account_login_username_edit));
        assertNull(a.findViewById(R.id.account_user_name));
    }

    @Test
    public void loginShowsUserInfoStoresStateAndSwitchesDatabase() throws Exception {
        AccountActivity a = open(new Intent());
        assertTrue(userDb().endsWith("mxbrowser_default.db"));
        login(a, "ann@mail.example", "password1");
        assertEquals("ann@mail.example", ((TextView) a.findViewById(R.id.account_user_name)).getText().toString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("login", false));
        assertTrue(userDb().endsWith("mxbrowser_" + AccountManager.getAccount().userId + ".db"));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsShowTheirErrors() throws Exception {
        AccountActivity a = open(new Intent());
        login(a, "ann@mail.example", "wrong");
        assertEquals(a.getString(R.string.account_login_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(AccountManager.getInstance().isGuest());
        login(a, "ann@mail.example", "");
        assertEquals(a.getString(R.string.account_no_pwd), ShadowToast.getTextOfLatestToast());
        login(a, "", "");
        assertEquals(a.getString(R.string.account_no_username_no_pwd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAfterConfirmingKeepsOrForgetsThePasswordAndGoesBackToDefaultDatabase() throws Exception {
        AccountActivity a = open(new Intent());
        login(a, "ann@mail.example", "password1");
        a.findViewById(R.id.account_logout_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.findViewById(R.id.account_login_username_edit));
        assertTrue(userDb().endsWith("mxbrowser_default.db"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("login", true));

        // the kept password comes back when its user name is typed
        type(a, R.id.account_login_username_edit, "ann@mail.example");
        assertEquals("password1", ((EditText) a.findViewById(R.id.account_login_password_edit)).getText().toString());
        type(a, R.id.account_login_username_edit, "bob@mail.example");
        assertEquals("", ((EditText) a.findViewById(R.id.account_login_password_edit)).getText().toString());

        login(a, "ann@mail.example", "password1");
        a.findViewById(R.id.account_logout_btn).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.CheckBox) shadowOf(dialog).getView()).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AccountManager.getInstance().getSavedPassword("ann@mail.example"));
    }

    @Test
    public void registerReturnsTheAccountToTheAccountScreenWhichLogsIn() throws Exception {
        AccountActivity a = open(new Intent());
        a.findViewById(R.id.account_register_entry_btn).performClick();
        Intent request = shadowOf(a).getNextStartedActivity();
        AccountRegisterActivity r = Robolectric.buildActivity(AccountRegisterActivity.class, request).setup().get();
        type(r, R.id.account_register_username_edit, "not-an-address");
        type(r, R.id.account_register_password_edit, "password2");
        r.findViewById(R.id.account_register_btn).performClick();
        assertEquals(r.getString(R.string.account_no_email_username), ShadowToast.getTextOfLatestToast());
        type(r, R.id.account_register_username_edit, "new@mail.example");
        r.findViewById(R.id.account_register_btn).performClick();
        SyncStandIns.waitFor(r::isFinishing);
        assertEquals(101, shadowOf(r).getResultCode());
        shadowOf(a).receiveResult(request, 101, shadowOf(r).getResultIntent());
        SyncStandIns.waitFor(() -> a.findViewById(R.id.account_user_name) != null);
        assertEquals("new@mail.example", AccountManager.getAccount().userName);
    }

    @Test
    public void loginWaitedForByTabSyncReturnsItsResult() throws Exception {
        AccountActivity a = open(new Intent().putExtra("callback", "mx://tab"));
        login(a, "ann@mail.example", "password1");
        assertEquals(19, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void snsLoginOpensTheFlowInATabAndItsCallbackSignsIn() throws Exception {
        AccountActivity a = open(new Intent());
        a.findViewById(R.id.account_sns_first_btn).performClick();
        Intent tab = shadowOf(a).getNextStartedActivity();
        assertEquals("com.mx.garralia.OPEN_IN_NEW", tab.getAction());
        assertEquals("https://sns.global.example/v1/request_token?command=FacebookRequestToken", tab.getDataString());

        // the SNS page ends on an mx://account URL (asked here over plain HTTP through the proxy)
        HttpURLConnection page = (HttpURLConnection) new URL(tab.getDataString().replace("https:", "http:")).openConnection();
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        assertTrue(callback.startsWith("mx://account"));
        AccountActivity back = open(new Intent().putExtra("sns_callback", callback));
        SyncStandIns.waitFor(() -> back.findViewById(R.id.account_user_name) != null);
        assertEquals("sns_FacebookRequestToken", AccountManager.getAccount().userName);
    }

    @Test
    public void exportAndImportTheAccountDataOnTheSdCard() throws Exception {
        AccountActivity a = open(new Intent());
        login(a, "ann@mail.example", "password1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        new SdcardChoiceListener(a).onClick(new AlertDialog.Builder(a).create(), 0);
        assertEquals(a.getString(R.string.sdcard_write_error), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentValues row = new ContentValues();
        row.put("title", "Kept");
        row.put("url", "http://kept.example/");
        BrowserDatabase.getInstance().getUserDatabase().insert("bookmark", null, row);
        a.findViewById(R.id.account_sdcard_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        BrowserDatabase.getInstance().getUserDatabase().delete("bookmark", null, null);
        new SdcardChoiceListener(a).onClick(new AlertDialog.Builder(a).create(), 1);
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(
                BrowserDatabase.getInstance().getUserDatabase(), "bookmark", "title = 'Kept'"));
    }
}
