/*
 * Rebuilds the toolbar when the toolbar mode changes. In full screen nothing is changed.
 */
package com.mx.garralia;

import com.mx.garralia.appendix.R;
import com.mx.garralia.preferences.AppPreferences;

import java.util.Observable;
import java.util.Observer;

final class ToolbarModeObserver
  implements Observer
{
  final MxBrowserActivity activity;

  ToolbarModeObserver(MxBrowserActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void update(Observable observable, Object data)
  {
    if (!activity.isFullScreenMode())
    {
      // The layout changes first; the buttons set below belong to the new layout.
      MxBrowserActivity.changeLayoutMode(activity, ((AppPreferences)observable).toolbarMode);
      // Mode 2 fills toolbar slots 4 and 5 and sets slot 4 to state 1. Every other mode replaces
      // only slot 4.
      if (((AppPreferences)observable).toolbarMode == 2)
      {
        activity.clientViewContainer.toolbar.setButton(4, 32788, R.drawable.tb_btn_home, R.drawable.tb_float_btn_bg, activity);
        activity.clientViewContainer.toolbar.setButtonState(4, 1);
        activity.clientViewContainer.toolbar.setButton(5, 32795, R.drawable.tb_float_btn_fullscreen, R.drawable.tb_float_btn_bg, activity);
      }
      else
      {
        activity.clientViewContainer.toolbar.setButton(4, 32848, R.drawable.tb_float_btn_multiwindow, R.drawable.tb_float_btn_bg, activity);
      }
    }
  }
}
