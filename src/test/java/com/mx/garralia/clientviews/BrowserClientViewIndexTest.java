package com.mx.garralia.clientviews;

import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static com.mx.garralia.MxBrowserActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.MxBrowserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserClientViewIndexTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();

    @Test
    public void listsTheRegisteredViewsAndATapOpensOne() {
        MxBrowserActivity a = launch();
        a.onUrlSubmitted("mx://views", false);
        BrowserClientViewIndex index = (BrowserClientViewIndex) active(a);
        // items holds Class objects while the adapter yields class names, so the one index must
        // serve both lists.
        int at = index.listView.items.indexOf(MxHistoryClientView.class);
        assertTrue(at >= 0);
        assertEquals(MxHistoryClientView.class.getName(), index.listView.getAdapter().getItem(at));

        // The row is clicked with no view, and its position doubles as its id.
        index.listView.performItemClick(null, at, at);
        assertEquals("mx://views/" + MxHistoryClientView.class.getName(), started(a).getDataString());
    }
}
