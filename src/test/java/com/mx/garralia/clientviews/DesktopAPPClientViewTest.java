package com.mx.garralia.clientviews;

import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static com.mx.garralia.MxBrowserActivityTest.started;
import static com.mx.garralia.MxBrowserActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.appendix.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesktopAPPClientViewTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();


    @Test
    public void listsLaunchableAppsWithTheirLabelsAndIconsAndATapStartsOne() throws Exception {
        MxBrowserActivity a = launch();
        ResolveInfo notes = new ResolveInfo();
        notes.nonLocalizedLabel = "Notes";
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "com.example.notes";
        notes.activityInfo.name = "com.example.notes.Main";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        notes.activityInfo.applicationInfo.packageName = "com.example.notes";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), notes);

        a.onUrlSubmitted("mx://apps", false);
        final DesktopAPPClientView apps = (DesktopAPPClientView) active(a);
        // The test does not fix the order of appList, so the row is found by activity name. If the
        // name repeated, the last match would win.
        int position = -1;
        for (int i = 0; i < apps.appList.size(); i++) {
            if ("com.example.notes.Main".equals(apps.appList.get(i).activityInfo.name)) position = i;
        }
        // Copied into a final local so the lambda below can capture it.
        final int at = position;
        waitFor(() -> "Notes".equals(((TextView) apps.adapter.getView(at, null, apps.grid)
                .findViewById(R.id.item_title)).getText().toString()));
        View cell = apps.adapter.getView(at, null, apps.grid);
        assertNotNull(((ImageView) cell.findViewById(R.id.item_icon)).getDrawable());

        // The cell built by getView is passed as the clicked view, and started then reads back the
        // intent the browser launched.
        apps.grid.performItemClick(cell, at, at);
        Intent app = started(a);
        assertEquals(Intent.ACTION_MAIN, app.getAction());
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), app.getComponent());
    }
}
