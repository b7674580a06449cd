/*
 * Contract the tab strip calls into; the implementer opens, closes and switches tabs by index and
 * shows the tab menu.
 */
package com.mx.garralia.baseui;

/**
 * Receives the tab strip's requests: new tab, tab menu, close, switch.
 */
public interface TabPanelListener {

    public void openNewTab();

    public void showTabContextMenu();

    /**
     * Returns false when the tab stays (the last tab is replaced instead of closed).
     */
    public boolean closeTabAt(int index);

    public void switchToTab(int index);

    public void onTabClosed(int index);
}
