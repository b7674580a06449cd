package com.mx.braretro;

/**
 * A view made by a HandlerFactory from a class name.
 */
public interface ViewHandler extends ClientView {
}
