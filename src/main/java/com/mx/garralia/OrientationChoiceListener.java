/*
 * Stores the screen orientation picked in a list dialog and refreshes the cached preferences.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.preferences.AppPreferences;

final class OrientationChoiceListener
  implements DialogInterface.OnClickListener
{
  final MxBrowserActivity activity;
  final String[] orientationTypes;

  OrientationChoiceListener(MxBrowserActivity activity, String[] orientationTypes)
  {
    this.activity = activity;
    this.orientationTypes = orientationTypes;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // The list position indexes the option array, e.g. choosing the second row stores
    // orientationTypes[1]; commit writes it synchronously.
    activity.getMxSharedPreferences().edit().putString("browser_screen_orientation_type", orientationTypes[which]).commit();
    dialog.dismiss();
    // Reloading after the commit makes the cached preference fields pick up the value just stored.
    AppPreferences.getInstance().loadFrom(activity.getMxSharedPreferences());
  }
}
