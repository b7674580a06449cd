/*
 * Dismisses the clicked dialog whichever button was pressed; the stored activity is not consulted.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class DismissClickListener
  implements DialogInterface.OnClickListener
{
  final MxBrowserActivity activity;

  DismissClickListener(MxBrowserActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
