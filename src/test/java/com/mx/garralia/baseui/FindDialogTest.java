/*
 * Checks that the find-in-page dialog forwards the user's find actions to its web view. The dialog
 * is opened by a command on the activity, and its webView field is then swapped for PageView. Each
 * button click leaves a string in calls, and the whole sequence is compared as one ordered list at
 * the end.
 */
package com.mx.garralia.baseui;

import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.appendix.R;
import com.mx.garralia.multiplesdk.MxWebClientView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FindDialogTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();

    /**
     * Filled by PageView in call order and shared with the test; each test instance gets a new
     * list.
     */
    private final List<String> calls = new ArrayList<String>();

    /** Records what the dialog hands the web view. */
    private class PageView extends WebView {
        PageView(Context context) { super(context); }
        @Override public void findAllAsync(String text) { calls.add("all " + text); }
        @Override public void findNext(boolean forward) { calls.add(forward ? "next" : "previous"); }
        @Override public void clearMatches() { calls.add("clear"); }
    }

    @Test
    public void findInPageSearchesThePageNextAndPreviousAndCloses() {
        MxBrowserActivity a = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/")));
        a.handleCommand(R.id.menu_tab_page_find, null);
        FindDialog dialog = (FindDialog) ShadowDialog.getLatestDialog();
        // Before the swap, the dialog must hold the active tab's own WebView.
        assertSame(((MxWebClientView) active(a)).getWebView(), dialog.webView);
        // The swap takes effect because the dialog reads webView at click time, as the recorded
        // calls show.
        dialog.webView = new PageView(a);
        // Next with an empty field records nothing, so the expected list starts at the first
        // find-all.
        dialog.findViewById(R.id.find_next).performClick();
        ((EditText) dialog.findViewById(R.id.find_text)).setText("word");
        // The first Next after new text runs findAllAsync; the second Next on the same text only
        // steps forward with findNext(true).
        dialog.findViewById(R.id.find_next).performClick();
        dialog.findViewById(R.id.find_next).performClick();
        // Previous steps back with findNext(false) and does not search again.
        dialog.findViewById(R.id.find_previous).performClick();
        ((EditText) dialog.findViewById(R.id.find_text)).setText("other");
        // Changed text makes this Next a fresh findAllAsync, not a step.
        dialog.findViewById(R.id.find_next).performClick();
        // Close clears the highlighted matches and dismisses the dialog.
        dialog.findViewById(R.id.find_close).performClick();
        assertEquals(Arrays.asList("all word", "next", "previous", "all other", "clear"), calls);
        assertFalse(dialog.isShowing());
    }
}
