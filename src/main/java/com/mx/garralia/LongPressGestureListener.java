/*
 * Turns a long press into the context menu of the current page's view, but only while that view
 * exists and is attached to a parent.
 */
package com.mx.garralia;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class LongPressGestureListener
  extends GestureDetector.SimpleOnGestureListener
{
  final MxBrowserActivity activity;

  LongPressGestureListener(MxBrowserActivity activity)
  {
    super();
    this.activity = activity;
  }
  
  @Override
  public final void onLongPress(MotionEvent event)
  {
    View view = activity.getViewManager().getCurrentView().getView();
    if ((view != null) && (view.getParent() != null)) {
      view.showContextMenu();
    }
  }
}
