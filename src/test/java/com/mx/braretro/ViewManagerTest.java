package com.mx.braretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mx.garralia.appendix.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewManagerTest {
    /** A bare MxActivity that records what its view manager and notify handler tell it. */
    public static class TestActivity extends MxActivity<MxClientView> {
        final List<MxClientView> changes = new ArrayList<MxClientView>();
        final List<String> taskEvents = new ArrayList<String>();

        @Override
        protected void initMainMenu(MxMenu menu) {
        }

        @Override
        protected void setupUI() {
        }

        @Override
        protected void onCreateMxActivity(Bundle savedInstanceState) {
        }

        @Override
        public void onClientViewChange(MxClientView newView) {
            changes.add(newView);
        }

        @Override
        protected void handTaskExcuteEvent(int id, int state, int process, Object result) {
            taskEvents.add(id + " " + state + " " + result + " " + (Looper.myLooper() == Looper.getMainLooper()));
        }
    }

    private TestActivity activity;
    private ViewManager<MxClientView> manager;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(TestActivity.class);
        manager = activity.getViewManager();
    }

    private MxClientView page() {
        return new MxClientView(activity) {
        };
    }

    private View shown() {
        return ((FrameLayout) activity.findViewById(R.id.main_content)).getChildAt(0);
    }

    @Test
    public void goesBackAndForwardBetweenClientViews() {
        MxClientView a = page();
        MxClientView b = page();
        MxClientView c = page();
        manager.pushView(a);
        manager.pushView(b);
        manager.pushView(c);
        assertEquals(c, shown());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        b.goBack();
        assertEquals(a, shown());
        assertFalse(a.canGoBack());
        assertTrue(a.canForward());

        a.goForward();
        assertEquals(b, manager.getCurrent());
        assertEquals(b, shown());
        assertEquals(6, activity.changes.size());
        assertEquals(b, activity.changes.get(5));

        MxClientView d = page();
        manager.pushView(d);
        assertFalse(d.canForward());
        d.goBack();
        assertEquals(b, shown());
    }

    @Test
    public void tabsKeepTheirOwnViews() {
        MxClientView a = page();
        MxClientView b = page();
        manager.insertView(a, true, 0);
        manager.insertView(b, false, 1);
        assertEquals(a, shown());

        manager.setActiveIndex(1);
        assertEquals(b, shown());
        assertEquals(1, manager.indexOf(b));

        manager.removeViewAt(1);
        assertEquals(0, manager.getActiveIndex());
        assertEquals(a, shown());
        assertEquals(1, manager.getViewCount());
    }

    @Test
    public void backgroundTaskRunsOffTheUiThreadAndReportsOnIt() throws Exception {
        final List<Boolean> workerOnUi = new ArrayList<Boolean>();
        TaskDispatcher.getInstance().register(activity.getNotifyHandler());
        TaskDispatcher.getInstance().execute(new BackgroundTask(0x80000C) {
            @Override
            protected void onExecute() {
                workerOnUi.add(Looper.myLooper() == Looper.getMainLooper());
                sendStatus(101);
                postResult(true);
            }
        });
        for (int i = 0; i < 100 && activity.taskEvents.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[false]", workerOnUi.toString());
        assertEquals("[8388620 101 null true, 8388620 0 true true]", activity.taskEvents.toString());
    }
}
