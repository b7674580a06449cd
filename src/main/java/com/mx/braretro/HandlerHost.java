package com.mx.braretro;

/**
 * What hosts the handlers of a HandlerFactory.
 */
public interface HandlerHost {
}
