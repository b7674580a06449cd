/*
 * List adapter over the market view's addonList. Each row is a single TextView with its icon on
 * the left, followed by the name and version. setIcon and getView share the icon map under the
 * adapter's own lock, and entries are never removed, so a row shows a stored icon whenever it is
 * next drawn.
 */
package com.mx.garralia.addons;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mx.garralia.appendix.R;

import java.util.HashMap;

/**
 * The rows of the market list: each addon's icon (a default one until it is loaded), name and
 * version.
 */
final class AddonsAdapter extends BaseAdapter {
	final MxAddonsListClientView view;
	/**
	 * Keyed by icon URL, so addons that share a URL share one Drawable; an addon whose iconUrl is
	 * null looks up the null key.
	 */
	private final HashMap<String, Drawable> icons = new HashMap<String, Drawable>();

	AddonsAdapter(MxAddonsListClientView view) {
		this.view = view;
	}

	synchronized void setIcon(String iconUrl, Drawable icon) {
		icons.put(iconUrl, icon);
	}

	@Override
	public int getCount() {
		return view.addonList.size();
	}

	@Override
	public Object getItem(int position) {
		return view.addonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused only when they are TextViews, and every property is set again
		// below, so no stale text or icon remains.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(view.getContext());
		AddonInfo info = view.addonList.get(position);
		Drawable icon;
		synchronized (this) {
			icon = icons.get(info.iconUrl);
		}
		row.setText(info.name + " " + info.versionName);
		// The minimum height keeps rows the same size whether or not an icon has arrived.
		row.setMinHeight(view.getResources().getDimensionPixelSize(R.dimen.view_item_height));
		row.setCompoundDrawablePadding(8);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// Until an icon is stored for its URL, the row shows the default icon.
		row.setCompoundDrawablesWithIntrinsicBounds(
				icon != null ? icon : view.getResources().getDrawable(R.drawable.default_icon), null, null, null);
		return row;
	}
}
