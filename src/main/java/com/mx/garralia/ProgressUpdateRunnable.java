/*
 * Passes a page's load progress to the view's listener, flagged as background when the view is not
 * active.
 */
package com.mx.garralia;

final class ProgressUpdateRunnable
  implements Runnable
{
  final MxBrowserClientView clientView;
  final int progress;

  ProgressUpdateRunnable(MxBrowserClientView clientView, int progress)
  {
    this.clientView = clientView;
    this.progress = progress;
  }
  
  @Override
  public final void run()
  {
    BrowserContext listener = clientView.getClientViewListener();
    boolean inBackground = !clientView.isActive();
    listener.onProgressChanged(progress, inBackground);
  }
}
