package com.mx.garralia.addons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.mx.braretro.MenuPopup;
import com.mx.braretro.MxMenuItem;
import com.mx.cyvonor.JsObjMxBrowser;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.appendix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddonHooksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static List<Integer> addonCommands(MxBrowserActivity activity) {
        List<Integer> commands = new ArrayList<Integer>();
        for (MxMenuItem item : ((MenuPopup) activity.getMxMenu()).items) {
            if (item.getCommandId() >= AddonComponent.COMMAND_BASE && item.getCommandId() < AddonComponent.COMMAND_BASE + 100) {
                commands.add(item.getCommandId());
            }
        }
        return commands;
    }

    @Test
    public void addonMenuItemsAndUnknownCommandsReachTheAddonWithThePage() {
        ((MxBrowser) app).init();
        AddonTestActivity.install(app, "com.mx.app.share", 1, "m_menu", "com.mx.app.share.Send",
                "c_menu_addr", "com.mx.app.share.Address");
        MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class).setup().get();
        List<Integer> commands = addonCommands(activity);
        assertEquals(1, commands.size());
        activity.handleCommand(commands.get(0), null);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mx.app.share.Send", sent.getComponent().getClassName());
        assertEquals("mx://home", sent.getStringExtra("url"));

        activity.findViewById(R.id.show_more_function_btn).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        assertEquals("com.mx.app.share.Address", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AddonTestActivity.install(app, "com.mx.app.note", 1, "m_menu", "com.mx.app.note.Add");
        assertEquals(2, addonCommands(activity).size());
    }

    @Test
    public void installingAWebAppReloadsTheAddons() {
        ((MxBrowser) app).init();
        assertEquals(0, AddonManager2.getInstance().getInstalledAddons().size());
        shadowOf(app.getPackageManager()).installPackage(AddonTestActivity.addon("com.mx.app.web", 1));
        boolean hadSdcard = new File("/sdcard").exists(), hadWebapps = new File("/sdcard/webapp").exists();
        try {
            new JsObjMxBrowser(app).installWebApp("file:///nonexistent/mxtestapp");
        } finally {
            new File("/sdcard/webapp/mxtestapp").delete();
            if (!hadWebapps) {
                new File("/sdcard/webapp").delete();
            }
            if (!hadSdcard) {
                new File("/sdcard").delete();
            }
        }
        assertEquals("com.mx.app.web", AddonManager2.getInstance().getInstalledAddons().get(0).getId());
    }
}
