/*
 * A concrete ViewManager that passes the activity, container and host straight to ViewManager. It
 * adds only the shared statBase field.
 */
package com.mx.braretro;

/**
 * The ViewManager that the browser's tab manager extends.
 */
public class ClientViewManager<T extends ClientView> extends ViewManager<T> {
    /** Base of the statistics ids reported for the tabs. */
    public static int statBase = 0;

    public ClientViewManager(MxActivity<T> activity, ClientViewContainer container, ClientViewHost<T> host) {
        super(activity, container, host);
    }
}
