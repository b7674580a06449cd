/*
 * Fills each skin list row from the SkinInfo at the same position in the skin view's listedSkins:
 * the name, formatted package size, version or update notice, a status image and an icon.
 */
package com.mx.garralia.clientviews;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.appendix.R;
import com.mx.garralia.util.BackgroundHelper;

/**
 * Adapter over listedSkins. getItem is always null and every id is 0.
 */
final class SkinListAdapter extends BaseAdapter {
	final MxSkinSettingsClientView skinView;

	SkinListAdapter(MxSkinSettingsClientView skinView) {
		this.skinView = skinView;
	}

	@Override
	public final int getCount() {
		return skinView.listedSkins.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0L;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = skinView.getActivity().getLayoutInflater();
		if (convertView == null)
			convertView = inflater.inflate(R.layout.skin_list_item, parent, false);
		// The background is taken from the current skin's resources and set again on every bind,
		// recycled rows included.
		convertView.setBackgroundDrawable(skinView.getSkinResource().getDrawable(R.drawable.bm_bookmark_bg));
		SkinInfo skin = skinView.listedSkins.get(position);
		((TextView) convertView.findViewById(R.id.skin_name)).setText(skin.title);
		TextView sizeView = (TextView) convertView.findViewById(R.id.skin_pkgsize);
		// packageSize is parsed as a byte count. Long.valueOf throws NumberFormatException on
		// non-numeric text.
		if (skin.packageSize != null)
			sizeView.setText(BackgroundHelper.formatFileSize(convertView.getContext(), Long.valueOf(skin.packageSize).longValue()));
		else
			sizeView.setText(null);
		TextView versionView = (TextView) convertView.findViewById(R.id.skin_version);
		if (skin.versionName != null)
			versionView.setText("v" + skin.versionName);
		else
			versionView.setText(null);
		// An available update replaces the version text set just above.
		if (skin.hasUpdate)
			versionView.setText(skinView.getActivity().getString(R.string.has_update));
		ImageView statusView = (ImageView) convertView.findViewById(R.id.skin_status);
		String selectedSkin = skinView.getPreferenceStringValue(skinView.getActivity(), "default_skin_name", skinView.getActivity().getPackageName());
		// The selected check is tested first, so a selected skin shows as checked even if it is
		// remote; other remote skins show a download image.
		if (skin.packageName.equals(selectedSkin))
			statusView.setImageResource(R.drawable.ctr_radio_bg_checked);
		else if (skin.isRemote) {
			statusView.setImageResource(R.drawable.m_menu_download);
		} else
			statusView.setImageResource(R.drawable.ctr_radio_bg_unchecked);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.skin_icon);
		// The app's own package uses the built-in blue icon. Others come from iconCache, with a
		// default icon on a miss.
		if (skinView.getActivity().getPackageName().equals(skin.packageName)) {
			iconView.setImageResource(R.drawable.skin_icon_blue);
		} else {
			Bitmap icon = skinView.iconCache.getIcon(skin.packageName);
			if (icon != null) {
				iconView.setImageBitmap(icon);
			} else
				iconView.setImageResource(R.drawable.skin_icon_default);
		}
		// SkinContextMenuListener reads this tag back from the long-pressed row to find its skin.
		convertView.setTag(skin);
		return convertView;
	}
}
