/*
 * The contract the ViewManager drives for each screen in a tab. A screen gives its view, saves and
 * restores state, moves back and forward, and answers results, size and configuration changes.
 */
package com.mx.braretro;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

/**
 * A screen shown in the main content of an MxActivity and kept in the ViewManager's tabs.
 */
public interface ClientView extends CommandHandler, ClientWindow {
    void setGroupId(String groupId);

    View getView();

    void saveState(Bundle bundle);

    boolean restore(Bundle bundle);

    boolean canForward();

    boolean canGoBack();

    void goBack();

    void goForward();

    /** Runs after the view was shown and attached. */
    void afterActive();

    void onActive();

    void onScreenSizeChange();

    void onConfigurationChanged(Configuration newConfig);

    void onClientViewResult(Intent data, int requestCode, int resultCode);

    void destory();
}
