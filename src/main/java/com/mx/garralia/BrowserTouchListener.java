/*
 * Decides who handles each touch on the browser screen. In text-selection mode, or while the
 * bottom-visible flag is set, every event goes to the client view container and is consumed.
 * Otherwise the event is only watched: a press outside both panels in full screen closes the top
 * drawer, and lifting the finger or dragging more than 20 pixels turns on toolbar auto-hide. In
 * that case it returns false, so the event still reaches the views below.
 */
package com.mx.garralia;

import android.view.MotionEvent;

import com.mx.garralia.preferences.AppPreferences;
import com.mx.braretro.TouchInterceptor;

final class BrowserTouchListener
  extends TouchInterceptor
{
  /**
   * Set once a drag passes the threshold and cleared on the next press, so auto-hide is requested
   * at most once per gesture.
   */
  private boolean moved;
  private int downX;
  private int downY;
  final MxBrowserActivity activity;
  
  BrowserTouchListener(MxBrowserActivity activity)
  {
    super();
    this.activity = activity;
  }
  
  @Override
  public final boolean interceptTouch(MotionEvent event)
  {
    if (((ViewHost)activity.getViewManager().getCurrentView()).isSelectTextMode())
    {
      activity.clientViewContainer.handleTouch(event);
      return true;
    }
    if (activity.bottomVisibleFlag)
    {
      activity.clientViewContainer.handleTouch(event);
      return true;
    }
    int x = (int)event.getX();
    int y = (int)event.getY();
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      // A touch outside both panels in full screen mode hides them
      if (activity.mFullScreenMode)
      {
        // tempRect is shared and overwritten by the next lookup, so each hit test is saved to a
        // boolean first.
        activity.topPanel.getGlobalVisibleRect(activity.tempRect);
        boolean inTopPanel = activity.tempRect.contains(x, y);
        activity.bottomToolBar.getGlobalVisibleRect(activity.tempRect);
        boolean inBottomToolBar = activity.tempRect.contains(x, y);
        if ((!inTopPanel) && (!inBottomToolBar)) {
          MxBrowserActivity.closeTopDrawer(activity);
        }
      }
      this.downX = x;
      this.downY = y;
      this.moved = false;
      break;
    case MotionEvent.ACTION_UP:
      if ((activity.isFullScreenMode()) || (AppPreferences.getInstance().toolbarMode == 2)) {
        activity.clientViewContainer.toolbar.setAutoHide(true);
      }
      break;
    case MotionEvent.ACTION_MOVE:
      // A drag counts once either axis moves past 20 pixels from the press, e.g. down at
      // (100,100), now at (100,125) gives 25 > 20.
      if ((!this.moved) && ((Math.abs(this.downX - x) > 20) || (Math.abs(this.downY - y) > 20)))
      {
        this.moved = true;
        if ((activity.isFullScreenMode()) || (AppPreferences.getInstance().showToolbarOnScroll)) {
          activity.clientViewContainer.toolbar.setAutoHide(true);
        }
      }
      break;
    default:
      break;
    }
    return false;
  }
}
