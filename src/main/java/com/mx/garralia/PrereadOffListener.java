/*
 * Turns off the preread preference, tells the notify handler with message 1001, then closes the
 * dialog.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.preferences.AppPreferences;

final class PrereadOffListener
  implements DialogInterface.OnClickListener
{
  final MxBrowserActivity activity;

  PrereadOffListener(MxBrowserActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    AppPreferences.getInstance().putBoolean("preread_mode", false);
    activity.getNotifyHandler().sendEmptyMessage(1001);
    dialog.dismiss();
  }
}
