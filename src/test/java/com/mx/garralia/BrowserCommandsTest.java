/*
 * Drives MxBrowserActivity.handleCommand with numeric command ids on a page opened at PAGE. It
 * checks the preferences, AppPreferences flags, toasts, dialogs and started intents that each
 * command leaves behind. Commands that open a dialog are finished by ticking views in the latest
 * AlertDialog and clicking a button, then idling the main looper so the listeners have run. The
 * prefs, dialog, click and text helpers read the default SharedPreferences, the latest shadowed
 * AlertDialog and string resources. The one test that starts a StubServer as proxy stops it in
 * finally, whatever the outcome.
 */
package com.mx.garralia;

import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.idle;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static com.mx.garralia.MxBrowserActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.mx.garralia.appendix.R;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.preferences.AppPreferences;
import com.mx.garralia.widget.MultiDirectionSlidingDrawer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.StubServer;
import standin.UpdateStandIn;

/** The main menu's commands, run as the menu runs them (handleCommand with the item's command). */
@RunWith(RobolectricTestRunner.class)
public class BrowserCommandsTest {
	@Rule
	public final BackgroundTasks backgroundTasks = new BackgroundTasks();

	/**
	 * PAGE carries a query string, and the share test expects to find the whole URL, query
	 * included, in the shared text.
	 */
	private static final String PAGE = "http://page.example/a?x=1";

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static MxBrowserActivity page() {
		return launch(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)));
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Listeners may post their work instead of running it inside performClick, so the looper is
	 * drained after the click.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void keepScreenOnHoldsAWakeLockAndIsStored() {
		MxBrowserActivity a = page();
		// Running command 32840 twice must flip both the stored preference and the latest wake
		// lock. The second read uses true as its default, so the false result proves the key was
		// written and is not merely absent.
		a.handleCommand(32840, null);
		assertTrue(prefs().getBoolean("browser_default_wakelock", false));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		a.handleCommand(32840, null);
		assertFalse(prefs().getBoolean("browser_default_wakelock", true));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void theUserAgentChoiceIsStoredAndReachesThePage() {
		MxBrowserActivity a = page();
		String before = ((MxWebClientView) active(a)).getWebView().getSettings().getUserAgentString();
		a.handleCommand(32846, null);
		String[] values = a.getResources().getStringArray(R.array.pref_ua_values);
		// Picks the last entry of pref_ua_values, so the test does not depend on the array's
		// length. It only needs that last value to change the agent string.
		shadowOf(dialog()).clickOnItem(values.length - 1);
		idle();
		assertEquals(values[values.length - 1], prefs().getString("ua_type", null));
		assertFalse(before.equals(((MxWebClientView) active(a)).getWebView().getSettings().getUserAgentString()));
	}

	@Test
	public void inFullScreenTheTopDrawerCommandOpensAndClosesTheDrawer() {
		MxBrowserActivity a = page();
		// Command 32795 toggles full-screen mode, as feedbackAndFullScreen asserts, so the drawer
		// command 32796 is exercised while in that mode.
		a.handleCommand(32795, null);
		MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) a.findViewById(R.id.top_sliding_drawer);
		a.handleCommand(32796, null);
		assertTrue(drawer.isOpened());
		a.handleCommand(32796, null);
		assertFalse(drawer.isOpened());
	}

	@Test
	public void saveFlowModeNeedsTheGatewayShowsItsTipOnceAndLoadsThroughIt() {
		MxBrowserActivity a = page();
		// With no gate preference stored, the command only toasts the unavailable reminder.
		// Storing gate is what lets the second run show the tip dialog.
		a.handleCommand(32842, null);
		assertEquals(text(R.string.save_flow_mode_unavailable_reminder), ShadowToast.getTextOfLatestToast());
		prefs().edit().putString("gate", "http://gate.example/").commit();
		a.handleCommand(32842, null);
		AlertDialog tip = dialog();
		((CheckBox) tip.findViewById(R.id.not_tip)).setChecked(true);
		// Confirming with not_tip ticked is expected to enable the gateway and store
		// save_flow_mode_is_show_tipmsg as true.
		click(tip, DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppPreferences.getInstance().gatewayEnabled);
		assertTrue(prefs().getBoolean("save_flow_mode_is_show_tipmsg", false));
		// The page is reloaded through the shadowed WebView, so the last loaded URL is read there.
		// The assertion message prints that URL if the marker is missing.
		String loaded = shadowOf(((MxWebClientView) active(a)).getWebView()).getLastLoadedUrl();
		assertTrue(loaded, loaded.contains("_gate_=_mygate_"));
		// A third run, with the gateway already on, turns it off again and toasts gate_mode_www.
		a.handleCommand(32842, null);
		assertFalse(AppPreferences.getInstance().gatewayEnabled);
		assertEquals(text(R.string.gate_mode_www), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tracelessModeAndNoImagesToggleTheirPreferences() {
		MxBrowserActivity a = page();
		a.handleCommand(32843, null);
		assertTrue(prefs().getBoolean("traceless", false));
		assertTrue(AppPreferences.getInstance().tracelessEnabled);
		assertEquals(text(R.string.traceless_open), ShadowToast.getTextOfLatestToast());
		// load_images is read with true as its default, so the false result proves command 32839
		// stored false.
		a.handleCommand(32839, null);
		assertFalse(prefs().getBoolean("load_images", true));
		assertEquals(text(R.string.not_load_image), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nightModeDimsTheScreenWithItsBrightnessDialog() {
		MxBrowserActivity a = page();
		a.handleCommand(32818, null);
		assertTrue(AppPreferences.getInstance().nightMode);
		assertTrue(prefs().getBoolean("new_night_mode", false));
		AlertDialog brightness = dialog();
		assertTrue(brightness.isShowing());
		((android.widget.SeekBar) brightness.findViewById(R.id.seekbar)).setProgress(30);
		click(brightness, DialogInterface.BUTTON_POSITIVE);
		assertEquals(30, AppPreferences.getInstance().brightness);
		assertEquals(0.3f, a.getWindow().getAttributes().screenBrightness, 0.01f);
		a.handleCommand(32818, null);
		assertFalse(AppPreferences.getInstance().nightMode);
	}

	@Test
	public void quickScrollStoresItsOptionsAndTheVolumeKeysScroll() {
		MxBrowserActivity a = page();
		a.handleCommand(32847, null);
		AlertDialog options = dialog();
		((CheckBox) options.findViewById(R.id.updownbtn)).setChecked(true);
		((CheckBox) options.findViewById(R.id.updownvolume)).setChecked(true);
		click(options, DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs().getBoolean("page_up_down", false));
		assertTrue(prefs().getBoolean("page_up_down_volume", false));
		// With page_up_down_volume on, the activity must consume volume-down, so dispatchKeyEvent
		// returns true.
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
	}

	@Test
	public void screenRotationFollowsTheChoice() {
		MxBrowserActivity a = page();
		a.handleCommand(32841, null);
		String[] values = a.getResources().getStringArray(R.array.browser_screen_orientation_values);
		String[] names = a.getResources().getStringArray(R.array.browser_screen_orientation_choices);
		// The row is found by its English label, so the choices array must contain Landscape
		// exactly. The value at the same index in the values array is what gets stored.
		int landscape = java.util.Arrays.asList(names).indexOf("Landscape");
		shadowOf(dialog()).clickOnItem(landscape);
		idle();
		assertEquals(values[landscape], prefs().getString("browser_screen_orientation_type", null));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
	}

	@Test
	public void shareSendsThePageAndRefusesMxPages() {
		MxBrowserActivity a = page();
		a.handleCommand(32844, null);
		// Share starts a chooser. Its EXTRA_INTENT holds the actual ACTION_SEND intent, whose text
		// carries the page URL.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(PAGE));
		a.onUrlSubmitted("mx://his", false);
		a.handleCommand(32844, null);
		assertEquals(text(R.string.no_share_page_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void upgradeChecksTheUpdateServerAndOffersTheNewerVersionForDownload() throws Exception {
		StubServer server = StubServer.start().useAsProxy();
		try {
			UpdateStandIn update = new UpdateStandIn().registerOn(server);
			MxBrowserActivity a = page();
			// the start's own silent check has stored the server's answer before a newer version is offered
			waitFor(() -> prefs().contains("new_version"));
			// offer raises the version to versionCode + 1 only after the start-up answer is
			// stored, so the manual check run by command 32778 is the one that finds the newer
			// version.
			update.offer(AppConfig.versionCode + 1, "faster", new byte[] {1, 2, 3});
			AlertDialog before = dialog();
			a.handleCommand(32778, null);
			assertEquals(text(R.string.browser_update_tip), ShadowToast.getTextOfLatestToast());
			// Polls up to 100 times at 50 ms, about 5 s, for a dialog other than the one seen
			// before the command. Each pass idles so the result of the background check can reach
			// the UI.
			for (int i = 0; i < 100 && dialog() == before; i++) {
				Thread.sleep(50);
				idle();
			}
			click(dialog(), DialogInterface.BUTTON_POSITIVE);
			assertEquals(text(R.string.start_download_tip), ShadowToast.getTextOfLatestToast());
			android.database.Cursor rows = a.getContentResolver().query(com.mx.garralia.download.DownloadContract.CONTENT_URI,
					new String[] {"uri"}, null, null, null);
			assertTrue(rows.moveToFirst());
			// The download row's URI must end in browser_ followed by versionCode + 1 and .apk.
			// For example, versionCode 10 gives /browser_11.apk.
			assertTrue(rows.getString(0), rows.getString(0).endsWith("/browser_" + (AppConfig.versionCode + 1) + ".apk"));
			rows.close();
		} finally {
			// Stopped in finally, so a failing assertion does not leave the server running.
			server.stop();
		}
	}

	@Test
	public void feedbackAndFullScreen() {
		MxBrowserActivity a = page();
		a.handleCommand(32820, null);
		// Feedback opens in a new tab, which is why the tab count also becomes 2.
		assertEquals(AppConfig.getFeedbackUrl(), active(a).getUrl());
		assertEquals(2, a.getViewManager().getViewCount());
		a.handleCommand(32795, null);
		assertTrue(a.isFullScreenMode());
		a.handleCommand(32795, null);
		assertFalse(a.isFullScreenMode());
	}

	@Test
	public void prereadTurnsOnThroughItsDialogAndOffFromTheSameMenuItem() {
		MxBrowserActivity a = page();
		// The menu is shown first so that getMxMenu holds built items for menuItem to search.
		// Going through onMxMenuItemClick covers the menu's own on/off handling of item 32849.
		a.showMenu();
		a.onMxMenuItemClick(menuItem(a, 32849), null);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppPreferences.getInstance().prereadEnabled);
		a.showMenu();
		a.onMxMenuItemClick(menuItem(a, 32849), null);
		// Turning prereading off shows no dialog, so only the looper is drained before the flag
		// and the toast are checked.
		idle();
		assertFalse(AppPreferences.getInstance().prereadEnabled);
		assertEquals(text(R.string.menu_preread_off_mode_toast), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Scans the MenuPopup items by id. If no item matches it throws AssertionError, so a missing
	 * entry fails with its id rather than with a null.
	 */
	private static com.mx.braretro.MxMenuItem menuItem(MxBrowserActivity a, int id) {
		for (com.mx.braretro.MxMenuItem item : ((com.mx.braretro.MenuPopup) a.getMxMenu()).items) {
			if (item.getId() == id) {
				return item;
			}
		}
		throw new AssertionError("no menu item " + id);
	}

	@Test
	public void exitAsksThenClearsHistoryRemembersTheAnswerAndFinishes() {
		MxBrowserActivity a = page();
		a.handleCommand(32783, null);
		AlertDialog exit = dialog();
		// Both checkboxes are reached through the first CheckBox found and its parent. The test
		// therefore relies on the two boxes being children 0 and 1 of the same group.
		android.view.ViewGroup boxes = (android.view.ViewGroup) ((CheckBox) findCheckBox(exit)).getParent();
		((CheckBox) boxes.getChildAt(0)).setChecked(true);
		((CheckBox) boxes.getChildAt(1)).setChecked(true);
		click(exit, DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertTrue(prefs().getBoolean("exit_not_prompt", false));
		// After confirming with both boxes ticked, the history table of the user database must be
		// empty.
		android.database.Cursor history = BrowserDatabase.getInstance().getUserDatabase().query("history", null, null, null, null, null, null);
		assertEquals(0, history.getCount());
		history.close();
		// The exit path may record a killed process in ShadowProcess. Clearing the record keeps it
		// from reaching other tests.
		ShadowProcess.clearKilledProcesses();
	}

	private static CheckBox findCheckBox(AlertDialog dialog) {
		return (CheckBox) findFirst(dialog.getWindow().getDecorView(), CheckBox.class);
	}

	/**
	 * Depth-first, pre-order search: a view is tested before its children, and the first match in
	 * child order wins. It returns null when nothing in the tree matches.
	 */
	private static android.view.View findFirst(android.view.View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View found = findFirst(((android.view.ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
