package com.mx.garralia.clientviews;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Linear list keyed by package name. Lookups scan every entry.
 */
final class SkinIconCache {
	final MxSkinSettingsClientView owner;
	private ArrayList<CachedSkinIcon> iconEntries;

	public SkinIconCache(MxSkinSettingsClientView owner) {
		this.owner = owner;
		iconEntries = new ArrayList<CachedSkinIcon>();
	}

	public final Bitmap getIcon(String name) {
		Bitmap localObject;
		Iterator<CachedSkinIcon> localIterator = this.iconEntries.iterator();
		while (true) {
			if (!localIterator.hasNext()) {
				// On a miss only a non-null icon is cached, so a failed load is retried on each
				// call.
				Bitmap localBitmap = MxSkinSettingsClientView.getSkinIcon(owner, name);
				if (localBitmap != null) {
					putIcon(name, localBitmap);
					localObject = localBitmap;
				} else {
					localObject = null;
				}
				break;
			}
			CachedSkinIcon localCachedSkinIcon = localIterator.next();
			if (localCachedSkinIcon.packageName.equals(name)) {
				localObject = localCachedSkinIcon.getIcon();
				// The weak reference was cleared; reload the icon
				if (localObject == null) {
					// The reload may return null too. The entry stays, and null is returned.
					Bitmap localBitmap2 = MxSkinSettingsClientView.getSkinIcon(owner, name);
					localCachedSkinIcon.iconRef = new WeakReference<Bitmap>(localBitmap2);
					localObject = localCachedSkinIcon.getIcon();
				}
				break;
			}
		}
		return localObject;
	}

	/**
	 * Appends without checking for duplicates. getIcon returns the first entry with a matching
	 * name, so an earlier entry shadows later ones.
	 */
	public final void putIcon(String name, Bitmap icon) {
		CachedSkinIcon localCachedSkinIcon = new CachedSkinIcon(owner, name, icon);
		iconEntries.add(localCachedSkinIcon);
	}
}
