/*
 * Opens a page in the browser activity and drives its web client view through Robolectric's
 * WebView shadow. page() stores the preferences and launches the activity for a URL. Each test
 * then calls the view's WebViewClient, WebChromeClient, JavaScript interface or download listener
 * directly, or sends activity commands and key events, and checks the shadow's recorded loads and
 * invocations, the history table, the clipboard and started intents. Long presses go through a
 * faked hit-test result and the popup the browser shows. Dialogs are worked with click(), which
 * also runs the main looper where their listeners post, and find(), which looks up the dialog's
 * inputs in layout order. Tests that need stop, zoom and page-scroll calls install
 * RecordingWebView through @Config.
 */
package com.mx.garralia.multiplesdk;

import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.idle;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static com.mx.garralia.MxBrowserActivityTest.popupItems;
import static com.mx.garralia.MxBrowserActivityTest.tab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.mx.cyvonor.JsObjNextPage;
import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.GestureOverlay;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.appendix.R;
import com.mx.garralia.baseui.AddressPanel;
import com.mx.garralia.baseui.ProgressTextView;
import com.mx.garralia.download.DownloadContract;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** A web page opened in the browser: the registry's web client view, its callbacks, commands, menu and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MxWebClientViewTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();

    private static final String PAGE = "http://news.example/today";

    /** Records the page commands and loads the platform WebView does not record itself. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Holds the calls in order, which pageCommandsActOnThePage compares as one list.
         */
        public final List<String> calls = new ArrayList<String>();

        @Implementation
        protected void loadUrl(String url) {
            calls.add(url);
            // Passing on to the stock shadow keeps getLastLoadedUrl working while the load is
            // recorded.
            super.loadUrl(url);
        }

        @Implementation
        protected void stopLoading() {
            // Neither this nor the overrides below call the stock shadow; they only log and report
            // success.
            calls.add("stop");
        }

        @Implementation
        protected boolean zoomIn() {
            calls.add("zoomIn");
            return true;
        }

        @Implementation
        protected boolean zoomOut() {
            calls.add("zoomOut");
            return true;
        }

        @Implementation
        protected boolean pageUp(boolean top) {
            calls.add(top ? "top" : "pageUp");
            return true;
        }

        @Implementation
        protected boolean pageDown(boolean bottom) {
            calls.add(bottom ? "bottom" : "pageDown");
            return true;
        }
    }

    /** The browser started for the url with these preferences (key, value pairs); its page view. */
    public static MxWebClientView page(String url, String... prefs) {
        Context context = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // prefs must come in key, value pairs; the literal strings "true" and "false" become
        // booleans and every other value is stored as a string.
        for (int i = 0; i < prefs.length; i += 2) {
            if (prefs[i + 1].equals("true") || prefs[i + 1].equals("false")) {
                editor.putBoolean(prefs[i], Boolean.parseBoolean(prefs[i + 1]));
            } else {
                editor.putString(prefs[i], prefs[i + 1]);
            }
        }
        // commit() writes synchronously, so the activity sees the preferences as soon as it
        // launches.
        editor.commit();
        return (MxWebClientView) active(launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }

    private static MxWebClientView open(String... prefs) {
        return page(PAGE, prefs);
    }

    private static MxBrowserActivity browser(MxWebClientView view) {
        return (MxBrowserActivity) view.getActivity();
    }

    private static String history(String url) {
        Cursor c = BrowserDatabase.getInstance().getUserDatabase().rawQuery(
                "SELECT title, visits, last_visit > 0, favicon IS NOT NULL FROM history WHERE url = ?", new String[] {url});
        // Gives title, visit count, then 1 or 0 for a recorded last visit and for a stored
        // favicon, e.g. "Next news,1,1,1"; "none" when the URL has no row.
        String row = c.moveToFirst() ? c.getString(0) + "," + c.getInt(1) + "," + c.getInt(2) + "," + c.getInt(3) : "none";
        c.close();
        return row;
    }

    @Test
    public void anHttpUrlOpensInAWebPageViewWithThePreferenceSettings() {
        MxWebClientView view = open("load_images", "false", "ua_type", "desktop");
        WebView wv = view.getWebView();
        assertTrue(view instanceof MxWebClientViewV8);
        assertEquals(PAGE, shadowOf(wv).getLastLoadedUrl());
        assertFalse(wv.getSettings().getLoadsImagesAutomatically());
        assertTrue(wv.getSettings().supportZoom());
        // The desktop ua_type must replace the platform's default user agent.
        assertNotEquals(WebSettings.getDefaultUserAgent(wv.getContext()), wv.getSettings().getUserAgentString());
        // a closed view gives its pooled web view back, which is then destroyed
        view.destory();
        assertTrue(shadowOf(wv).wasDestroyCalled());
    }

    @Test
    public void pageCallbacksReachTheBrowserAndAVisitBecomesAHistoryRowUnlessTraceless() {
        MxWebClientView view = open();
        AddressPanel address = (AddressPanel) browser(view).getSearchComponentView();
        WebView wv = view.getWebView();
        WebViewClient client = shadowOf(wv).getWebViewClient();
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        String next = "http://news.example/next";
        // The callbacks are called by hand because the shadow never loads a page or fires them
        // itself.
        client.onPageStarted(wv, next, null);
        assertEquals(next, ((ProgressTextView) address.findViewById(R.id.address_editor_with_progress)).getTextView().getText().toString());
        chrome.onProgressChanged(wv, 40);
        idle();
        // Progress and finish each leave the address panel in a different mode, which the two mode
        // checks tell apart.
        assertEquals(1, address.getMode());
        chrome.onReceivedTitle(wv, "Next news");
        chrome.onReceivedIcon(wv, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        client.onPageFinished(wv, next);
        idle();
        assertEquals(2, address.getMode());
        // Title, favicon and finish together build one row: one visit, a last-visit time and an
        // icon.
        assertEquals("Next news,1,1,1", history(next));
        assertEquals("Next news", view.getTitle());

        // Traceless is turned on mid-test; opening PAGE fired no callbacks, so it has no row yet,
        // and with traceless on, its title still writes none.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("traceless", true).commit();
        client.onPageStarted(wv, PAGE, null);
        chrome.onReceivedTitle(wv, "Today");
        assertEquals("none", history(PAGE));
    }

    @Test
    public void aNextPageTheScriptFindsIsReadAheadInTheTabAndShownByForwardThenBack() {
        MxWebClientView first = open("preread_mode", "true");
        MxBrowserActivity a = browser(first);
        JsObjNextPage nextPage = (JsObjNextPage) shadowOf(first.getWebView()).getJavascriptInterface("nextpage");
        nextPage.notifyFoundNextPage(PAGE + "#", PAGE);
        // Idling the looper for a second lets the posted handling of the script's report run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A URL that is only the current page plus "#" is not taken as a next page.
        assertNull(first.getNextPageUrl());
        String page2 = PAGE + "?page=2";
        // The padded URL is accepted and its spaces are dropped before use.
        nextPage.notifyFoundNextPage(" " + page2 + " ", PAGE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(page2, first.getNextPageUrl());
        // The read-ahead page is a second view in the same tab (holder 0, view 1), loaded while
        // the first stays active.
        MxWebClientView second = (MxWebClientView) a.getViewManager().getViewHolder(0).getViews().get(1);
        assertEquals(page2, shadowOf(second.getWebView()).getLastLoadedUrl());
        assertSame(first, a.getViewManager().getActiveView());
        // read ahead unseen, its title waits until forward shows it
        shadowOf(second.getWebView()).getWebChromeClient().onReceivedTitle(second.getWebView(), "Page 2");
        assertEquals("none", history(page2));
        a.handleCommand(32785, null);
        idle();
        assertSame(second, a.getViewManager().getActiveView());
        // Shown after the command, the page gets its row with one visit and no favicon, since none
        // was received.
        assertEquals("Page 2,1,1,0", history(page2));
        a.handleCommand(32784, null);
        idle();
        assertSame(first, a.getViewManager().getActiveView());
    }

    @Test
    @Config(shadows = RecordingWebView.class)
    public void pageCommandsActOnThePage() {
        MxWebClientView view = open("page_up_down", "true", "page_up_down_volume", "true");
        MxBrowserActivity a = browser(view);
        WebView wv = view.getWebView();
        RecordingWebView page = Shadow.extract(wv);
        // Two history entries give the web view pages to move between, so both history commands
        // reach it.
        shadowOf(wv).pushEntryToHistory("http://news.example/1");
        shadowOf(wv).pushEntryToHistory("http://news.example/2");
        a.handleCommand(32784, null);
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        a.handleCommand(32785, null);
        assertEquals(1, shadowOf(wv).getGoForwardInvocations());
        a.handleCommand(32835, null);
        assertEquals(1, shadowOf(wv).getReloadInvocations());
        // Drops the loadUrl of PAGE, so the list below holds only the commands' calls.
        page.calls.clear();
        // Puts the active tab into the loading state, which the stop command must end.
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 40);
        idle();
        // stopping the page of the active tab ends the browser's loading state
        a.handleCommand(32834, null);
        idle();
        assertEquals(2, ((AddressPanel) a.getSearchComponentView()).getMode());
        a.handleCommand(32789, null);
        a.handleCommand(32790, null);
        // the side toolbar's buttons send their commands through the activity to the view
        for (int id : new int[] {R.id.page_down, R.id.page_up, R.id.page_gobottom, R.id.page_gotop}) {
            view.findViewById(id).performClick();
        }
        // With page_up_down_volume on, volume down is taken as one more page down, the last entry
        // expected below.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Order follows the steps: stop, the two zoom commands, the four toolbar buttons in click
        // order, then the volume key.
        assertEquals(Arrays.asList("stop", "zoomIn", "zoomOut", "pageDown", "pageUp", "bottom", "top", "pageDown"), page.calls);
    }

    @Test
    public void saveFlowModeLoadsTheGatewayFormAndNormalModeThePlainUrl() {
        MxWebClientView view = open("gate", "http://gate.example/g?u=");
        WebView wv = view.getWebView();
        assertEquals(PAGE, shadowOf(wv).getLastLoadedUrl());
        String gateway = "http://gate.example/g?u=http%3A%2F%2Fnews.example%2Ftoday&_gate_=_mygate_";
        view.loadUrlWithSaveMode();
        assertEquals(gateway, shadowOf(wv).getLastLoadedUrl());
        // the gateway page still stands for the page url
        shadowOf(wv).getWebViewClient().onPageStarted(wv, gateway, null);
        assertEquals(PAGE, view.getUrl());
        view.loadUrlWithNormalMode();
        assertEquals(PAGE, shadowOf(wv).getLastLoadedUrl());
        // a link opened "wap" carries the gate mark and goes through the gateway
        view.loadUrl(PAGE + "&_gate_=_mygate_");
        assertEquals(gateway, shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void longPressOnALinkOffersItsItemsAndEachActs() {
        MxWebClientView view = open();
        MxBrowserActivity a = browser(view);
        String link = "http://news.example/story?id=7";
        int[] ids = {R.id.open_newtab_context_menu_id, R.id.open_newtab_background_context_menu_id,
                R.id.open_newtab_wap_open, R.id.copy_link_context_menu_id};
        // A link offers exactly the four items in ids.
        assertEquals(ids.length, longPress(view, HitTestResult.SRC_ANCHOR_TYPE, link).getChildCount());
        String[][] expected = {{"com.mx.garralia.OPEN_IN_NEW", link}, {"com.mx.garralia.OPEN_BG_IN_NEW", link},
                {"com.mx.garralia.OPEN_IN_NEW", link + "&_gate_=_mygate_"}};
        for (int i = 0; i < ids.length; i++) {
            // A fresh menu is opened for each item, so each click starts from the same menu.
            android.view.View item = longPress(view, HitTestResult.SRC_ANCHOR_TYPE, link).getChildAt(i);
            assertEquals(ids[i], item.getId());
            item.performClick();
            idle();
            Intent opened = shadowOf(a).getNextStartedActivity();
            // Only the first three items open the browser; copy link starts no activity and is
            // checked on the clipboard after the loop.
            if (i < expected.length) {
                assertEquals(expected[i][0], opened.getAction());
                assertEquals(expected[i][1], opened.getDataString());
                assertEquals(MxBrowserActivity.class.getName(), opened.getComponent().getClassName());
            }
        }
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());
        // a phone number offers its text to copy
        ViewGroup menu = longPress(view, HitTestResult.PHONE_TYPE, "5550100");
        assertEquals(1, menu.getChildCount());
        menu.findViewById(R.id.copy_text_context_menu_id).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's first button copies the number and closes the dialog.
        find(dialog, Button.class).get(0).performClick();
        assertEquals("5550100", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void selectTextFromTheTabMenuLetsTheBrowsersGesturesAsideUntilBack() {
        MxWebClientView view = open();
        MxBrowserActivity a = browser(view);
        // The select mode is reached through the tab's long-press popup.
        tab(a, 0).performLongClick();
        popupItems().findViewById(R.id.menu_tab_page_select_mode).performClick();
        assertTrue(view.isSelectTextMode());
        // the new-tab stroke, drawn on the page
        android.view.View overlay = ((GestureOverlay) a.getClientViewContainer()).getGestureView();
        // Y values go down and back up at a fixed x, a stroke that a new tab would follow outside
        // select mode; the view count staying 1 shows the browser ignored it.
        int[] ys = {100, 140, 180, 220, 260, 220, 180, 140};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            overlay.dispatchTouchEvent(MotionEvent.obtain(0, 50 * i, action, 160, ys[i], 0));
        }
        idle();
        assertEquals(1, a.getViewManager().getViewCount());
        // With a back step possible, back still only leaves select mode: the web view gets no
        // goBack.
        shadowOf(view.getWebView()).setCanGoBack(true);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(view.isSelectTextMode());
        assertEquals(0, shadowOf(view.getWebView()).getGoBackInvocations());
    }

    @Test
    public void afterAPageLoadTheBottomToolbarsRefreshButtonReloads() {
        MxWebClientView view = open();
        WebView wv = view.getWebView();
        shadowOf(wv).getWebViewClient().onPageStarted(wv, PAGE, null);
        shadowOf(wv).getWebViewClient().onPageFinished(wv, PAGE);
        idle();
        ((ViewGroup) browser(view).findViewById(R.id.mx_tool_bar)).getChildAt(3).performClick();
        assertEquals(1, shadowOf(wv).getReloadInvocations());
    }

    @Test
    public void savingADataImageWritesItsDecodedBytesIntoTheDownloadFolder() throws Exception {
        File folder = Files.createTempDirectory("downloads").toFile();
        // The folder preference redirects saving into a fresh temp folder the test can read.
        MxWebClientView view = open("browser_download_dir", folder.getAbsolutePath());
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, 3};
        String image = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP);
        ViewGroup menu = longPress(view, HitTestResult.IMAGE_TYPE, image);
        assertEquals(1, menu.getChildCount());
        menu.findViewById(R.id.save_image_context_menu_id).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The typed name gets its extension from the data URL's image/png type, giving cat.png.
        find(dialog, EditText.class).get(0).setText("cat");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(png, Files.readAllBytes(new File(folder, "cat.png").toPath()));
    }

    @Test
    public void httpAuthDialogSignsInOrCancels() {
        MxWebClientView view = open();
        WebView wv = view.getWebView();
        final List<String> answers = new ArrayList<String>();
        // Records each answer, so the list shows which button reached the handler.
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public boolean useHttpAuthUsernamePassword() {
                return false;
            }

            @Override
            public void proceed(String user, String password) {
                answers.add(user + ":" + password);
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        WebViewClient client = shadowOf(wv).getWebViewClient();
        client.onReceivedHttpAuthRequest(wv, handler, "intranet.example", "staff");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().contains("intranet.example"));
        // Fields come in layout order: user name, then password.
        List<EditText> fields = find(dialog, EditText.class);
        fields.get(0).setText("ann");
        fields.get(1).setText("secret");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // A positive answer clears the dialog, so a later request builds a new one.
        assertNull(view.mHttpAuthDialog);
        client.onReceivedHttpAuthRequest(wv, handler, "intranet.example", "staff");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("ann:secret", "cancel"), answers);
        assertNull(view.mHttpAuthHandler);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void sslErrorDialogProceedsOrCancelsAndShowsTheCertificateAndPageInfo() {
        MxWebClientView view = open();
        WebView wv = view.getWebView();
        final List<String> answers = new ArrayList<String>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        SslCertificate cert = new SslCertificate("bank.example", "Nobody CA", new Date(0), new Date());
        SslError error = new SslError(SslError.SSL_UNTRUSTED, cert, "https://bank.example/");
        WebViewClient client = shadowOf(wv).getWebViewClient();
        client.onReceivedSslError(wv, handler, error);
        // The warning's neutral button opens the certificate dialog.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog certificate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(certificate).getMessage().toString().contains("Nobody CA"));
        // the certificate's page info, closed, comes back to the certificate
        click(certificate, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(view.mPageInfoDialog.isShowing());
        click(view.mPageInfoDialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(view.mSSLCertificateOnErrorDialog.isShowing());
        // OK on the certificate goes back to the warning, whose continue proceeds
        click(view.mSSLCertificateOnErrorDialog, DialogInterface.BUTTON_POSITIVE);
        // OK on the certificate clears the stored error and shows the warning again.
        assertNull(view.mSSLCertificateOnErrorError);
        // The warning shown again still proceeds on its positive button, the first recorded
        // answer.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        client.onReceivedSslError(wv, handler, error);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("proceed", "cancel"), answers);
        // a long press beside links and images offers the page info
        longPress(view, HitTestResult.UNKNOWN_TYPE, null).findViewById(R.id.page_info_context_menu_id).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(PAGE));
    }

    @Test
    public void aDownloadLinkGoesToTheDownloadChoiceDialog() {
        MxWebClientView view = open();
        MxBrowserActivity a = browser(view);
        String file = "http://files.example/report.pdf";
        shadowOf(view.getWebView()).getDownloadListener().onDownloadStart(file, "agent", "attachment; filename=report.pdf", "application/pdf", 2048L);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Two choices: item 0 adds a download row, item 1 hands the file to another app.
        assertEquals(2, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(file, open.getDataString());
        assertEquals("application/pdf", open.getType());
        shadowOf(dialog).clickOnItem(0);
        Cursor rows = a.getContentResolver().query(DownloadContract.CONTENT_URI, new String[] {"uri"}, null, null, null);
        assertTrue(rows.moveToFirst());
        assertEquals(file, rows.getString(0));
        rows.close();
    }

    /** A long press on the page as the browser takes it (hit of this type); the menu it shows, one row per item. */
    private static ViewGroup longPress(MxWebClientView view, int type, String extra) {
        // The browser reads this hit-test result when the long press arrives, so the type and
        // extra decide the menu.
        shadowOf(view.getWebView()).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        // the platform's long click on a web view without a long-click listener
        assertTrue(view.getWebView().showContextMenu());
        // popupItems holds the menu's item rows, one child per item.
        return popupItems();
    }

    /** A dialog button's listener runs from the main looper. */
    private static void click(DialogInterface dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // The listeners post work to the main looper, and idling runs it before the test goes on.
        idle();
    }

    /** The views of this class in the dialog. */
    private static <T> List<T> find(AlertDialog dialog, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Starts from the decor view so buttons and inputs anywhere in the window are found.
        collect((ViewGroup) dialog.getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T> void collect(ViewGroup group, Class<T> type, List<T> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // Depth-first in child order, so indexes match layout order; a matching group is taken
            // whole and not searched further.
            if (type.isInstance(group.getChildAt(i))) {
                found.add(type.cast(group.getChildAt(i)));
            } else if (group.getChildAt(i) instanceof ViewGroup) {
                collect((ViewGroup) group.getChildAt(i), type, found);
            }
        }
    }
}
