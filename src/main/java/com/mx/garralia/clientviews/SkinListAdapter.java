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
 * Adapter over installedSkins. getItem is always null and every id is 0.
 */
final class SkinListAdapter extends BaseAdapter {
	final MxSkinSettingsClientView skinView;

	SkinListAdapter(MxSkinSettingsClientView paramMxSkinSettingsClientView) {
		skinView = paramMxSkinSettingsClientView;
	}

	@Override
	public final int getCount() {
		return skinView.installedSkins.size();
	}

	@Override
	public final Object getItem(int paramInt) {
		return null;
	}

	@Override
	public final long getItemId(int paramInt) {
		return 0L;
	}

	@Override
	public final View getView(int position, View paramView, ViewGroup paramViewGroup) {
		LayoutInflater localLayoutInflater = skinView.getActivity().getLayoutInflater();
		if (paramView == null)
			paramView = localLayoutInflater.inflate(R.layout.skin_list_item, paramViewGroup, false);
		// The background is reapplied on every bind from the current skin resources.
		paramView.setBackgroundDrawable(skinView.getSkinResource().getDrawable(R.drawable.bm_bookmark_bg));
		SkinInfo localSkinInfo = skinView.installedSkins.get(position);
		((TextView) paramView.findViewById(R.id.skin_name)).setText(localSkinInfo.title);
		TextView localTextView1 = (TextView) paramView.findViewById(R.id.skin_pkgsize);
		// description is parsed as a byte count. Long.valueOf throws NumberFormatException on
		// non-numeric text.
		if (localSkinInfo.description != null)
			localTextView1.setText(BackgroundHelper.formatFileSize(paramView.getContext(), Long.valueOf(localSkinInfo.description).longValue()));
		else
			localTextView1.setText(null);
		TextView localTextView2 = (TextView) paramView.findViewById(R.id.skin_version);
		if (localSkinInfo.versionName != null)
			localTextView2.setText("v" + localSkinInfo.versionName);
		else
			localTextView2.setText(null);
		// The update label replaces the version text.
		if (localSkinInfo.hasUpdate)
			localTextView2.setText(skinView.getActivity().getString(R.string.has_update));
		ImageView localImageView1 = (ImageView) paramView.findViewById(R.id.skin_status);
		// The selected skin defaults to the app's own package, so the built-in skin shows as
		// checked when no preference is set.
		String str1 = skinView.getPreferenceStringValue(skinView.getActivity(), "default_skin_name", skinView.getActivity().getPackageName());
		// The selected state takes precedence over the remote download marker.
		if (localSkinInfo.packageName.equals(str1))
			localImageView1.setImageResource(R.drawable.ctr_radio_bg_checked);
		else if (localSkinInfo.isRemote) {
			localImageView1.setImageResource(R.drawable.m_menu_download);
		} else
			localImageView1.setImageResource(R.drawable.ctr_radio_bg_unchecked);
		ImageView localImageView2 = (ImageView) paramView.findViewById(R.id.skin_icon);
		// The app's own package uses the built-in blue icon. Others come from skinReceiver, with a
		// default icon on a miss.
		if (skinView.getActivity().getPackageName().equals(localSkinInfo.packageName)) {
			localImageView2.setImageResource(R.drawable.skin_icon_blue);
		} else {
			Bitmap localBitmap = skinView.skinReceiver.getIcon(localSkinInfo.packageName);
			if (localBitmap != null) {
				localImageView2.setImageBitmap(localBitmap);
			} else
				localImageView2.setImageResource(R.drawable.skin_icon_default);
		}
		// SkinContextMenuListener reads this tag to find the row's skin.
		paramView.setTag(localSkinInfo);
		return paramView;
	}
}
