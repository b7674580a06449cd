package com.mx.garralia.clientviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.navigation.ViewTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserClientViewIndexTest {
    @Test
    public void listsTheRegisteredViewsAndATapOpensOne() throws Exception {
        MxBrowserActivity activity = ViewTestActivity.browse("mx://views");
        BrowserClientViewIndex index = (BrowserClientViewIndex) activity.getViewManager().getActiveView();
        int at = index.listView.items.indexOf(MxHistoryClientView.class);
        assertTrue(at >= 0);
        assertEquals(MxHistoryClientView.class.getName(), index.listView.getAdapter().getItem(at));

        index.listView.performItemClick(null, at, at);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("mx://views/" + MxHistoryClientView.class.getName(), open.getDataString());
    }
}
