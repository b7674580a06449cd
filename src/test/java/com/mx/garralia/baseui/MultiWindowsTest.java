package com.mx.garralia.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.braretro.ClientWindow;
import com.mx.garralia.appendix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiWindowsTest {
    private final List<String> calls = new ArrayList<String>();

    @Test
    public void showsOneCellPerWindowPlusAddAndEachCellActs() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        MultiWindows windows = new MultiWindows(frame, 300);
        windows.setListener(new MultiWindowsListener() {
            public void onNewTab() { calls.add("new"); }
            public void onTabSelected(int i) { calls.add("select " + i); }
            public void onTabClosed(int i, boolean noneLeft) { calls.add("close " + i + " " + noneLeft); }
        });
        ClientWindow page = isFullscreen -> Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        windows.addWindow(page, "One");
        windows.addWindow(page, "Two");
        windows.show();
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Gallery gallery = (Gallery) popup.getContentView().findViewById(R.id.gallery);
        assertEquals(3, gallery.getCount());
        View two = gallery.getAdapter().getView(1, null, gallery);
        assertEquals("Two", ((TextView) two.findViewById(R.id.mw_title)).getText().toString());
        assertTrue(((MultiWindows.MultiWindowItemView) two.findViewById(R.id.mw_snapshot)).getDrawable() != null);
        View add = gallery.getAdapter().getView(2, null, gallery);
        assertEquals(View.GONE, add.findViewById(R.id.mw_close).getVisibility());

        gallery.performItemClick(two, 1, 1);
        gallery.performItemClick(add, 2, 2);
        two.findViewById(R.id.mw_close).performClick();
        assertEquals(2, gallery.getCount());
        gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.mw_close).performClick();
        assertEquals(Arrays.asList("select 1", "new", "close 1 false", "close 0 true"), calls);

        windows.dismiss();
        assertFalse(popup.isShowing());
    }
}
