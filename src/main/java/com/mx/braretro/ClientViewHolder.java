/*
 * Adds view access and two ways of appending to the inherited history. A switch is asked of the
 * ViewManager only when this holder is its current history.
 */
package com.mx.braretro;

import java.util.ArrayList;

/**
 * One tab of the ViewManager, with its history.
 */
public class ClientViewHolder extends ClientViewHistory {
    ClientViewHolder(ViewManager owner) {
        super(owner);
    }

    /** The view the tab shows, or null for an empty tab. */
    public ClientView getView() {
        return index >= 0 ? widgets.get(index) : null;
    }

    public ArrayList getViews() {
        // A copy, so callers can change it without touching the history.
        return new ArrayList<ClientView>(widgets);
    }

    /** Adds v after the last entry without showing it (a page to go forward to). */
    public void addView(ClientView v) {
        widgets.add(v);
        // The first view in an empty tab becomes current. Later views wait ahead as forward
        // entries.
        if (index < 0) {
            index = 0;
        }
    }

    /**
     * Adds v after the current entry, dropping the entries after it; with show, v becomes the
     * current entry and, in the active tab, is shown.
     */
    public void addView(ClientView v, boolean show) {
        if (!show) {
            while (widgets.size() > index + 1) {
                widgets.remove(widgets.size() - 1).destory();
            }
            addView(v);
            return;
        }
        ClientView src = getView();
        push(v);
        // In a background tab, v is only recorded and is not switched to here.
        if (owner.getHistory() == this) {
            ViewManager.switchView(owner, src, v, 1);
        }
    }
}
