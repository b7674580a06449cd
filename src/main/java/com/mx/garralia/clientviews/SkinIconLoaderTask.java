/*
 * Fetches, in the background, the icons for skins queued with addSkin. For each icon that loads,
 * it stores the bitmap in the skin view's iconCache, writes it as a PNG under AppConfig.skinDir
 * only when isInIconDir accepts the path, and sends message 1 to the handler, which refreshes the
 * skin list.
 */
package com.mx.garralia.clientviews;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.mx.garralia.AppConfig;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.util.BitmapUtils;
import com.mx.braretro.BackgroundTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

final class SkinIconLoaderTask extends BackgroundTask {
    final MxSkinSettingsClientView skinView;
  /**
   * Skins must be queued before the task runs. runTask only reads this list and never clears it.
   */
  private ArrayList<SkinInfo> pendingSkins = new ArrayList<SkinInfo>();

  public SkinIconLoaderTask(MxSkinSettingsClientView view, Handler handler)
  {
    super(handler, 8388627);
    skinView = view;
  }

  public final void addSkin(SkinInfo skin)
  {
    pendingSkins.add(skin);
  }

  /**
   * Compares canonical parent directories, so a package name whose path resolves outside
   * AppConfig.skinDir is never saved. A resolution failure counts as outside.
   */
  private static boolean isInIconDir(File file)
  {
    try
    {
      // The file name only serves to resolve the canonical form of skinDir as its parent.
      File dir = new File(AppConfig.skinDir + "icon.png").getCanonicalFile().getParentFile();
      File parent = file.getCanonicalFile().getParentFile();
      return dir != null && dir.equals(parent);
    }
    catch (IOException e)
    {
      return false;
    }
  }

  // Downloads each pending skin icon, caches it, saves it as a PNG and notifies the handler
  @Override
  protected final void runTask()
  {
    Iterator<SkinInfo> skins = this.pendingSkins.iterator();
    while (true)
    {
      if (!skins.hasNext())
        break;
      SkinInfo skin = skins.next();
      Drawable drawable = BackgroundHelper.loadDrawable(skin.iconUrl);
      // An icon that fails to load is skipped, with no cache entry and no message.
      if (drawable != null)
      {
        Bitmap icon = BitmapUtils.toBitmap(drawable);
        skinView.iconCache.putIcon(skin.packageName, icon);
        File iconFile = new File(AppConfig.skinDir + skin.packageName + ".png");
        // The bitmap is cached even when the path is rejected; only the file write is skipped.
        if (isInIconDir(iconFile))
          BitmapUtils.saveBitmap(iconFile, icon);
        Message message = handler.obtainMessage();
        message.what = 1;
        handler.sendMessage(message);
      }
    }
  }
}
