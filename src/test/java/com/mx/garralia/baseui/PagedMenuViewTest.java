/*
 * Checks the paged menu that the Menu key opens. It covers the row of page tabs, switching pages
 * by tapping a tab, and running a command from a grid cell, which also closes the menu.
 */
package com.mx.garralia.baseui;

import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.idle;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.appendix.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagedMenuViewTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();


    @Test
    public void menuKeyOpensPagesSwitchByTabAndATapRunsTheCommand() {
        MxBrowserActivity a = launch();
        // onKeyUp is called directly with a key-up event rather than dispatched through the
        // window.
        a.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        PagedMenuView menu = (PagedMenuView) a.getMxMenu();
        assertTrue(menu.isShowing());

        // The tab row is not a child of screen, so it is found by id from the root view above
        // screen's parent.
        ViewGroup tabs = (ViewGroup) ((View) menu.screen.getParent()).getRootView()
                .findViewById(R.id.linearLayout_position);
        assertEquals(3, tabs.getChildCount());
        tabs.getChildAt(2).performClick();
        // Queued work from the tab click is run before the tab's image is read.
        idle();
        assertEquals(1, ((ImageView) tabs.getChildAt(2).findViewById(0x10)).getDrawable().getLevel());

        // Item 7 of the grid at child 1 of screen closes the menu and loads AppConfig's feedback
        // URL in the active tab.
        GridView page = (GridView) menu.screen.getChildAt(1);
        page.performItemClick(page.getAdapter().getView(7, null, page), 7, 7);
        assertFalse(menu.isShowing());
        assertEquals(AppConfig.getFeedbackUrl(), active(a).getUrl());
    }
}
