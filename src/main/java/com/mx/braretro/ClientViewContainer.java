/*
 * Where a ViewManager puts the current client view on screen.
 */
package com.mx.braretro;

import android.view.View;

/**
 * Holds the client view that is shown in the main content.
 */
public interface ClientViewContainer {
    void setContent(ClientView clientView);

    View getView();
}
