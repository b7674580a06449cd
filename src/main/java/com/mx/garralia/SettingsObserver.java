package com.mx.garralia;

import android.graphics.Color;

import com.mx.garralia.preferences.AppPreferences;

import java.util.Observable;
import java.util.Observer;

final class SettingsObserver
  implements Observer
{
  final MxBrowserActivity activity;

  private SettingsObserver(MxBrowserActivity activity)
  {
    this.activity = activity;
  }

  /**
   * The marker argument is ignored.
   */
  SettingsObserver(MxBrowserActivity activity, byte marker)
  {
    this(activity);
  }
  
  @Override
  public final void update(Observable observable, Object data)
  {
    AppPreferences preferences = (AppPreferences)observable;
    String gestureMode = AppPreferences.getInstance().gestureMode;
    if (activity.gestureView != null)
    {
      // Unknown gesture modes and a missing gesture view leave gestures unchanged.
      if (gestureMode.equals("close"))
      {
        activity.gestureView.setGestureEnabled(false);
      }
      else if (gestureMode.equals("open"))
      {
        activity.gestureView.setGestureEnabled(true);
        activity.gestureView.setTraceColor(1224736512);
      }
      else if (gestureMode.equals("cancel_gesture_trace"))
      {
        activity.gestureView.setGestureEnabled(true);
        // Color.alpha(0) yields 0, a fully transparent trace, so gestures work without a visible
        // trail.
        activity.gestureView.setTraceColor(Color.alpha(0));
      }
    }
    // An empty path stays empty; "a/b" becomes "a/b/"; a path already ending in "/" is kept.
    String path = preferences.basePath;
    // Make sure the stored path always ends with a slash
    AppConfig.basePath = ((path.length() > 0) && (!path.subSequence(path.length() - 1, path.length()).equals("/"))) ? (path + "/") : path;
    MxBrowserActivity.applyScreenSetting(activity, AppPreferences.getInstance().screenSetting);
  }
}
