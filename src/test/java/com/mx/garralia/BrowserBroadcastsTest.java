/*
 * Sends app-wide broadcasts to a launched MxBrowserActivity and checks what each leaves behind:
 * the active page's offline flag, the update dialogs, a new background tab, the tab count and the
 * main frame background. Every broadcast goes through send, which drains the main looper, so the
 * receivers have run before any assertion. The launch, idle, active and url helpers are shared
 * from MxBrowserActivityTest, so these tests start the activity the same way the others do.
 */
package com.mx.garralia;

import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.idle;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static com.mx.garralia.MxBrowserActivityTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.mx.garralia.appendix.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's broadcasts reach the browser activity and do what onReceiveAction says. */
@RunWith(RobolectricTestRunner.class)
public class BrowserBroadcastsTest {
	@Rule
	public final BackgroundTasks backgroundTasks = new BackgroundTasks();


	/**
	 * Broadcasts reach their receivers through the main looper, so the idle call is what makes the
	 * receiver run. Without it every assertion would still see the state from before the
	 * broadcast.
	 */
	private static void send(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		idle();
	}

	@Test
	public void connectivityMarksThePageOfflineAndOnline() {
		MxBrowserActivity a = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/")));
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		assertTrue(((MxBrowserClientView) active(a)).mOffline);
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		assertFalse(((MxBrowserClientView) active(a)).mOffline);
	}

	@Test
	public void versionUpdateShowsTheUpdateOrTheNoNewVersionDialog() {
		launch();
		send(new Intent("com.mx.garralia.VERSION_UPDATE").putExtra("has_new_version", true)
				.putExtra("changelog", "faster pages").putExtra("new_version_url", "http://download.example/b.apk"));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_title), shadowTitle(update));
		send(new Intent("com.mx.garralia.VERSION_UPDATE").putExtra("has_new_version", false));
		// The no-new-version answer is only checked to show a dialog other than the update one;
		// its title is not compared.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != update);
	}

	@Test
	public void openInBackgroundAndCommandsAndSkinChanges() {
		MxBrowserActivity a = launch();
		send(new Intent("com.mx.garralia.OPEN_BG_IN_NEW").putExtra("url", "http://bg.example/").putExtra("appid", "app"));
		// OPEN_BG_IN_NEW puts the page in tab 1 behind the launched tab. That makes the count 2
		// while the active index stays 0.
		assertEquals(2, a.getViewManager().getViewCount());
		assertEquals("http://bg.example/", url(a, 1));
		assertEquals(0, a.getViewManager().getActiveIndex());

		send(new Intent("com.mx.intent.broadcast.EXCUTE_COMMAND").putExtra("commandid", 32798));
		assertEquals(3, a.getViewManager().getViewCount());

		// The background is cleared first, so the non-null check proves that skin_broadcast set a
		// new drawable rather than finding the one set at launch.
		a.getMainFrame().setBackgroundDrawable(null);
		send(new Intent("skin_broadcast"));
		assertTrue(a.getMainFrame().getBackground() != null);
	}

	/**
	 * String.valueOf turns the shadow's CharSequence title into a String, and a null title into
	 * the text null, so it can be compared with the resource string.
	 */
	private static String shadowTitle(AlertDialog dialog) {
		return String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getTitle());
	}
}
