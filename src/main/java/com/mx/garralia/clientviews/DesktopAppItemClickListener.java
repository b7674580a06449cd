/*
 * Launches the app behind a tapped desktop grid cell by its package and activity name.
 */
package com.mx.garralia.clientviews;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

final class DesktopAppItemClickListener implements AdapterView.OnItemClickListener {
	final DesktopAPPClientView view;

	DesktopAppItemClickListener(DesktopAPPClientView view) {
		this.view = view;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ResolveInfo appInfo = this.view.appList.get(position);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// An explicit component makes ACTION_MAIN start exactly this activity rather than asking
		// the user to pick one.
		intent.setComponent(new ComponentName(appInfo.activityInfo.packageName, appInfo.activityInfo.name));
		try {
			this.view.activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
