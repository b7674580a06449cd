package com.mx.garralia.clientviews;

import android.view.View;
import android.widget.AdapterView;

final class SkinItemClickListener implements AdapterView.OnItemClickListener
{
	final MxSkinSettingsClientView skinView;

  SkinItemClickListener(MxSkinSettingsClientView skinView) { this.skinView = skinView; }

  /**
   * Installed skins are applied at once; remote ones are downloaded. The position indexes
   * listedSkins directly, so the list must have no header rows.
   */
  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    SkinInfo skin = skinView.listedSkins.get(position);
    if (!skin.isRemote)
    	MxSkinSettingsClientView.selectSkin(skinView, skin);
    else
    	MxSkinSettingsClientView.downloadSkin(skinView, skin);
    
  }
}
