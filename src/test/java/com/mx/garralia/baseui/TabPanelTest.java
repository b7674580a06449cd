package com.mx.garralia.baseui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.braretro.MxMainFrameLayout;
import com.mx.braretro.ThemeManager;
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
public class TabPanelTest {
    private final List<String> calls = new ArrayList<String>();
    private TabPanel panel;

    /** Does what the browser activity does with each request. */
    private final TabPanelListener listener = new TabPanelListener() {
        public void openNewTab() { calls.add("new"); panel.addTab("New", true); }
        public void showTabContextMenu() { calls.add("menu"); panel.showContextMenu(); }
        public boolean closeTabAt(int i) { calls.add("close " + i); return panel.getCount() > 1; }
        public void switchToTab(int i) { calls.add("switch " + i); }
        public void onTabClosed(int i) { panel.removeTab(i); }
    };

    private String title(int i) {
        return ((TextView) ((ViewGroup) tabCell(i)).getChildAt(0)).getText().toString();
    }

    private View tabCell(int i) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
        return tabs.getChildAt(i);
    }

    private void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ThemeManager.getInstance().init(activity);
        MxMainFrameLayout frame = new MxMainFrameLayout(activity);
        activity.setContentView(frame);
        panel = new TabPanel(activity, listener);
        panel.setCallback((command, view) -> calls.add("command " + command));
        frame.addView(panel, new ViewGroup.LayoutParams(-1, 100));
        panel.addTab("A", false);
        panel.addTab("B", true);
        panel.addTab("C", false, 1);
    }

    @Test
    public void addsSelectsClosesAndShowsTitles() {
        setUp();
        assertEquals(Arrays.asList("A", "C", "B"), Arrays.asList(title(0), title(1), title(2)));
        assertEquals(2, panel.getCurrent());
        panel.setTitle("Bee");
        panel.updateTitle("Cee", 1);
        assertEquals(Arrays.asList("A", "Cee", "Bee"), Arrays.asList(title(0), title(1), title(2)));

        tabCell(0).performClick();
        ((ViewGroup) tabCell(2)).getChildAt(1).performClick();
        panel.getChildAt(1).performClick();
        assertEquals(Arrays.asList("switch 0", "close 2", "switch 0", "new"), calls);
        assertEquals(Arrays.asList("A", "Cee", "New"), Arrays.asList(title(0), title(1), title(2)));
        assertEquals(2, panel.getCurrent());
    }

    @Test
    public void removingTheCurrentTabSelectsTheNextAndTheLastTabStays() {
        setUp();
        panel.selectTab(1);
        panel.removeTab(1);
        assertEquals(1, panel.getCurrent());
        assertEquals("B", title(1));
        panel.removeTab(1);
        panel.removeTab(0);
        assertEquals(1, panel.getCount());
        assertEquals(Arrays.asList("switch 1", "close 1", "switch 1", "close 1", "switch 0", "close 0"), calls);
    }

    @Test
    public void longPressMenuRunsEachItem() {
        setUp();
        tabCell(1).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) popup.getContentView();
        assertEquals(8, items.getChildCount());
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).performClick();
        }
        assertEquals(Arrays.asList("switch 1", "menu",
                "command " + R.id.menu_tab_page_select_mode, "command " + R.id.menu_tab_page_find,
                "command " + R.id.menu_tab_page_set_homepage, "command " + R.id.menu_tab_page_add_desktop,
                "command " + R.id.menu_tab_page_add_quick_dial, "command " + R.id.menu_tab_page_send_to_pc,
                "command " + R.id.menu_tab_page_download_from_pc, "command " + R.id.menu_tab_page_close_others),
                calls);
    }
}
