/*
 * Tests the tab strip: the title shown on each tab, and adding, selecting and closing tabs from
 * the strip. It also runs each entry of the eight-item menu that a long press on a tab opens. Tabs
 * and menu rows are reached by index through helpers from the activity tests, so the strip's
 * nesting and the menu's item order are fixed by these tests.
 */
package com.mx.garralia.baseui;

import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static com.mx.garralia.MxBrowserActivityTest.popupItems;
import static com.mx.garralia.MxBrowserActivityTest.started;
import static com.mx.garralia.MxBrowserActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.appendix.R;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.navigation.MxHomeView;
import com.mx.garralia.navigation.QuickDialDb;
import com.mx.garralia.preferences.AppPreferences;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TabPanelTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();

    private static final String PAGE = "http://one.example/";

    private static String title(MxBrowserActivity a, int i) {
        // A tab's first child is its title text; its second child, clicked below, closes the tab.
        return ((TextView) tab(a, i).getChildAt(0)).getText().toString();
    }

    @Test
    public void theStripAddsSelectsClosesTabsAndShowsTheirTitles() {
        MxBrowserActivity a = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)));
        WebView page = ((MxWebClientView) active(a)).getWebView();
        // The title callback is fired through the chrome client the shadow recorded, as a loaded
        // page would report it.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "One");
        assertEquals("One", title(a, 0));
        // Three getParent steps climb from a tab to the TabPanel; any change in the strip's
        // nesting breaks this cast.
        TabPanel strip = (TabPanel) tab(a, 0).getParent().getParent().getParent();
        // The strip's child 1 adds a tab, giving a count of 2 with the home view active and its
        // title on tab 1.
        strip.getChildAt(1).performClick();
        assertEquals(2, strip.getCount());
        assertTrue(active(a) instanceof MxHomeView);
        assertEquals(active(a).getTitle(), title(a, 1));
        tab(a, 0).performClick();
        assertEquals(PAGE, active(a).getUrl());
        // Tab 1's close button removes it, leaving one tab in both the strip and the view manager.
        tab(a, 1).getChildAt(1).performClick();
        assertEquals(1, strip.getCount());
        assertEquals(1, a.getViewManager().getViewCount());
    }

    @Test
    public void theLongPressMenuRunsEachItem() {
        MxBrowserActivity a = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)));
        a.openNewTab();
        // The long press also makes tab 0 active, so the menu rows act on PAGE rather than on the
        // new home tab.
        tab(a, 0).performLongClick();
        assertEquals(PAGE, active(a).getUrl());
        ViewGroup items = popupItems();
        assertEquals(8, items.getChildCount());
        // Row 0 is clicked with no check of its own; each later row is checked for its own effect.
        items.getChildAt(0).performClick();
        items.getChildAt(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FindDialog);
        // Row 2 stores the page as the homepage preference.
        items.getChildAt(2).performClick();
        assertEquals(PAGE, AppPreferences.getInstance().homepage);
        items.getChildAt(3).performClick();
        // Row 3 sends the launcher's install-shortcut broadcast, and only the last broadcast sent
        // is checked.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(sent.size() - 1).getAction());
        items.getChildAt(4).performClick();
        assertTrue(QuickDialDb.hasUrl(PAGE));
        items.getChildAt(5).performClick();
        assertEquals(AccountActivity.class.getName(), started(a).getComponent().getClassName());
        items.getChildAt(6).performClick();
        assertEquals("mx://tab", started(a).getDataString());
        // Row 7 closes the other tab: one view is left, and it still shows PAGE.
        items.getChildAt(7).performClick();
        assertEquals(1, a.getViewManager().getViewCount());
        assertEquals(PAGE, active(a).getUrl());
    }
}
