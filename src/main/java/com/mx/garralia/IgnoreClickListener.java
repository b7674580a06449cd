/*
 * Click listener that does nothing itself, leaving the button press to the dialog's own handling.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class IgnoreClickListener
  implements DialogInterface.OnClickListener
{
  final MxBrowserActivity activity;

  IgnoreClickListener(MxBrowserActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
