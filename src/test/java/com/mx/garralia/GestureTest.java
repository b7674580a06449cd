/*
 * Feeds synthetic one-finger strokes to the gesture overlay of a launched MxBrowserActivity. It
 * checks swipe tab switching, commands from stored gestures, gestures loaded from
 * GestureManager.gestureFile, observer counts across a recreate, and the cancelling of the layer
 * fade. stroke takes its down time from the time field, which grows by 1000 on every call, so each
 * stroke starts later than the previous one ended.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.mx.garralia.addons.AddonManager;
import com.mx.garralia.preferences.AppPreferences;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();

    private MxBrowserActivity activity;
    /**
     * Clock for the synthetic events. Moving it forward 1000 per stroke keeps event times
     * increasing from one stroke to the next.
     */
    private long time = 10000;

    private MxBrowserActivity start() {
        return activity = MxBrowserActivityTest.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/")));
    }

    /** One finger along the points (x, y pairs) on the overlay, 50 ms a step; strokes are 1 s apart. */
    private void stroke(float... xy) {
        View overlay = activity.clientViewContainer.getGestureView();
        long down = time += 1000;
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair becomes the down, the last pair the up and every pair between them a
            // move. For example, the x values 20, 120 and 260 give down, move and up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The event time is down + 25 * i, and i steps by 2 per point, so points are 50 ms
            // apart: 0, 50 and 100 ms for three points.
            overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + 25 * i, action, xy[i], xy[i + 1], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int tabs() {
        return activity.getViewManager().getViewCount();
    }

    @Test
    public void fastSwipeOnAPageGoesBackAndForward() {
        start();
        Object first = activity.getViewManager().getCurrentView();
        MxBrowserClientView second = ClientViewRegistry.getInstance().createView("mx://his");
        activity.getViewManager().addView(second, true);
        // second is added as the active tab, so a left-to-right swipe is expected to switch back
        // to first and the reverse swipe to second.
        shadowOf(Looper.getMainLooper()).idle();

        stroke(20, 200, 120, 200, 260, 200);
        assertSame(first, activity.getViewManager().getCurrentView());
        stroke(260, 200, 120, 200, 20, 200);
        assertSame(second, activity.getViewManager().getCurrentView());
    }

    @Test
    public void drawnGestureRunsTheCommandOfTheMatchingStoredGestureOnly() {
        start();
        int before = tabs();
        // This stroke goes down and back up along x = 160, while the next goes down and then left.
        // With the default gestures only the first opens a tab.
        stroke(160, 100, 160, 140, 160, 180, 160, 220, 160, 260, 160, 220, 160, 180, 160, 140);
        assertEquals(before + 1, tabs());
        stroke(160, 100, 160, 140, 160, 180, 160, 220, 120, 220, 80, 220, 40, 220);
        assertEquals(before + 1, tabs());
    }

    @Test
    public void gesturesComeFromTheFileInTheDataFolder() throws Exception {
        ((MxBrowser) RuntimeEnvironment.getApplication()).init();
        File file = GestureManager.gestureFile;
        file.getParentFile().mkdirs();
        FileWriter out = new FileWriter(file);
        // With only this line in the file, the down-and-back stroke no longer opens a tab and the
        // down-then-left stroke does, so the file's contents decide which gestures are matched.
        out.write("21 gesture_new_tab\n");
        out.close();
        try {
            start();
            int before = tabs();
            stroke(160, 100, 160, 140, 160, 180, 160, 220, 160, 260, 160, 220, 160, 180, 160, 140);
            assertEquals(before, tabs());
            stroke(160, 100, 160, 140, 160, 180, 160, 220, 120, 220, 80, 220, 40, 220);
            assertEquals(before + 1, tabs());
        } finally {
            // Deleted in finally so the written gesture file does not reach other tests.
            file.delete();
        }
    }

    @Test
    public void aRecreatedBrowserLeavesNoOldOverlayOnTheAppWideObservers() {
        ActivityController<MxBrowserActivity> browser = Robolectric.buildActivity(MxBrowserActivity.class).setup();
        // The counts are taken after setup. recreate must leave them unchanged, which means the
        // destroyed instance removed its observers from both app-wide singletons.
        int preferences = AppPreferences.getInstance().countObservers();
        int addons = AddonManager.getInstance().countObservers();
        browser.recreate();
        assertEquals(preferences, AppPreferences.getInstance().countObservers());
        assertEquals(addons, AddonManager.getInstance().countObservers());
    }

    @Test
    public void showingTheLayerCancelsARunningFade() {
        start();
        GestureOverlay overlay = activity.clientViewContainer;
        View layer = overlay.getLayerView();
        layer.setVisibility(View.VISIBLE);
        overlay.dismissLayer(2000L, 0.8F);
        Animation fade = layer.getAnimation();
        overlay.updateLayerVisibility();
        // Long.MIN_VALUE is the start time that Animation.cancel sets, so this shows that
        // updateLayerVisibility cancelled the fade started by dismissLayer.
        assertEquals(Long.MIN_VALUE, fade.getStartTime());
        // Idling for 3 s, past the 2000 ms fade, confirms that the cancelled fade no longer hides
        // the layer.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, layer.getVisibility());
    }
}
