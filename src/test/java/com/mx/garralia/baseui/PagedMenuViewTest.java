package com.mx.garralia.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.mx.braretro.ClientView;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxMenu;
import com.mx.braretro.MxMenuItemImpl;
import com.mx.garralia.appendix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagedMenuViewTest {

    /** An activity with the main menu as the browser builds it: ten items, so two pages. */
    public static class MenuActivity extends MxActivity<ClientView> {
        final List<Integer> commands = new ArrayList<Integer>();

        @Override
        protected MxMenu createMxMenuImpl() {
            return new PagedMenuView(getMainFrame(), this, this);
        }

        @Override
        protected void initMainMenu(MxMenu menu) {
            MxMenuItemImpl factory = (MxMenuItemImpl) ((PagedMenuView) menu).getItemFactory();
            for (int i = 0; i < 10; i++) {
                menu.addItem(factory.create(R.string.menu_tool, R.drawable.m_menu_share, 32800 + i));
            }
        }

        @Override
        protected void setupUI() {
        }

        @Override
        protected void onCreateMxActivity(Bundle savedInstanceState) {
        }

        @Override
        public boolean handleDefaultCommand(int command, View view) {
            return commands.add(command);
        }
    }

    @Test
    public void menuKeyOpensPagesSwitchByTabAndATapRunsTheCommand() {
        MenuActivity activity = Robolectric.setupActivity(MenuActivity.class);
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        PagedMenuView menu = (PagedMenuView) activity.getMxMenu();
        assertTrue(menu.isShowing());

        ViewGroup tabs = (ViewGroup) ((View) menu.screen.getParent()).getRootView()
                .findViewById(R.id.linearLayout_position);
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ImageView) tabs.getChildAt(1).findViewById(0x10)).getDrawable().getLevel());

        GridView page = (GridView) menu.screen.getChildAt(1);
        assertEquals(2, page.getAdapter().getCount());
        page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
        assertFalse(menu.isShowing());
        assertEquals(Arrays.asList(32808), activity.commands);
    }
}
