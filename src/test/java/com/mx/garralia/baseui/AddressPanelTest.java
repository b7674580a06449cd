package com.mx.garralia.baseui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.braretro.ThemeManager;
import com.mx.garralia.SkinManager;
import com.mx.garralia.appendix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressPanelTest {
    private final List<String> calls = new ArrayList<String>();
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private AddressPanel panel;

    private final AddressPanelListener listener = new AddressPanelListener() {
        public void onUrlSubmitted(String url, boolean newWindow) { calls.add("open " + url); }
        public void updateAddressPanelMode(CharSequence text) { calls.add("text " + text); }
        public void handleEditAction() { calls.add("reload"); }
        public void stopLoad() { calls.add("stop"); }
    };

    private AddressPanel panel() {
        ThemeManager.getInstance().init(activity);
        panel = new AddressPanel(activity, listener, (command, view) -> calls.add("command " + command));
        activity.setContentView(panel, new ViewGroup.LayoutParams(-1, 100));
        return panel;
    }

    private void type(String text) {
        panel.progressEditor.getTextView().requestFocus();
        panel.progressEditor.getTextView().setText(text);
    }

    private void enter() {
        TextView editor = panel.progressEditor.getTextView();
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private List<String> opened() {
        return calls.stream().filter(c -> c.startsWith("open")).collect(Collectors.toList());
    }

    private ViewGroup popupItems() {
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void typedAddressOpensOnEnterOrGoAndEmptyOnlyWarns() {
        panel();
        type("");
        enter();
        assertEquals(activity.getString(R.string.address_panel_error_empty), ShadowToast.getTextOfLatestToast());
        type("example.com");
        assertEquals(View.VISIBLE, panel.clearButton.getVisibility());
        enter();
        panel.setMode(0);
        type("two words");
        panel.findViewById(R.id.control_btn).performClick();
        assertEquals(Arrays.asList("open example.com", "open two words"), opened());
        assertEquals(true, calls.contains("text example.com"));
    }

    @Test
    public void controlButtonFollowsThePageAndActs() {
        panel();
        ImageView control = (ImageView) panel.findViewById(R.id.control_btn);
        panel.setProgress(40);
        assertEquals(1, control.getDrawable().getLevel());
        control.performClick();
        panel.setProgress(100);
        assertEquals(2, control.getDrawable().getLevel());
        control.performClick();
        panel.setProgress(0);
        assertEquals(3, control.getDrawable().getLevel());
        assertEquals(Arrays.asList("stop", "reload"), calls);
    }

    @Test
    public void moreMenuItemsReachTheirCommands() {
        panel().findViewById(R.id.show_more_function_btn).performClick();
        ViewGroup items = popupItems();
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).performClick();
        }
        assertEquals(Arrays.asList("command " + R.id.addr_function_page_share,
                "command " + R.id.addr_function_page_add_quick_dial,
                "command " + R.id.addr_function_page_add_bookmark), calls);
    }

    @Test
    public void pickedEngineGivesTheIconAndTheSearchUrl() {
        panel().searchEngineButton.performClick();
        assertEquals(3, popupItems().getChildCount());
        popupItems().getChildAt(1).performClick();
        assertEquals(R.drawable.search_engine_wiki,
                shadowOf(panel.searchEngineButton.getDrawable()).getCreatedFromResId());
        assertEquals("http://wiki.search.example/w/index.php?search=two+words",
                SkinManager.getInstance().toSearchUrl("two words"));
    }
}
