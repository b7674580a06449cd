/*
 * Defines a popup context menu that is filled by title and id, shown at a gravity and offset, and
 * cleared with reset.
 */
package com.mx.braretro;

/**
 * A popup context menu: items are added by title and id, and a click goes to the listener.
 */
public interface MxContextMenu {
    void reset();

    void setListener(ClientViewCallbacks listener);

    /** Shows the menu with gravity at x, y within its anchor view. */
    void show(int gravity, int x, int y);

    void add(String title, int id);
}
