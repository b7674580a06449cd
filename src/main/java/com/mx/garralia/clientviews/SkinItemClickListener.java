package com.mx.garralia.clientviews;

import android.view.View;
import android.widget.AdapterView;

final class SkinItemClickListener implements AdapterView.OnItemClickListener
{
	final MxSkinSettingsClientView skinView;

  SkinItemClickListener(MxSkinSettingsClientView paramMxSkinSettingsClientView) { skinView = paramMxSkinSettingsClientView; }

  /**
   * Installed skins are applied at once; remote ones are downloaded. The position indexes
   * installedSkins directly, so the list must have no header rows.
   */
  @Override
  public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    SkinInfo localSkinInfo = skinView.installedSkins.get(paramInt);
    if (!localSkinInfo.isRemote)
    	MxSkinSettingsClientView.selectSkin(skinView, localSkinInfo);
    else
    	MxSkinSettingsClientView.downloadSkin(skinView, localSkinInfo);
    
  }
}
