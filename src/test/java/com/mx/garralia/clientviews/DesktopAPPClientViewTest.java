package com.mx.garralia.clientviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.mx.garralia.appendix.R;
import com.mx.garralia.navigation.ViewTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesktopAPPClientViewTest {
    private final ViewTestActivity activity = Robolectric.setupActivity(ViewTestActivity.class);

    @Test
    public void listsLaunchableAppsWithTheirLabelsAndATapStartsOne() throws Exception {
        ResolveInfo notes = new ResolveInfo();
        notes.nonLocalizedLabel = "Notes";
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "com.example.notes";
        notes.activityInfo.name = "com.example.notes.Main";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        notes.activityInfo.applicationInfo.packageName = "com.example.notes";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), notes);

        final DesktopAPPClientView apps = activity.open(DesktopAPPClientView.class, "mx://apps");
        int position = -1;
        for (int i = 0; i < apps.appList.size(); i++) {
            if ("com.example.notes.Main".equals(apps.appList.get(i).activityInfo.name)) position = i;
        }
        final int at = position;
        View cell = apps.adapter.getView(at, null, apps.grid);
        ViewTestActivity.waitFor(() -> "Notes".equals(((TextView) apps.adapter.getView(at, null, apps.grid)
                .findViewById(R.id.item_title)).getText().toString()));

        apps.grid.performItemClick(cell, at, at);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), started.getComponent());
    }
}
