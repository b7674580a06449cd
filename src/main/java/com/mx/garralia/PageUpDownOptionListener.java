/*
 * Applies the page up/down options dialog. Both checkbox states are written to the preferences and
 * read back into the cached fields. For a web client view, the on-screen page control is then
 * shown or hidden to match the first box.
 */
package com.mx.garralia;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.mx.garralia.appendix.R;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.preferences.AppPreferences;

final class PageUpDownOptionListener
  implements DialogInterface.OnClickListener
{
  final MxBrowserActivity activity;
  final CheckBox pageUpDownBox;
  final CheckBox volumeBox;
  final ViewHost viewHost;

  PageUpDownOptionListener(MxBrowserActivity activity, CheckBox pageUpDownBox, CheckBox volumeBox, ViewHost viewHost)
  {
    this.activity = activity;
    this.pageUpDownBox = pageUpDownBox;
    this.volumeBox = volumeBox;
    this.viewHost = viewHost;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // The states are stored first and then read back, so the cached fields match what was just
    // saved.
    AppPreferences.getInstance().putBoolean("page_up_down", pageUpDownBox.isChecked());
    AppPreferences.getInstance().putBoolean("page_up_down_volume", volumeBox.isChecked());
    AppPreferences.getInstance().pageUpDown = AppPreferences.getInstance().getBoolean("page_up_down", false);
    AppPreferences.getInstance().pageUpDownVolume = AppPreferences.getInstance().getBoolean("page_up_down_volume", false);
    // Only a web client view has a page control, so other hosts get just the stored preferences.
    if ((viewHost instanceof MxWebClientView))
    {
      View pageControl = activity.findViewById(R.id.page_control);
      // Unchecked hides the control with INVISIBLE, keeping its space. Checked shows it, or sets
      // up the side toolbar when the view does not exist yet.
      if (!pageUpDownBox.isChecked())
      {
        if (pageControl != null) {
          pageControl.setVisibility(View.INVISIBLE);
        }
      }
      else if (pageControl != null)
      {
        pageControl.setVisibility(View.VISIBLE);
      }
      else
      {
        ((MxWebClientView)viewHost).setupSideToolbar();
      }
    }
  }
}
