/*
 * Tests the multi-window strip, a Gallery inside a popup window with one cell per open tab plus a
 * trailing add cell. open runs the command and keeps the popup in a field, so a test can check
 * that the popup closes after a tap. The tests reopen the strip before each further tap.
 */
package com.mx.garralia.baseui;

import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static com.mx.garralia.MxBrowserActivityTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Gallery;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.appendix.R;
import com.mx.garralia.navigation.MxHomeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiWindowsTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();

    /**
     * Replaced on every open, so assertions on it refer to the latest strip.
     */
    private PopupWindow popup;

    /** The strip as the float toolbar's multi-window button opens it. */
    private Gallery open(MxBrowserActivity a) {
        a.handleCommand(32848, null);
        // The application's shadow records the most recent PopupWindow shown, which is the strip
        // just opened.
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (Gallery) popup.getContentView().findViewById(R.id.gallery);
    }

    @Test
    public void showsOneCellPerTabPlusAddAndEachCellActs() {
        MxBrowserActivity a = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://one.example/")));
        a.openNewTab();
        Gallery gallery = open(a);
        // Two tabs, the launched page and the one from openNewTab, plus the add cell give a count
        // of 3.
        assertEquals(3, gallery.getCount());
        View one = gallery.getAdapter().getView(0, null, gallery);
        // Cell 1 shows the title of the active tab, which is the new one.
        assertEquals(active(a).getTitle(), ((TextView) gallery.getAdapter().getView(1, null, gallery)
                .findViewById(R.id.mw_title)).getText().toString());
        // The last cell is the add cell, and it hides its close button.
        assertEquals(View.GONE, gallery.getAdapter().getView(2, null, gallery).findViewById(R.id.mw_close).getVisibility());

        // Tapping cell 0 dismisses the strip and switches back to the launched page.
        gallery.performItemClick(one, 0, 0);
        assertFalse(popup.isShowing());
        assertEquals("http://one.example/", active(a).getUrl());
        gallery = open(a);
        // Tapping the add cell at position 2 opens a third tab showing the home view.
        gallery.performItemClick(gallery.getAdapter().getView(2, null, gallery), 2, 2);
        assertEquals(3, a.getViewManager().getViewCount());
        assertTrue(active(a) instanceof MxHomeView);
        gallery = open(a);
        // Closing cell 0 leaves two tabs, which with the add cell still count 3.
        gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.mw_close).performClick();
        assertEquals(2, a.getViewManager().getViewCount());
        assertEquals(3, gallery.getCount());
        assertTrue(url(a, 0).startsWith("mx://"));
    }
}
