package com.mx.garralia.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mx.braretro.CommandHandler;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.ThemeManager;
import com.mx.garralia.appendix.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatToolbarTest {

    @Test
    public void buttonsActAndTheBarHidesThreeSecondsAfterTheLastTap() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ThemeManager.getInstance().init(activity);
        List<Integer> commands = new ArrayList<Integer>();
        CommandHandler handler = (command, view) -> commands.add(command);
        // Built through MxToolBar's names, as the client views do.
        MxToolBar toolbar = (MxToolBar) View.inflate(activity, R.layout.mx_float_toolbar, null);
        activity.setContentView(toolbar);
        toolbar.beginUpdate();
        toolbar.clearItems();
        for (int command : new int[] {32784, 32785, 32789, 32790, 32848, 32795}) {
            toolbar.addItem(command, R.drawable.tb_float_zoom_in, R.drawable.tb_float_btn_bg, handler);
        }
        toolbar.endUpdate();
        toolbar.setItemState(0, 0);
        toolbar.replaceItem(4, 32788, R.drawable.tb_btn_home, R.drawable.tb_float_btn_bg, handler);
        FloatToolbar floating = (FloatToolbar) toolbar;
        assertEquals(6, floating.getChildCount());
        assertFalse(button(floating, 0).isEnabled());

        floating.setVisibility(View.INVISIBLE);
        floating.setAutoHide(true);
        assertEquals(View.VISIBLE, floating.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        button(floating, 2).performClick();
        button(floating, 4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, floating.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, floating.getVisibility());
        assertEquals(Arrays.asList(32789, 32788), commands);
    }

    private static View button(FloatToolbar toolbar, int index) {
        return ((ViewGroup) toolbar.getChildAt(index)).getChildAt(0);
    }
}
