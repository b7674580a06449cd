/*
 * Drives the car state through HeadUnit's static calls. It checks the browser activity's requested
 * orientation, the pausing and resuming of the page, and the car alert shown in place of share and
 * rotation. HeadUnit's state is static, so the @After method parks, stops driving and leaves app
 * mode, which resets it for the next test.
 */
package com.mx.garralia;

import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.mx.garralia.appendix.R;
import com.mx.garralia.multiplesdk.MxWebClientView;

import jp.selvedex.HeadUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Car mode as the head unit reports it, seen in the browser activity. */
@RunWith(RobolectricTestRunner.class)
public class CarModeBrowserTest {
	@Rule
	public final BackgroundTasks backgroundTasks = new BackgroundTasks();


	@After
	public void leaveCarMode() {
		HeadUnit.park(true);
		HeadUnit.stopDriving(true);
		HeadUnit.stopAppMode();
	}

	private static String alert() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void carAppModeLocksLandscapeAndEndsInAutoNotThePreference() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("browser_screen_orientation_type", "portrait").commit();
		MxBrowserActivity a = launch();
		HeadUnit.startAppMode();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		HeadUnit.stopAppMode();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, a.getRequestedOrientation());
	}

	@Test
	public void drivingPausesThePageAndStoppingResumesIt() {
		MxBrowserActivity a = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://video.example/")));
		WebView page = ((MxWebClientView) active(a)).getWebView();
		HeadUnit.startAppMode();
		// park(false) followed by stopDriving(false) puts the unit into driving, which must pause
		// the active WebView.
		HeadUnit.park(false);
		HeadUnit.stopDriving(false);
		assertTrue(shadowOf(page).wasOnPauseCalled());
		// The shadow's onResumeCalled flag is cleared, so the next check proves that stopping
		// driving resumed the page. Otherwise the resume from the launch could pass it.
		ReflectionHelpers.setField(shadowOf(page), "onResumeCalled", false);
		HeadUnit.stopDriving(true);
		assertTrue(shadowOf(page).wasOnResumeCalled());
	}

	@Test
	public void shareAndRotationShowTheCarAlertInsteadOfActing() {
		MxBrowserActivity a = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/")));
		HeadUnit.startAppMode();
		a.handleCommand(32844, null);
		assertEquals(a.getString(R.string.car_mode_alert), alert());
		// No activity may be started: in car mode, share acts only through the alert.
		assertNull(shadowOf(a).getNextStartedActivity());
		// Resetting makes the second check read the dialog shown by the rotation command, not the
		// one left by share.
		ShadowAlertDialog.reset();
		a.handleCommand(32841, null);
		assertEquals(a.getString(R.string.car_mode_alert), alert());
	}
}
