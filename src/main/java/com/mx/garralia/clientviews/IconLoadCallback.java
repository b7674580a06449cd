/*
 * Runs on the looper of the thread that creates it, where IconLoadTask's messages arrive; the
 * cache key comes from the message bundle and the icon from obj.
 */
package com.mx.garralia.clientviews;

import android.os.Handler;
import android.os.Message;

/**
 * Receives a loaded AppIcon on the UI thread, caches it under its activity class name and redraws
 * the grid.
 */
final class IconLoadCallback extends Handler {
	final DesktopAppIconLoader loader;

	IconLoadCallback(DesktopAppIconLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void handleMessage(Message message) {
		loader.iconCache.put(message.getData().getString("class"), (AppIcon) message.obj);
		loader.view.adapter.notifyDataSetChanged();
	}
}
