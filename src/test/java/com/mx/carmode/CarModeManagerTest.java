/*
 * Drives car-mode state through static HeadUnit calls and checks the browser and account screens.
 * The no-parking dialog appears on resume only when car app mode is on and the car is not parked.
 * The account sync button shows the car alert in car app mode. The After method resets HeadUnit so
 * later tests start out of car mode.
 */
package com.mx.carmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.MxBrowserActivityTest;
import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.appendix.R;

import jp.selvedex.HeadUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Car mode rules beside the browser's own (CarModeBrowserTest): the parking dialog's conditions, the account's sync. */
@RunWith(RobolectricTestRunner.class)
public class CarModeManagerTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();

    /** The browser on a web page (the home view's quick-dial work would outlive a short test). */
    private static Intent page() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/"));
    }

    @After
    public void leaveCarMode() {
        // HeadUnit is used only through static calls, so without these resets its state would
        // carry into the next test.
        HeadUnit.park(true);
        HeadUnit.stopDriving(true);
        HeadUnit.stopAppMode();
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the message of the latest dialog shown; null means none has appeared.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void theParkingDialogShowsOnResumeOnlyInCarAppModeWhileNotParked() {
        ActivityController<MxBrowserActivity> browser = Robolectric.buildActivity(MxBrowserActivity.class, page()).setup();
        HeadUnit.park(false);
        // The dialog is decided on resume, so each case pauses and resumes the activity.
        browser.pause().resume();
        assertNull(alert());
        HeadUnit.startAppMode();
        HeadUnit.park(true);
        browser.pause().resume();
        // Parked, so no dialog appears even in car app mode.
        assertNull(alert());
        HeadUnit.park(false);
        browser.pause().resume();
        assertEquals(browser.get().getString(R.string.car_no_parking), alert());
    }

    @Test
    public void theAccountsSyncShowsTheCarAlertInsteadOfTheLoginInCarAppMode() {
        RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).edit()
                .putString("user_id", "u1").putString("user_name", "ann@mail.example").commit();
        MxBrowserActivityTest.launch(page());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Car app mode starts only after the account screen is set up, so only the sync click sees
        // it.
        HeadUnit.startAppMode();
        account.findViewById(R.id.account_sync_btn).performClick();
        assertEquals(account.getString(R.string.car_mode_alert), alert());
    }
}
