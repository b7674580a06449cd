/*
 * Checks when the floating toolbar appears and what its buttons do. The layout-mode preference,
 * full-screen mode and a touch on the page all change its visibility. Timed hiding is driven by
 * advancing the main looper's clock instead of waiting in real time.
 */
package com.mx.garralia.baseui;

import static com.mx.garralia.MxBrowserActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.appendix.R;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatToolbarTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();


    private static void layoutMode(MxBrowserActivity a, String mode) {
        // commit writes the value synchronously, before the visibility checks that follow.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("browser_layout_mode", mode).commit();
    }

    private static void wait(int seconds) {
        // Runs every main-looper task due within the given span, so delayed hides fire without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static View button(FloatToolbar bar, int i) {
        // Each toolbar child is a container whose first child is the clickable button, so i counts
        // containers.
        return ((ViewGroup) bar.getChildAt(i)).getChildAt(0);
    }

    @Test
    public void showsInFloatingLayoutAndFullScreenActsAndHidesAfterItsDelay() {
        MxBrowserActivity a = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/")));
        FloatToolbar bar = (FloatToolbar) a.findViewById(R.id.float_tool_bar);
        // Three seconds after launch in the default layout, the bar is invisible.
        wait(3);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // Mode "1" shows the bar and mode "0" hides it again, with no looper time needed.
        layoutMode(a, "1");
        assertEquals(View.VISIBLE, bar.getVisibility());
        layoutMode(a, "0");
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // After command 32795 the activity reports full-screen mode, and the bar is visible there.
        a.handleCommand(32795, null);
        assertTrue(a.isFullScreenMode());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Button 4 opens a popup window. Two seconds later the bar is still visible, and by four
        // seconds it is hidden, so its hide delay falls between 2 and 4 seconds.
        button(bar, 4).performClick();
        assertTrue(shadowOf(a.getApplication()).getLatestPopupWindow().isShowing());
        wait(2);
        assertEquals(View.VISIBLE, bar.getVisibility());
        wait(2);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // A touch-up on the page's view brings the bar back at once.
        a.getClientViewContainer().getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Button 5 leaves full-screen mode.
        button(bar, 5).performClick();
        assertFalse(a.isFullScreenMode());
    }
}
