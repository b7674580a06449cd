/*
 * Reports a finished page load to the view's listener, with a flag telling whether the view is in
 * the background. The toolbar is refreshed only for the active view.
 */
package com.mx.garralia;

final class PageFinishRunnable
  implements Runnable
{
  final MxBrowserClientView clientView;

  PageFinishRunnable(MxBrowserClientView clientView)
  {
    this.clientView = clientView;
  }
  
  @Override
  public final void run()
  {
    BrowserContext listener = clientView.getClientViewListener();
    clientView.getUrl();
    boolean inBackground = !clientView.isActive();
    listener.onLoadEnded(inBackground);
    clientView.onLoadFinish();
    if (clientView.isActive()) {
      clientView.updateToolbarStatus();
    }
  }
}
