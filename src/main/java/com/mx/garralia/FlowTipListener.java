/*
 * Handles the save-flow tip dialog: a ticked box stores the tip flag as true, then save-flow mode
 * is enabled in both cases.
 */
package com.mx.garralia;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class FlowTipListener
  implements DialogInterface.OnClickListener
{
  final MxBrowserActivity activity;
  final CheckBox checkBox;

  FlowTipListener(MxBrowserActivity activity, CheckBox checkBox)
  {
    this.activity = activity;
    this.checkBox = checkBox;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    if (checkBox.isChecked()) {
      activity.getMxSharedPreferences().edit().putBoolean("save_flow_mode_is_show_tipmsg", true).commit();
    }
    activity.enableSaveFlowMode();
  }
}
