/*
 * Launches MxBrowserActivity under Robolectric with various intents and checks the first screen,
 * session restore, intent routing, special URLs, tab handling, the back key, the tablet offer and
 * the search key. Its public static helpers are imported by the other browser tests, so changing
 * how they launch, idle or read tabs changes those tests too. Helpers that act on the activity end
 * by draining the main looper, because the activity posts much of its work instead of running it
 * inline.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.clientviews.MxHistoryClientView;
import com.mx.garralia.download.DownloadContract;
import com.mx.garralia.navigation.MxHomeView;
import com.mx.garralia.preferences.BrowserPreferencesPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, the intents, the special URLs, the tabs and the keys of the browser activity. */
@RunWith(RobolectricTestRunner.class)
public class MxBrowserActivityTest {
	@Rule
	public final BackgroundTasks backgroundTasks = new BackgroundTasks();


	public static MxBrowserActivity launch(Intent intent) {
		// setClassName makes the intent explicit, so its action need not resolve to anything.
		// setup runs create, start, resume and visible, and idle then runs whatever those calls
		// posted.
		intent.setClassName(RuntimeEnvironment.getApplication(), MxBrowserActivity.class.getName());
		MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	public static MxBrowserActivity launch() {
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static ViewHost active(MxBrowserActivity a) {
		// The result is cast to ViewHost, so callers get a ClassCastException if the active view
		// is some other type.
		return (ViewHost) a.getViewManager().getActiveView();
	}

	public static String url(MxBrowserActivity a, int tab) {
		// Reads the tab by index through its holder, so this works for background tabs as well as
		// the active one.
		return ((ViewHost) a.getViewManager().getViewHolder(tab).getView()).getUrl();
	}

	public static Intent started(MxBrowserActivity a) {
		// Each call takes the next started intent off the shadow's queue. Consecutive calls
		// therefore read successive starts and return null once none is left.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Hands the intent the browser started for itself back to it, as the system does (singleTask). */
	public static void deliver(MxBrowserActivity a) {
		a.onNewIntent(started(a));
		idle();
	}

	/** The cell of tab i in the tab strip (child 0 its title, child 1 its close button). */
	public static android.view.ViewGroup tab(MxBrowserActivity a, int i) {
		// Reaches the row of cells through child 0 of tabPanel and then child 0 of that. The casts
		// assume exactly this nesting.
		return (android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) a.tabPanel.getChildAt(0)).getChildAt(0)).getChildAt(i);
	}

	/** The rows of the popup menu shown last (context menus, address bar menus). */
	public static android.view.ViewGroup popupItems() {
		return (android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Lets background work finish: runs the UI queue until the condition holds (10 s at most). */
	public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Checks up to 200 times, 50 ms apart, about 10 s in all. The final assert fails the test
		// if the condition never held.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.call());
	}

	@Test
	public void theLauncherShowsTheChromeAndTheHomeViewInTheFirstTab() {
		MxBrowserActivity a = launch();
		assertEquals(1, a.getViewManager().getViewCount());
		assertTrue(active(a) instanceof MxHomeView);
		assertEquals(1, a.tabPanel.getCount());
		assertNotNull(a.addressPanel.getParent());
		assertEquals(a.topPanel, a.getTopContentView().getChildAt(0));
		assertEquals(a.bottomToolBar, a.getBottomContentView().getChildAt(0));
		assertEquals(View.VISIBLE, a.bottomToolBar.getVisibility());
	}

	@Test
	public void aStartAfterACrashReopensTheLastSessionThroughHistory() {
		((MxBrowser) RuntimeEnvironment.getApplication()).init();
		ContentValues row = new ContentValues();
		row.put("title", "Open tab");
		row.put("url", "http://open.example/");
		row.put("visits", 1);
		row.put("last_visit", System.currentTimeMillis());
		row.put("status", 1);
		BrowserDatabase.getInstance().getUserDatabase().insert("history", null, row);
		MxBrowserActivity a = launch();
		assertTrue(active(a) instanceof MxHistoryClientView);
		assertEquals("mx://his", active(a).getUrl());
	}

	@Test
	public void intentsOpenTheirUrlWhereTheCodeSays() {
		MxBrowserActivity a = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://view.example/")));
		assertEquals("http://view.example/", active(a).getUrl());
		// START_BROWSER gives the page the app id com.mx.garralia.local.
		a = launch(new Intent("com.mx.garralia.START_BROWSER", Uri.parse("http://start.example/")));
		assertEquals("com.mx.garralia.local", active(a).getAppId());
		a = launch(new Intent("com.mx.garralia.OPEN_URL").putExtra("url", "http://wap.example/?a=1").putExtra("mode", "wap"));
		// With mode wap, _gate_=_mygate_ is appended. It is joined with & because the URL already
		// holds a query.
		assertEquals("http://wap.example/?a=1&_gate_=_mygate_", active(a).getUrl());
		a = launch(new Intent("com.mx.garralia.SEARCH").putExtra("keywords", "red fox"));
		assertEquals(SkinManager.getInstance().toSearchUrl("red fox"), active(a).getUrl());

		// onNewIntent is called directly, the way a running singleTask activity receives an
		// intent, so these steps act on the tabs of the instance already open.
		a.onNewIntent(new Intent("com.mx.garralia.OPEN_IN_NEW", Uri.parse("http://new.example/")));
		assertEquals(2, a.getViewManager().getViewCount());
		assertEquals("http://new.example/", active(a).getUrl());
		a.onNewIntent(new Intent("com.mx.garralia.OPEN_CURRENT", Uri.parse("http://current.example/")).putExtra("appid", "app"));
		assertEquals(2, a.getViewManager().getViewCount());
		assertEquals("http://current.example/", active(a).getUrl());
		// OPEN_BG_IN_NEW adds tab 2 but leaves current.example active.
		a.onNewIntent(new Intent("com.mx.garralia.OPEN_BG_IN_NEW", Uri.parse("http://background.example/")));
		assertEquals(3, a.getViewManager().getViewCount());
		assertEquals("http://background.example/", url(a, 2));
		assertEquals("http://current.example/", active(a).getUrl());
	}

	@Test
	public void specialUrlsGoWhereTheCodeSends() {
		MxBrowserActivity a = launch();
		// Each URL is checked right after it is submitted, because started takes one intent off
		// the queue per call.
		a.onUrlSubmitted("mx://fav", false);
		assertEquals(BookmarkActivity.class.getName(), started(a).getComponent().getClassName());
		a.onUrlSubmitted("mx://login", false);
		assertEquals(AccountActivity.class.getName(), started(a).getComponent().getClassName());
		a.onUrlSubmitted("about:config", false);
		assertEquals(BrowserPreferencesPage.class.getName(), started(a).getComponent().getClassName());
		a.onUrlSubmitted("tel:123", false);
		assertEquals("tel:123", started(a).getData().toString());
		a.onUrlSubmitted("wtai://wp/mc;456", false);
		// The wtai URL becomes a dial intent for the number after the semicolon.
		assertEquals("tel:456", started(a).getData().toString());
		a.onUrlSubmitted("sms:789?body=hi%20there", false);
		Intent sms = started(a);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The body parameter is URL-decoded, so %20 becomes a space.
		assertEquals("hi there", sms.getStringExtra("sms_body"));
		a.onUrlSubmitted("mailto:me@mail.example", false);
		assertEquals(Intent.ACTION_SENDTO, started(a).getAction());
		a.onUrlSubmitted("market://details?id=x", false);
		assertEquals(RuntimeEnvironment.getApplication().getString(com.mx.garralia.appendix.R.string.no_market_app), ShadowToast.getTextOfLatestToast());
		a.onUrlSubmitted("rtsp://stream.example/live", false);
		assertEquals(RuntimeEnvironment.getApplication().getString(com.mx.garralia.appendix.R.string.no_rtsp_app), ShadowToast.getTextOfLatestToast());
		a.onUrlSubmitted("ftp://files.example/a", false);
		assertEquals("ftp://files.example/a", started(a).getData().toString());
		// The market and rtsp URLs only toasted, so once the ftp start has been read the queue is
		// empty.
		assertNull(started(a));

		// These URLs load inside the browser, so they are checked through the active view rather
		// than a started activity.
		a.onUrlSubmitted("about:history", false);
		assertEquals("mx://his", active(a).getUrl());
		a.onUrlSubmitted("about:plugins", false);
		assertEquals("mx://addons/installed", active(a).getUrl());
		a.onUrlSubmitted("mx://help", false);
		assertEquals(AppConfig.getInstance().getHelpUrl(), active(a).getUrl());
		a.onUrlSubmitted("mx://feedback", false);
		assertEquals(AppConfig.getFeedbackUrl(), active(a).getUrl());
		a.onUrlSubmitted("about:blank", false);
		assertTrue(active(a) instanceof MxHomeView);
		a.onUrlSubmitted("mx://info", false);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tabsOpenCloseAndReopen() {
		MxBrowserActivity a = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://one.example/")));
		a.openNewTab();
		a.onUrlSubmitted("http://two.example/", false);
		assertEquals(2, a.tabPanel.getCount());
		// Commands 32800 and 32801 are expected to move between tabs 0 and 1, and 32797 to close
		// the active tab. 32799 should reopen the last closed tab and toast undo_list_empty_tip
		// once nothing is left, and 32802 should leave a single tab.
		a.handleCommand(32800, null);
		assertEquals("http://one.example/", active(a).getUrl());
		a.handleCommand(32801, null);
		assertEquals("http://two.example/", active(a).getUrl());
		a.handleCommand(32797, null);
		assertEquals(1, a.getViewManager().getViewCount());
		a.handleCommand(32799, null);
		assertEquals("http://two.example/", url(a, 1));
		a.handleCommand(32799, null);
		assertEquals(RuntimeEnvironment.getApplication().getString(com.mx.garralia.appendix.R.string.undo_list_empty_tip), ShadowToast.getTextOfLatestToast());
		a.handleCommand(32802, null);
		assertEquals(1, a.getViewManager().getViewCount());
		assertEquals(1, a.tabPanel.getCount());
		// closing the last tab leaves the home view in it
		a.handleCommand(32797, null);
		assertEquals(1, a.getViewManager().getViewCount());
		assertTrue(active(a) instanceof MxHomeView);
	}

	@Test
	public void moreThanTwentyTabsShowTheTooManyDialog() {
		MxBrowserActivity a = launch();
		// Twenty new tabs plus the launch tab make 21. The next request is refused, leaving the
		// count at 21, and shows a dialog instead.
		for (int i = 0; i < 20; i++) {
			a.openNewTab();
		}
		assertEquals(21, a.getViewManager().getViewCount());
		assertNull(ShadowDialog.getLatestDialog());
		a.openNewTab();
		assertEquals(21, a.getViewManager().getViewCount());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backGoesBackInThePageThenToThePreviousTabThenAsksToExit() {
		MxBrowserActivity a = launch(new Intent("com.mx.garralia.START_BROWSER", Uri.parse("http://one.example/")));
		// Passing true opens two.example in a new tab, which makes it the active tab at index 1.
		a.onUrlSubmitted("http://two.example/", true);
		android.webkit.WebView page = ((com.mx.garralia.multiplesdk.MxWebClientView) active(a)).getWebView();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The shadow WebView reports a back history, so the first back press goes back inside the
		// page and the browser stays on tab 1.
		shadowOf(page).setCanGoBack(true);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertEquals(1, a.getViewManager().getActiveIndex());
		shadowOf(page).setCanGoBack(false);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(0, a.getViewManager().getActiveIndex());
		// On the first tab, with no history left, back shows a new dialog and does not finish the
		// activity.
		Dialog before = ShadowDialog.getLatestDialog();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(!a.isFinishing());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-mdpi")
	public void onATabletTheOfferedTabletEditionDownloadsOverHttps() {
		MxBrowserActivity a = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Cursor rows = a.getContentResolver().query(DownloadContract.CONTENT_URI, new String[] {"uri"}, null, null, null);
		assertTrue(rows.moveToLast());
		assertTrue(rows.getString(0), rows.getString(0).startsWith("https://"));
		rows.close();
	}

	@Test
	public void theSearchKeyOpensTheAddressEditor() {
		MxBrowserActivity a = launch();
		a.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		// A focused view inside addressPanel shows that the search key opened the address editor.
		assertTrue(a.addressPanel.findFocus() != null);
	}
}
