/*
 * Observes preference changes and pushes them into the activity. The gesture mode sets the add-on
 * view state and the trace color. The base path becomes the download directory with a trailing
 * slash, and the screen orientation is applied again.
 */
package com.mx.garralia;

import android.graphics.Color;

import com.mx.garralia.preferences.AppPreferences;

import java.util.Observable;
import java.util.Observer;

final class SettingsObserver
  implements Observer
{
  final MxBrowserActivity activity;

  SettingsObserver(MxBrowserActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void update(Observable observable, Object data)
  {
    AppPreferences preferences = (AppPreferences)observable;
    String gestureMode = AppPreferences.getInstance().gestureMode;
    // Unknown gesture modes leave the view as it is; nothing is changed while the container is
    // null.
    if (activity.clientViewContainer != null)
    {
      if (gestureMode.equals("close"))
      {
        activity.clientViewContainer.setAddonViewEnabled(false);
      }
      else if (gestureMode.equals("open"))
      {
        activity.clientViewContainer.setAddonViewEnabled(true);
        activity.clientViewContainer.setPaintColor(0x48ffff00);
      }
      else if (gestureMode.equals("cancel_gesture_trace"))
      {
        activity.clientViewContainer.setAddonViewEnabled(true);
        // Color.alpha(0) is 0, so the gesture trace is painted fully transparent.
        activity.clientViewContainer.setPaintColor(Color.alpha(0));
      }
    }
    String path = preferences.basePath;
    // Make sure the stored path always ends with a slash
    AppConfig.downloadDir = ((path.length() > 0) && (!path.subSequence(path.length() - 1, path.length()).equals("/"))) ? (path + "/") : path;
    MxBrowserActivity.applyScreenOrientation(activity, AppPreferences.getInstance().screenSetting);
  }
}
