package com.mx.garralia.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.EditText;

import com.mx.garralia.appendix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindDialogTest {
    private final List<String> calls = new ArrayList<String>();

    /** Records what the dialog hands the web view. */
    private class PageView extends WebView {
        PageView(Context context) { super(context); }
        @Override public void findAllAsync(String text) { calls.add("all " + text); }
        @Override public void findNext(boolean forward) { calls.add(forward ? "next" : "previous"); }
        @Override public void clearMatches() { calls.add("clear"); }
    }

    @Test
    public void findsNextAndPreviousMatchesAndCloses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FindDialog dialog = new FindDialog(activity, new PageView(activity));
        dialog.show();
        dialog.findViewById(R.id.find_next).performClick();
        ((EditText) dialog.findViewById(R.id.find_text)).setText("word");
        dialog.findViewById(R.id.find_next).performClick();
        dialog.findViewById(R.id.find_next).performClick();
        dialog.findViewById(R.id.find_previous).performClick();
        ((EditText) dialog.findViewById(R.id.find_text)).setText("other");
        dialog.findViewById(R.id.find_next).performClick();
        dialog.findViewById(R.id.find_close).performClick();
        assertEquals(Arrays.asList("all word", "next", "previous", "all other", "clear"), calls);
        assertFalse(dialog.isShowing());
    }
}
