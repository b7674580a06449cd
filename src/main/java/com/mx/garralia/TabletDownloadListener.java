/*
 * Starts a download of a fixed package address into a fixed file name, passing the remaining
 * arguments as constant values.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.download.DownloadHelper;

final class TabletDownloadListener
  implements DialogInterface.OnClickListener
{
  final MxBrowserActivity activity;

  TabletDownloadListener(MxBrowserActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    DownloadHelper.startDownload(activity, "https://download.example/download/browser/2821/browser_tablet_8266.apk", "mxbrowser_tablet.apk", 3, Boolean.valueOf(false), true);
  }
}
