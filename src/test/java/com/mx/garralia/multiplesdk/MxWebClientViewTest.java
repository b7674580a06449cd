package com.mx.garralia.multiplesdk;

import static com.mx.garralia.multiplesdk.WebHostActivity.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.mx.braretro.ClientViewCallbacks;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxMenuItem;
import com.mx.cyvonor.JsObjNextPage;
import com.mx.garralia.AppConfig;
import com.mx.garralia.appendix.R;
import com.mx.garralia.download.DownloadContract;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MxWebClientViewTest {
    private static final String PAGE = "http://news.example/today";

    private static WebHostActivity host(String... prefs) {
        Context context = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (int i = 0; i < prefs.length; i += 2) {
            if (prefs[i + 1].equals("true") || prefs[i + 1].equals("false")) {
                editor.putBoolean(prefs[i], Boolean.parseBoolean(prefs[i + 1]));
            } else {
                editor.putString(prefs[i], prefs[i + 1]);
            }
        }
        editor.commit();
        return Robolectric.setupActivity(WebHostActivity.class);
    }

    @Test
    public void pageCallbacksReachTheBrowser() throws Exception {
        WebHostActivity host = host();
        MxWebClientView view = host.open(PAGE);
        WebView wv = view.getWebView();
        WebViewClient client = shadowOf(wv).getWebViewClient();
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        host.events.clear();
        String next = "http://news.example/next";
        assertFalse(client.shouldOverrideUrlLoading(wv, next));
        client.onPageStarted(wv, next, null);
        chrome.onProgressChanged(wv, 40);
        chrome.onReceivedTitle(wv, "Next news");
        chrome.onReceivedIcon(wv, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        client.onPageFinished(wv, next);
        idle();
        assertEquals(Arrays.asList("link " + next, "started " + next, "progress 40", "title Next news", "favicon 16",
                "retained " + next, "loading false"), host.events);
        assertEquals(next, view.getUrl());
        assertEquals("Next news", view.getTitle());
        assertEquals(100, view.getLoadingProgress());
    }

    @Test
    public void aPageReadAheadTellsItsTitleOnlyOnceViewed() throws Exception {
        WebHostActivity host = host();
        MxWebClientView view = host.open(PAGE);
        view.setHasViewed(false);
        host.events.clear();
        shadowOf(view.getWebView()).getWebChromeClient().onReceivedTitle(view.getWebView(), "Page 2");
        assertTrue(host.events.isEmpty());
        view.setHasViewed(true);
        assertEquals(Arrays.asList("title Page 2"), host.events);
    }

    @Test
    public void aNextPageLinkFoundByThePageIsReadAheadInItsTab() throws Exception {
        WebHostActivity host = host("preread_mode", "true");
        host.open("http://news.example/other");
        MxWebClientView view = host.open(PAGE);
        host.events.clear();
        JsObjNextPage nextPage = (JsObjNextPage) shadowOf(view.getWebView()).getJavascriptInterface("nextpage");
        nextPage.notifyFoundNextPage("http://news.example/today?page=2", PAGE);
        idle();
        assertEquals(Arrays.asList("next http://news.example/today?page=2 in tab 1"), host.events);
        assertEquals("http://news.example/today?page=2", view.getNextPageUrl());
    }

    @Test
    @Config(shadows = WebHostActivity.RecordingWebView.class)
    public void pageCommandsActOnThePage() throws Exception {
        WebHostActivity host = host("page_up_down", "true", "page_up_down_volume", "true");
        MxWebClientView view = host.open(PAGE);
        WebView wv = view.getWebView();
        WebHostActivity.RecordingWebView page = Shadow.extract(wv);
        shadowOf(wv).pushEntryToHistory("http://news.example/1");
        shadowOf(wv).pushEntryToHistory("http://news.example/2");
        assertTrue(view.canGoBack());
        view.goBack();
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        view.goForward();
        assertEquals(1, shadowOf(wv).getGoForwardInvocations());
        view.reload();
        assertEquals(1, shadowOf(wv).getReloadInvocations());
        host.events.clear();
        view.stopLoading();
        // stopping the page of the active tab tells the browser that loading has ended
        assertEquals(Arrays.asList("loading false"), host.events);
        view.zoomIn();
        view.zoomOut();
        // the side toolbar's buttons send their commands through the activity to the view
        for (int id : new int[] {R.id.page_down, R.id.page_up, R.id.page_gobottom, R.id.page_gotop}) {
            view.findViewById(id).performClick();
        }
        view.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(Arrays.asList("stop", "zoomIn", "zoomOut", "pageDown", "pageUp", "bottom", "top", "pageDown"), page.calls);
    }

    @Test
    public void saveFlowModeLoadsTheGatewayFormAndNormalModeThePlainUrl() throws Exception {
        WebHostActivity host = host("gate", "http://gate.example/g?u=");
        MxWebClientView view = host.open(PAGE);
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
    public void longPressOnALinkOffersItsItemsAndEachActs() throws Exception {
        WebHostActivity host = host();
        MxWebClientView view = host.open(PAGE);
        String link = "http://news.example/story?id=7";
        List<Integer> items = longPress(view, HitTestResult.SRC_ANCHOR_TYPE, link);
        assertEquals(Arrays.asList(R.id.open_newtab_context_menu_id, R.id.open_newtab_background_context_menu_id,
                R.id.open_newtab_wap_open, R.id.copy_link_context_menu_id), items);
        ContextMenu.ContextMenuInfo info = view.getContextMenuInfo();
        String[][] expected = {{"com.mx.garralia.OPEN_IN_NEW", link}, {"com.mx.garralia.OPEN_BG_IN_NEW", link},
                {"com.mx.garralia.OPEN_IN_NEW", link + "&_gate_=_mygate_"}};
        for (int i = 0; i < expected.length; i++) {
            view.onMxMenuItemClick(item(items.get(i)), info);
            idle();
            Intent opened = shadowOf(host).getNextStartedActivity();
            assertEquals(expected[i][0], opened.getAction());
            assertEquals(expected[i][1], opened.getDataString());
            assertEquals("com.mx.garralia.MxBrowserActivity", opened.getComponent().getClassName());
        }
        view.onMxMenuItemClick(item(R.id.copy_link_context_menu_id), info);
        idle();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(host.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());
        // a phone number offers its text to copy
        assertEquals(Arrays.asList(R.id.copy_text_context_menu_id), longPress(view, HitTestResult.PHONE_TYPE, "5550100"));
        view.onMxMenuItemClick(item(R.id.copy_text_context_menu_id), view.getContextMenuInfo());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog, Button.class).get(0).performClick();
        assertEquals("5550100", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void savingADataImageWritesItsDecodedBytesIntoTheDownloadFolder() throws Exception {
        WebHostActivity host = host();
        File folder = Files.createTempDirectory("downloads").toFile();
        AppConfig.downloadDir = folder.getAbsolutePath() + "/";
        MxWebClientView view = host.open(PAGE);
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, 3};
        String image = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP);
        assertEquals(Arrays.asList(R.id.save_image_context_menu_id), longPress(view, HitTestResult.IMAGE_TYPE, image));
        view.onMxMenuItemClick(item(R.id.save_image_context_menu_id), view.getContextMenuInfo());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = find(dialog, EditText.class).get(0);
        name.setText("cat");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(png, Files.readAllBytes(new File(folder, "cat.png").toPath()));
    }

    @Test
    public void httpAuthDialogSignsInOrCancels() throws Exception {
        WebHostActivity host = host();
        MxWebClientView view = host.open(PAGE);
        WebView wv = view.getWebView();
        final List<String> answers = new ArrayList<String>();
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
        List<EditText> fields = find(dialog, EditText.class);
        fields.get(0).setText("ann");
        fields.get(1).setText("secret");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertNull(view.mHttpAuthDialog);
        client.onReceivedHttpAuthRequest(wv, handler, "intranet.example", "staff");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("ann:secret", "cancel"), answers);
        assertNull(view.mHttpAuthHandler);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void sslErrorDialogProceedsOrCancelsAndShowsTheCertificateAndPageInfo() throws Exception {
        WebHostActivity host = host();
        MxWebClientView view = host.open(PAGE);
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
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        click(warning, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog certificate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(certificate).getMessage().toString().contains("Nobody CA"));
        // the certificate's page info, closed, comes back to the certificate
        click(certificate, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(view.mPageInfoDialog.isShowing());
        click(view.mPageInfoDialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(view.mSSLCertificateOnErrorDialog.isShowing());
        // OK on the certificate goes back to the warning, whose continue proceeds
        click(view.mSSLCertificateOnErrorDialog, DialogInterface.BUTTON_POSITIVE);
        assertNull(view.mSSLCertificateOnErrorError);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        client.onReceivedSslError(wv, handler, error);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("proceed", "cancel"), answers);
        // a long press beside links and images offers the page info
        assertEquals(Arrays.asList(R.id.page_info_context_menu_id), longPress(view, HitTestResult.UNKNOWN_TYPE, null));
        view.onMxMenuItemClick(item(R.id.page_info_context_menu_id), view.getContextMenuInfo());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(PAGE));
    }

    @Test
    public void aDownloadLinkGoesToTheDownloadChoiceDialog() throws Exception {
        WebHostActivity host = host();
        MxWebClientView view = host.open(PAGE);
        String file = "http://files.example/report.pdf";
        shadowOf(view.getWebView()).getDownloadListener().onDownloadStart(file, "agent", "attachment; filename=report.pdf", "application/pdf", 2048L);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(1);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(file, open.getDataString());
        assertEquals("application/pdf", open.getType());
        shadowOf(dialog).clickOnItem(0);
        android.database.Cursor rows = host.getContentResolver().query(DownloadContract.CONTENT_URI, new String[] {"uri"}, null, null, null);
        assertTrue(rows.moveToFirst());
        assertEquals(file, rows.getString(0));
        rows.close();
    }

    /** The items the long-press menu offers for a hit of this type. */
    private static List<Integer> longPress(MxWebClientView view, int type, String extra) {
        shadowOf(view.getWebView()).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        final List<Integer> ids = new ArrayList<Integer>();
        MxContextMenu menu = new MxContextMenu() {
            public void reset() {
            }

            public void setListener(ClientViewCallbacks listener) {
            }

            public void show(int gravity, int x, int y) {
            }

            public void add(String title, int id) {
                ids.add(id);
            }
        };
        assertTrue(view.onCreateMxContextMenu(menu, view, view.getContextMenuInfo()));
        return ids;
    }

    private static MxMenuItem item(final int id) {
        return new MxMenuItem() {
            public int getId() {
                return id;
            }

            public int getItemId() {
                return id;
            }

            public int getCommandId() {
                return id;
            }
        };
    }

    /** A dialog button's listener runs from the main looper. */
    private static void click(DialogInterface dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /** The views of this class in the dialog. */
    private static <T> List<T> find(AlertDialog dialog, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect((ViewGroup) dialog.getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T> void collect(ViewGroup group, Class<T> type, List<T> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                found.add(type.cast(group.getChildAt(i)));
            } else if (group.getChildAt(i) instanceof ViewGroup) {
                collect((ViewGroup) group.getChildAt(i), type, found);
            }
        }
    }
}
