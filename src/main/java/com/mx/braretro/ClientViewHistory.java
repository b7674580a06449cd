/*
 * Keeps a tab's views in a list with a cursor. Going back moves the cursor and asks the
 * ViewManager to switch views; push only records.
 */
package com.mx.braretro;

import java.util.ArrayList;
import java.util.List;

/**
 * The back/forward list of one tab: widgets[index] is the view shown in the tab.
 */
public class ClientViewHistory {
    public final List<ClientView> widgets = new ArrayList<ClientView>();
    /**
     * -1 means empty. Otherwise index points into widgets.
     */
    public int index = -1;
    public final ViewManager owner;

    ClientViewHistory(ViewManager owner) {
        this.owner = owner;
    }

    public boolean canGoBack() {
        return index > 0;
    }

    public boolean canForward() {
        return index >= 0 && index < widgets.size() - 1;
    }

    public void goBack() {
        if (canGoBack()) {
            ClientView src = widgets.get(index);
            ClientView target = widgets.get(--index);
            // The -1 here, against the 1 in ClientViewHolder.addView, marks a backward move.
            ViewManager.switchView(owner, src, target, -1);
        }
    }

    /**
     * Records v as the current entry, dropping the entries after the current one; nothing changes
     * when v is the current entry already. The view shown is not changed.
     */
    public void push(ClientView v) {
        if (index >= 0 && widgets.get(index) == v) {
            return;
        }
        // Example: five views with index 1. Views 4, 3 and 2 are destroyed in that order, v is
        // added, and index becomes 2.
        while (widgets.size() > index + 1) {
            widgets.remove(widgets.size() - 1).destory();
        }
        widgets.add(v);
        index = widgets.size() - 1;
    }
}
