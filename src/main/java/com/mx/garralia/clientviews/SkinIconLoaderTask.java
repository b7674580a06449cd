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
  private ArrayList<SkinInfo> pendingSkins = new ArrayList<SkinInfo>();

  public SkinIconLoaderTask(MxSkinSettingsClientView view, Handler handler)
  {
    super(handler, 8388627);
    skinView = view;
  }

  public final void addSkin(SkinInfo paramSkinInfo)
  {
    pendingSkins.add(paramSkinInfo);
  }

  /**
   * Compares canonical parent directories, so a package name whose path resolves outside
   * skinIconDir is never saved. A resolution failure counts as outside.
   */
  private static boolean isInIconDir(File file)
  {
    try
    {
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
    // Skins whose icon fails to load are skipped and send no message. Each loaded icon sends one
    // message.
    Iterator<SkinInfo> localIterator = this.pendingSkins.iterator();
    while (true)
    {
      boolean bool = localIterator.hasNext();
      if (!bool)
        break;
      SkinInfo localSkinInfo = localIterator.next();
      Drawable localDrawable = BackgroundHelper.loadDrawable(localSkinInfo.iconUrl);
      if (localDrawable != null)
      {
        Bitmap localBitmap = BitmapUtils.toBitmap(localDrawable);
        // The icon is cached in memory before the file write, so the list can show it even when
        // saving is skipped.
        skinView.skinReceiver.putIcon(localSkinInfo.packageName, localBitmap);
        String str = AppConfig.skinDir + localSkinInfo.packageName + ".png";
        File iconFile = new File(str);
        if (isInIconDir(iconFile))
          BitmapUtils.saveBitmap(iconFile, localBitmap);
        // SkinSettingsHandler handles what 1 by refreshing the skin adapter.
        Message message = handler.obtainMessage();
        message.what = 1;
        handler.sendMessage(message);
      }
    }
  }
}
