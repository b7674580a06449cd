/*
 * Runs the browser activity under Robolectric to check MxActivity behavior. Full screen follows
 * orientation until a command toggles it by hand. A skin command switches the list to its night
 * background. TaskDispatcher runs a BackgroundTask on a worker thread, and its messages arrive on
 * the main thread. The helpers rotate the activity, check the full-screen state from four places
 * at once and find a list view in the active view's tree.
 */
package com.mx.braretro;

import static com.mx.garralia.MxBrowserActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.appendix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The framework's screens in the first activity that uses them, the browser; its background tasks. */
@RunWith(RobolectricTestRunner.class)
public class MxActivityTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();


    /** The browser on a web page (the home view's quick-dial work would outlive a short test). */
    private static MxBrowserActivity browser() {
        return launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/")));
    }

    private static void rotate(MxActivity<?> a, int orientation) {
        Configuration c = new Configuration(a.getResources().getConfiguration());
        c.orientation = orientation;
        // Both rotations set the hardware keyboard the same way, so only the orientation differs
        // between calls.
        c.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        // Calls the handler directly; the activity is not recreated.
        a.onConfigurationChanged(c);
    }

    private static boolean fullScreen(MxActivity<?> a) {
        // The window flag, both panels being gone and isFullScreenMode must all agree, so any
        // mismatch fails inside this helper.
        boolean flag = (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        assertEquals(flag, a.getTopContentView().getVisibility() == View.GONE);
        assertEquals(flag, a.getBottomContentView().getVisibility() == View.GONE);
        assertEquals(flag, a.isFullScreenMode());
        return flag;
    }

    @Test
    public void fullScreenHidesThePanelsAndFollowsTheRotationUnlessChosenByHand() {
        MxBrowserActivity a = browser();
        assertFalse(fullScreen(a));
        rotate(a, Configuration.ORIENTATION_LANDSCAPE);
        assertTrue(fullScreen(a));
        rotate(a, Configuration.ORIENTATION_PORTRAIT);
        assertFalse(fullScreen(a));
        // After this command a portrait rotation leaves full screen on, so the state no longer
        // follows rotation; the same command again turns it off.
        a.handleCommand(32795, null);
        rotate(a, Configuration.ORIENTATION_PORTRAIT);
        assertTrue(fullScreen(a));
        a.handleCommand(32795, null);
        assertFalse(fullScreen(a));
    }

    @Test
    public void theSkinnedListTakesTheNightBackgroundOnASkinChange() {
        MxBrowserActivity a = browser();
        a.onUrlSubmitted("mx://his", false);
        // The active view must be a ClientView; its view tree is searched depth first for the
        // list.
        MxListView list = find(((ClientView) a.getViewManager().getActiveView()).getView());
        assertEquals(R.drawable.list_bg, background(list));
        a.handleCommand(32818, null);
        // After command 32818 the same list instance shows the night drawable without being
        // rebuilt.
        assertEquals(R.drawable.list_bg_night, background(list));
    }

    private static int background(View list) {
        // The background must be a BitmapDrawable. Its shadow reports the resource id the bitmap
        // was decoded from.
        return shadowOf(((BitmapDrawable) list.getBackground()).getBitmap()).getCreatedFromResId();
    }

    private static MxListView find(View v) {
        if (v instanceof MxListView) {
            return (MxListView) v;
        }
        // Searches depth first in child order. A view that is not a ViewGroup ends the loop at
        // once, and null means no MxListView exists anywhere below.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            MxListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aBackgroundTaskRunsOffTheUiThreadAndReportsOnIt() throws Exception {
        // Synchronized because both the worker thread and the main thread add to it.
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        Handler ui = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Records what, arg1, obj and whether the handler runs on the main looper.
                seen.add(msg.what + " " + msg.arg1 + " " + msg.obj + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        TaskDispatcher.getInstance().execute(new BackgroundTask(ui, 0x80000C) {
            @Override
            protected void onExecute() {
                seen.add("worker on ui " + (Looper.myLooper() == Looper.getMainLooper()));
                sendStatus(101);
                // sendStatus(101) arrives with arg1 101 and no obj, and postResult(true) arrives
                // with arg1 0 and obj true. Both carry what 0x80000C, which prints as 8388620.
                postResult(true);
            }
        });
        // Up to 100 rounds of 20 ms, about 2 s. Each round idles the main looper so the worker's
        // messages get handled, and the loop stops at three entries.
        for (int i = 0; i < 100 && seen.size() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[worker on ui false, 8388620 101 null true, 8388620 0 true true]", seen.toString());
    }
}
