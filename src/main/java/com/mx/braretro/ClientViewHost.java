/*
 * Gets the newly shown view after each switch, typed to the manager's view class.
 */
package com.mx.braretro;

/**
 * Told by the ViewManager each time another client view is shown.
 */
public interface ClientViewHost<T extends ClientView> {
    void onClientViewChange(T newView);
}
