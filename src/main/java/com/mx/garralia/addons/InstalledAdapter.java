/*
 * Grid adapter over the view's addons list, the store cell included. Each cell is a TextView with
 * the icon above the name. The update mark depends on offeredAddons, so the grid must be redrawn
 * when the store list arrives, as AddonsRequestListener does.
 */
package com.mx.garralia.addons;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mx.garralia.appendix.R;

/**
 * The cells of the installed addons: icon and name, and a mark when the store has a newer version.
 */
final class InstalledAdapter extends BaseAdapter {
	final MxExistsAddonsClientView view;

	InstalledAdapter(MxExistsAddonsClientView view) {
		this.view = view;
	}

	@Override
	public int getCount() {
		return view.addons.size();
	}

	@Override
	public Object getItem(int position) {
		return view.addons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(view.getContext());
		Addon addon = view.addons.get(position);
		// An addon without a label shows its id instead.
		String name = addon.name == null ? addon.id : addon.name.toString();
		// An addon with an update gets a second line, the update string, under its name.
		cell.setText(MxExistsAddonsClientView.hasNewerVersion(view, addon)
				? name + "\n" + view.getResources().getString(R.string.addons_update) : name);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		Drawable icon = addon.icon != null ? addon.icon : view.getResources().getDrawable(R.drawable.default_icon);
		// The icon is drawn at half the cell width, so a 160-pixel cell gets an 80-pixel square
		// icon.
		int size = view.getResources().getDimensionPixelSize(R.dimen.addons_cell_width) / 2;
		// setCompoundDrawables uses these bounds rather than the drawable's own size, so they must
		// be set before it is called.
		icon.setBounds(0, 0, size, size);
		cell.setCompoundDrawables(null, icon, null, null);
		return cell;
	}
}
