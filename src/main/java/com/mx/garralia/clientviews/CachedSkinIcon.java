/*
 * Holds one skin package's icon behind a weak reference, so the bitmap can be reclaimed and
 * getIcon may then return null.
 */
package com.mx.garralia.clientviews;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

final class CachedSkinIcon {
	final MxSkinSettingsClientView owner;
	public String packageName;
	WeakReference<Bitmap> iconRef;

	public CachedSkinIcon(MxSkinSettingsClientView owner, String packageName, Bitmap icon) {
		this.owner = owner;
		this.packageName = packageName;
		iconRef = new WeakReference<Bitmap>(icon);
	}

	public final Bitmap getIcon() {
		return iconRef.get();
	}
}
