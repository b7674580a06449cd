/*
 * Builds and handles the long-press menu for the skin list. onCreateMxContextMenu stores the
 * pressed row's SkinInfo in the skin view's currentSkin, and onMxMenuItemClick later reads it to
 * uninstall or update that skin.
 */
package com.mx.garralia.clientviews;

import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.appendix.R;
import com.mx.braretro.ClientViewCallbacks;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;

final class SkinContextMenuListener implements ClientViewCallbacks {
	final MxSkinSettingsClientView skinView;

	SkinContextMenuListener(MxSkinSettingsClientView skinView) {
		this.skinView = skinView;
	}

	@Override
	public final boolean onCreateMxContextMenu(MxContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		SkinInfo skin = (SkinInfo) info.targetView.getTag();
		skinView.currentSkin = skin;
		// The menu is inflated only for a row whose id is not -1 and whose skin is neither the
		// app's own package nor remote. True is returned in every case.
		if ((info.id != -1L) && (!skin.packageName.equals(skinView.getActivity().getPackageName())) && (!skin.isRemote))
			new MxMenuInflater(skinView.getContext()).inflate(R.xml.skin_contextmenu, menu);
		return true;
	}

	@Override
	public final void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
		if (skinView.currentSkin != null) {
			switch (item.getItemId()) {
			case R.id.skin_uninstall:
				// A package: URI with ACTION_DELETE asks the system to uninstall that package.
				Uri uri = Uri.parse("package:" + skinView.currentSkin.packageName);
				Intent intent = new Intent(Intent.ACTION_DELETE, uri);
				skinView.getActivity().startActivity(intent);
				break;
			case R.id.skin_update:
				MxSkinSettingsClientView.downloadSkin(skinView, skinView.currentSkin);
				break;
			default:
				break;
			}
		}
	}
}
