package com.mx.braretro;

/**
 * Told about the handlers of a HandlerFactory.
 */
public interface HandlerCallback {
}
