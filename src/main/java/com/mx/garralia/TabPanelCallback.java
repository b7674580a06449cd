package com.mx.garralia;

import android.view.View;

import com.mx.garralia.baseui.MultiWindowsListener;

final class TabPanelCallback
  implements MultiWindowsListener
{
  final MxBrowserActivity activity;

  TabPanelCallback(MxBrowserActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onNewTab()
  {
    // The address panel is shown before the new tab opens.
    activity.addressPanel.setVisibility(View.VISIBLE);
    activity.openNewTab();
    activity.dismissMultiWindows();
  }
  
  @Override
  public final void onTabSelected(int index)
  {
    activity.tabPanel.selectTab(index);
    activity.dismissMultiWindows();
  }
  
  @Override
  public final void onTabClosed(int index, boolean dismissPanel)
  {
    if (dismissPanel) {
      activity.dismissMultiWindows();
    }
    // Read before closing because closing shifts later indexes. Closing at or before the current
    // tab moves selection left, e.g. current 3, close 1 selects 2; closing the first tab while it
    // is current selects the tab that takes its place.
    int current = activity.tabPanel.getCurrentIndex();
    activity.closeTab(index);
    if (current >= index && current > 0)
    {
      current--;
      activity.tabPanel.selectTab(current);
      return;
    }
    activity.tabPanel.selectTab(current);
  }
}
