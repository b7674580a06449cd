/*
 * Runs in the background through BackgroundTask: it reads the ResolveInfo at its grid position
 * from the page's appList and loads the icon and label with the package manager. The result goes
 * back as a message whose what is the position and whose data carries className, the key
 * IconLoadCallback caches under.
 */
package com.mx.garralia.clientviews;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Message;

import com.mx.braretro.BackgroundTask;

/**
 * Loads the icon and label of the app at one grid position and hands them to the callback.
 */
final class IconLoadTask extends BackgroundTask {
	final DesktopAppIconLoader loader;
	final IconLoadCallback callback;
	final int position;
	final String className;

	IconLoadTask(DesktopAppIconLoader loader, IconLoadCallback handler, int position, String className,
			IconLoadCallback callback) {
		super(handler, 8388640);
		this.loader = loader;
		this.callback = callback;
		this.position = position;
		this.className = className;
	}

	@Override
	protected final void runTask() {
		ResolveInfo info = loader.view.appList.get(position);
		PackageManager pm = loader.view.activity.getPackageManager();
		AppIcon icon = new AppIcon();
		icon.drawable = info.loadIcon(pm);
		icon.title = info.loadLabel(pm);
		// obtainMessage(what, obj) puts the position in what and the AppIcon in obj.
		Message message = callback.obtainMessage(position, icon);
		message.getData().putString("class", className);
		callback.sendMessage(message);
	}
}
