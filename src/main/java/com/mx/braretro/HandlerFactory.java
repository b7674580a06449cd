/*
 * Holds the activity, host and callback for subclasses, which turn a class name into a ViewHandler
 * for that activity.
 */
package com.mx.braretro;

/**
 * Makes view handlers from class names for an activity.
 */
public abstract class HandlerFactory {
    protected final MxActivity activity;
    protected final HandlerHost host;
    protected final HandlerCallback callback;

    public HandlerFactory(MxActivity activity, HandlerHost host, HandlerCallback callback) {
        this.activity = activity;
        this.host = host;
        this.callback = callback;
    }

    /** Null when no handler can be made of that class. */
    public abstract ViewHandler createHandler(String className);
}
