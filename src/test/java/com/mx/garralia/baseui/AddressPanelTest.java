/*
 * Drives the browser's address panel under Robolectric. Each test launches MxBrowserActivity with
 * an intent and takes the panel from getSearchComponentView. It then acts on the panel's editor,
 * buttons and popup menus and checks the active view, the latest toast or the started intents. The
 * helpers share the fields a and panel, so open must run first in every test, before type or
 * enter. Popup rows are reached by index through popupItems, so the tests fix the order of those
 * menus.
 */
package com.mx.garralia.baseui;

import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static com.mx.garralia.MxBrowserActivityTest.popupItems;
import static com.mx.garralia.MxBrowserActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.SkinManager;
import com.mx.garralia.appendix.R;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.navigation.MxHomeView;
import com.mx.garralia.navigation.QuickDialDb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressPanelTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();

    private static final String PAGE = "http://page.example/";
    /**
     * Set by open and read by every other helper; both stay null until open runs.
     */
    private MxBrowserActivity a;
    private AddressPanel panel;

    private void open(Intent intent) {
        a = launch(intent);
        panel = (AddressPanel) a.getSearchComponentView();
    }

    private void type(String text) {
        // The editor is focused before its text is set, as it would be when a user types.
        panel.progressEditor.getTextView().requestFocus();
        panel.progressEditor.getTextView().setText(text);
    }

    private void enter() {
        TextView editor = panel.progressEditor.getTextView();
        // A full down-then-up pair is dispatched, so the panel gets both halves of one Enter
        // press.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void typedAddressOpensInTheCurrentTabOnEnterOrGoAndEmptyOnlyWarns() {
        open(new Intent(Intent.ACTION_MAIN));
        // An empty address must only raise the empty-address toast and leave the home view in
        // place.
        type("");
        enter();
        assertEquals(a.getString(R.string.address_panel_error_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(active(a) instanceof MxHomeView);
        type("page.example");
        enter();
        assertEquals("http://page.example", active(a).getUrl());
        // Text with a space is treated as a search, so the expected URL comes from SkinManager's
        // toSearchUrl for the same words; clicking the control button here acts like Enter.
        type("two words");
        panel.findViewById(R.id.control_btn).performClick();
        assertEquals(SkinManager.getInstance().toSearchUrl("two words"), active(a).getUrl());
        // Both submissions loaded in the same tab, so the view count stays at 1.
        assertEquals(1, a.getViewManager().getViewCount());
    }

    @Test
    public void submittingAnAddressLeavesTheClearButtonHiddenAndTypingShowsIt() {
        open(new Intent(Intent.ACTION_MAIN));
        type("page.example");
        enter();
        // After a submit the clear button is gone; the real slash key press below counts as typing
        // and reveals it.
        assertEquals(View.GONE, panel.clearButton.getVisibility());
        panel.progressEditor.getTextView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SLASH));
        assertEquals(View.VISIBLE, panel.clearButton.getVisibility());
    }

    @Test
    public void controlButtonFollowsThePageAndActs() {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)));
        WebView web = ((MxWebClientView) active(a)).getWebView();
        ImageView control = (ImageView) panel.findViewById(R.id.control_btn);
        // The page-start and 40 percent progress callbacks are fired by hand through the clients
        // the shadow recorded, which puts the control drawable at level 1.
        shadowOf(web).getWebViewClient().onPageStarted(web, PAGE, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(1, control.getDrawable().getLevel());
        // A click at level 1 moves the drawable to level 2, and a click at level 2 reloads the
        // page exactly once.
        control.performClick();
        assertEquals(2, control.getDrawable().getLevel());
        control.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Typing a new address switches the drawable to level 0, even though it was at level 2.
        type("other.example");
        assertEquals(0, control.getDrawable().getLevel());
    }

    @Test
    public void moreMenuSharesAddsAQuickDialAndABookmark() {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)));
        // More-menu rows are used by position: 0 shares, 1 adds a quick dial, 2 opens the bookmark
        // editor.
        panel.moreButton.performClick();
        popupItems().getChildAt(0).performClick();
        // The share row starts an intent that wraps another in EXTRA_INTENT; the inner one carries
        // the page address as EXTRA_TEXT.
        Intent share = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
        popupItems().getChildAt(1).performClick();
        assertTrue(QuickDialDb.hasUrl(PAGE));
        popupItems().getChildAt(2).performClick();
        Intent bookmark = started(a);
        assertEquals(BookmarkActivity.class.getName(), bookmark.getComponent().getClassName());
        assertEquals(PAGE, bookmark.getStringExtra("url"));
    }

    @Test
    public void aPickedEngineShowsItsIconAndSearchesTheNextWords() {
        open(new Intent(Intent.ACTION_MAIN));
        panel.searchEngineButton.performClick();
        // The engine popup lists three engines, and row 1 picks the one with the
        // search_engine_wiki icon.
        assertEquals(3, popupItems().getChildCount());
        popupItems().getChildAt(1).performClick();
        assertEquals(R.drawable.search_engine_wiki,
                shadowOf(panel.searchEngineButton.getDrawable()).getCreatedFromResId());
        type("two words");
        // The next submitted words go to the picked engine, with the space encoded as a plus sign.
        enter();
        assertEquals("http://wiki.search.example/w/index.php?search=two+words", active(a).getUrl());
    }
}
