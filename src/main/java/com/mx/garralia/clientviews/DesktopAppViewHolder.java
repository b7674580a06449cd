/*
 * Holds a grid cell's title and icon views so that rebinding the cell skips the lookups; it also
 * links back to the owning page.
 */
package com.mx.garralia.clientviews;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one grid cell, kept in the cell's tag.
 */
final class DesktopAppViewHolder {
	final DesktopAPPClientView view;
	TextView title;
	ImageView icon;

	DesktopAppViewHolder(DesktopAPPClientView view) {
		this.view = view;
	}
}
