/*
 * Caches skin icons by package name in a list searched in order. getIcon returns the cached
 * bitmap, reloads it through the owner view when its weak reference was cleared, or loads and
 * stores it on a miss.
 */
package com.mx.garralia.clientviews;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

final class SkinIconCache {
	final MxSkinSettingsClientView owner;
	private ArrayList<CachedSkinIcon> iconEntries;

	public SkinIconCache(MxSkinSettingsClientView owner) {
		this.owner = owner;
		iconEntries = new ArrayList<CachedSkinIcon>();
	}

	public final Bitmap getIcon(String name) {
		Bitmap icon;
		Iterator<CachedSkinIcon> entries = this.iconEntries.iterator();
		while (true) {
			if (!entries.hasNext()) {
				Bitmap loaded = MxSkinSettingsClientView.getSkinIcon(owner, name);
				if (loaded != null) {
					// Only non-null loads are stored, so an icon that cannot be loaded is tried
					// again on every call.
					putIcon(name, loaded);
					icon = loaded;
				} else {
					icon = null;
				}
				break;
			}
			CachedSkinIcon entry = entries.next();
			if (entry.packageName.equals(name)) {
				icon = entry.getIcon();
				// The weak reference was cleared; reload the icon
				if (icon == null) {
					Bitmap reloaded = MxSkinSettingsClientView.getSkinIcon(owner, name);
					entry.iconRef = new WeakReference<Bitmap>(reloaded);
					icon = entry.getIcon();
				}
				break;
			}
		}
		return icon;
	}

	public final void putIcon(String name, Bitmap icon) {
		// Entries are appended with no duplicate check, and getIcon uses the first match for a
		// name.
		iconEntries.add(new CachedSkinIcon(owner, name, icon));
	}
}
