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

	SkinContextMenuListener(MxSkinSettingsClientView paramMxSkinSettingsClientView) {
		skinView = paramMxSkinSettingsClientView;
	}

	@Override
	public final boolean onCreateMxContextMenu(MxContextMenu paramMxContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo) {
		AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) paramContextMenuInfo;
		SkinInfo localSkinInfo = (SkinInfo) localAdapterContextMenuInfo.targetView.getTag();
		skinView.currentSkin = localSkinInfo;
		String str = "skinname=" + localSkinInfo.packageName;
		// The menu appears only for installed skins other than the app's own package, and only for
		// rows with a real id.
		if ((localAdapterContextMenuInfo.id != -1L) && (!localSkinInfo.packageName.equals(skinView.getActivity().getPackageName())) && (!localSkinInfo.isRemote))
			new MxMenuInflater(skinView.getContext()).inflate(R.xml.skin_contextmenu, paramMxContextMenu);
		return true;
	}

	@Override
	public final void onMxMenuItemClick(MxMenuItem paramMxMenuItem, ContextMenu.ContextMenuInfo paramContextMenuInfo) {
		String str1 = "skinname2=" + ((SkinInfo) ((AdapterView.AdapterContextMenuInfo) paramContextMenuInfo).targetView.getTag()).packageName + ",mCurrentTouchSkin=" + skinView.currentSkin.packageName;
		if (skinView.currentSkin != null) {
			switch (paramMxMenuItem.getItemId()) {
			// Uninstall goes through the system DELETE intent with a package: URI. Update
			// downloads the skin again.
			case R.id.skin_uninstall:
				Uri localUri = Uri.parse("package:" + skinView.currentSkin.packageName);
				Intent localIntent = new Intent("android.intent.action.DELETE", localUri);
				skinView.getActivity().startActivity(localIntent);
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
