/*
 * Confirms a dialog choice: any button closes the activity's other tabs, but only when the
 * dialog's checkbox is ticked.
 */
package com.mx.garralia;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class CheckedConfirmListener
  implements DialogInterface.OnClickListener
{
  final MxBrowserActivity activity;
  final CheckBox checkBox;

  CheckedConfirmListener(MxBrowserActivity activity, CheckBox checkBox)
  {
    this.activity = activity;
    this.checkBox = checkBox;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    if (checkBox.isChecked()) {
      activity.closeOtherTabs();
    }
  }
}
