package com.mx.garralia.clientviews;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class LocalWebChromeClient extends WebChromeClient
{
  final MxLocalWebClientView localView;

  LocalWebChromeClient(MxLocalWebClientView paramMxLocalWebClientView)
  {
	  localView = paramMxLocalWebClientView;
  }

  /**
   * Forwards each received page title to the listener of the owning view.
   */
  @Override
  public final void onReceivedTitle(WebView paramWebView, String paramString)
  {
    localView.isActive();
    localView.getClientViewListener().onPageTitleChanged(localView, paramString);
  }
}
