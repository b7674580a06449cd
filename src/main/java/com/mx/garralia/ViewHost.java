/*
 * Defines what the browser activity needs from a tab's content on top of ClientView and
 * ViewHandler. That covers page state, page commands such as reload, zoom and text selection,
 * lifecycle calls, and consumeUrl.
 */
package com.mx.garralia;

import android.graphics.Bitmap;

import com.mx.braretro.ClientView;
import com.mx.braretro.ViewHandler;

/**
 * A tab's content as the browser activity drives it: page state for the address bar and tab
 * title, and the page commands of the toolbars and menus.
 */
public interface ViewHost extends ClientView, ViewHandler {

    String getAppId();

    Bitmap getFavicon();

    String getTitle();

    String getUrl();

    void stopLoading();

    void reload();

    boolean isSelectTextMode();

    void cancelSelectTextMode();

    void selectText();

    void zoomIn();

    void zoomOut();

    void setoffline(boolean offline);

    int getLoadingProgress();

    void onResume();

    void onPause();

    boolean consumeUrl(CharSequence url);
}
