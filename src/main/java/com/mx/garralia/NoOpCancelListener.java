/*
 * Cancel listener that does nothing, so cancelling the dialog has no effect beyond the dialog's
 * own handling.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class NoOpCancelListener
  implements DialogInterface.OnCancelListener
{
  final MxBrowserActivity activity;

  NoOpCancelListener(MxBrowserActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) {}
}
