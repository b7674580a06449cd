package com.mx.braretro;

/**
 * Another name of ClientViewContainer.
 */
public interface ViewContainer extends ClientViewContainer {
}
