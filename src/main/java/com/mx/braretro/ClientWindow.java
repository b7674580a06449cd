/*
 * Returns Object so that each platform can give its own snapshot type. Callers must check the
 * type.
 */
package com.mx.braretro;

/**
 * A window shown in the multi-window strip: it gives a snapshot of itself (a Bitmap, or a
 * Picture on old platforms).
 */
public interface ClientWindow {
    Object clientSnapshot(boolean isFullscreen);
}
