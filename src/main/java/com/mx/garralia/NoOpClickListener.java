/*
 * Click listener that does nothing, so the button press gets only the dialog's own handling.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class NoOpClickListener
  implements DialogInterface.OnClickListener
{
  final MxBrowserActivity activity;

  NoOpClickListener(MxBrowserActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
