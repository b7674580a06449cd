/*
 * Callbacks for creating, selecting and closing windows by their position in the strip.
 */
package com.mx.garralia.baseui;

/**
 * Receives the multi-window strip's requests. The flag of onTabClosed is true when no window is
 * left.
 */
public interface MultiWindowsListener {

    public void onNewTab();

    public void onTabSelected(int index);

    public void onTabClosed(int index, boolean dismissPanel);
}
