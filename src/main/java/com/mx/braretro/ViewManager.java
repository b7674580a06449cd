/*
 * Keeps a list of tabs, each a ClientViewHolder with its own history and current position, plus
 * the index of the active tab (-1 when there is none). Any change that may alter the active tab's
 * current view ends in showActive. showActive goes through switchView, which puts the view in the
 * container and notifies the host only when it differs from the view last shown. Views are found
 * by scanning every tab's history. Closing tabs, replacing the active view and destroy call
 * destory on the views they drop.
 */
package com.mx.braretro;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of client views of an MxActivity. Each tab (ClientViewHolder) keeps its own back and
 * forward history; the current view of the active tab is shown in the container, and the host is
 * told of each change.
 */
public class ViewManager<T extends ClientView> {
    private final ClientViewContainer container;
    private final ClientViewHost<T> host;
    private final List<ClientViewHolder> holders = new ArrayList<ClientViewHolder>();
    /**
     * Index into holders of the active tab; -1 when there is none.
     */
    private int activeIndex = -1;
    /**
     * The view last put in the container, so switchView can skip showing it again; null after the
     * last tab closes or after destroy.
     */
    private ClientView shown;

    public ViewManager(MxActivity<T> activity, ClientViewContainer container, ClientViewHost<T> host) {
        this.container = container;
        this.host = host;
    }

    /**
     * Shows target in the owner's container (when it is not shown already) and tells the host.
     * direction is 1 going forward, -1 going back.
     */
    @SuppressWarnings("unchecked")
    public static void switchView(ViewManager owner, ClientView src, ClientView target, int direction) {
        // Showing the same view twice does nothing, so repeated showActive calls neither reset the
        // container nor notify the host again.
        if (target == null || owner.shown == target) {
            return;
        }
        owner.shown = target;
        if (owner.container != null) {
            owner.container.setContent(target);
        }
        if (owner.host != null) {
            owner.host.onClientViewChange(target);
        }
    }

    private void showActive() {
        ClientView current = getCurrent();
        if (current != null) {
            switchView(this, shown, current, 0);
        }
    }

    /** Shows v: in its own tab when a tab holds it, else pushed on the active tab. */
    public void showClientView(T v) {
        // A v found anywhere in a tab's history, not only as its current view, switches to that
        // tab.
        int tab = indexOf(v);
        if (tab < 0) {
            push(v);
            return;
        }
        ClientViewHolder holder = holders.get(tab);
        // Moving the tab's position to v makes it the current view, so back and forward continue
        // from there.
        holder.index = holder.widgets.indexOf(v);
        activeIndex = tab;
        showActive();
    }

    @SuppressWarnings("unchecked")
    public T getCurrent() {
        // null when no tab is active, so every current-view getter returns null then.
        ClientViewHolder holder = (ClientViewHolder) getHistory();
        return holder != null ? (T) holder.getView() : null;
    }

    public T getCurrentView() {
        return getCurrent();
    }

    public T getActiveView() {
        return getCurrent();
    }

    /** The active tab, or null when there is none. */
    public ClientViewHistory getHistory() {
        // Any out-of-range activeIndex, including -1, gives null.
        return activeIndex >= 0 && activeIndex < holders.size() ? holders.get(activeIndex) : null;
    }

    /** The tab that holds v, or null. */
    public ClientViewHistory getHistory(ClientView v) {
        int tab = indexOf(v);
        return tab >= 0 ? holders.get(tab) : null;
    }

    public boolean isWidgetActive(ClientView v) {
        return v != null && v == getCurrent();
    }

    /** Adds v after the current view of the active tab (a new tab when there is none) and shows it. */
    public void push(ClientView v) {
        addView(v, true);
    }

    public void pushView(T v) {
        push(v);
    }

    public void addClientView(T v) {
        push(v);
    }

    /** Adds v to the history of the active tab, after its current view; show makes it current. */
    public void addView(ClientView v, boolean show) {
        // With no active tab, v opens a new last tab and is shown regardless of the show flag.
        if (getHistory() == null) {
            insertView(v, true, holders.size());
            return;
        }
        ((ClientViewHolder) getHistory()).addView(v, show);
    }

    /**
     * Opens v in a new tab at index (clipped to the tab count); load makes the new tab active.
     * Returns v.
     */
    @SuppressWarnings("unchecked")
    public T insertView(ClientView v, boolean load, int index) {
        // Clipped to 0 to count: with 2 tabs, index 5 becomes 2 and index -3 becomes 0.
        int at = Math.max(0, Math.min(index, holders.size()));
        ClientViewHolder holder = new ClientViewHolder(this);
        holder.push(v);
        holders.add(at, holder);
        // Inserting at or before the active tab without loading shifts the index right so the same
        // tab stays active: active 1 with an insert at 0 gives active 2.
        if (activeIndex >= at && activeIndex >= 0 && !load) {
            activeIndex++;
        }
        // The first tab is always made active and shown, even when load is false.
        if (load || activeIndex < 0) {
            activeIndex = at;
            showActive();
        }
        return (T) v;
    }

    /** Puts v in place of the current view of the active tab. */
    public void replaceActiveView(ClientView v) {
        ClientViewHolder holder = (ClientViewHolder) getHistory();
        if (holder == null) {
            insertView(v, true, 0);
            return;
        }
        // The old view is destroyed only after v is shown, and never when it is v itself.
        ClientView old = holder.getView();
        holder.widgets.set(holder.index, v);
        showActive();
        if (old != null && old != v) {
            old.destory();
        }
    }

    /**
     * Puts v as the current view of tab index unless the tab holds it elsewhere in its history.
     * True when v is the tab's current view afterwards.
     */
    public boolean setViewAt(int index, ClientView v) {
        ClientViewHolder holder = holders.get(index);
        if (holder.getView() == v) {
            return true;
        }
        // A v that already sits elsewhere in this tab's history is refused rather than stored
        // twice.
        if (holder.widgets.contains(v)) {
            return false;
        }
        // Replaces in place without destroying the previous view; only when this is the active tab
        // is the container updated.
        holder.widgets.set(holder.index, v);
        if (index == activeIndex) {
            showActive();
        }
        return true;
    }

    /** Closes tab index and destroys its views; the tab after it (or the last one) becomes active. */
    public void removeViewAt(int index) {
        ClientViewHolder holder = holders.remove(index);
        // With tabs A, B, C and C active (2), removing tab 2 gives 1 (B) and removing tab 0 gives
        // 1 (still C); removing B while it is active leaves 1, now C.
        if (index < activeIndex || activeIndex >= holders.size()) {
            activeIndex--;
        }
        // With no tabs left nothing is shown, and shown is cleared so that a later tab is shown
        // afresh.
        if (holders.isEmpty()) {
            shown = null;
        } else {
            showActive();
        }
        // The closed tab's views are destroyed only after the new active view is in place.
        for (ClientView v : holder.widgets) {
            v.destory();
        }
    }

    public int getViewCount() {
        return holders.size();
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public void setActiveIndex(int index) {
        if (index >= 0 && index < holders.size()) {
            activeIndex = index;
            showActive();
        }
    }

    public ClientViewHolder getViewHolder(int index) {
        return index >= 0 && index < holders.size() ? holders.get(index) : null;
    }

    /** The index of the tab that holds v, or -1. */
    public int indexOf(ClientView v) {
        for (int i = 0; i < holders.size(); i++) {
            if (holders.get(i).widgets.contains(v)) {
                return i;
            }
        }
        return -1;
    }

    /** Saves the active tab and the state of each tab's current view. */
    public void saveState(Bundle bundle) {
        // Only each tab's current view is saved, keyed by tab position, e.g. "mx_view_0"; other
        // history entries are not saved.
        bundle.putInt("mx_active_index", activeIndex);
        for (int i = 0; i < holders.size(); i++) {
            ClientView v = holders.get(i).getView();
            if (v != null) {
                Bundle state = new Bundle();
                v.saveState(state);
                bundle.putBundle("mx_view_" + i, state);
            }
        }
    }

    /** Gives the views present the state saved for them; bundle may be null (a fresh start). */
    public void restoreState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // State is matched by tab position, so the same tabs must exist in the same order before
        // restoring.
        for (int i = 0; i < holders.size(); i++) {
            Bundle state = bundle.getBundle("mx_view_" + i);
            ClientView v = holders.get(i).getView();
            if (state != null && v != null) {
                v.restore(state);
            }
        }
        // Keeps the current active index when none was saved; setActiveIndex ignores a saved index
        // that is out of range.
        setActiveIndex(bundle.getInt("mx_active_index", activeIndex));
    }

    /** Destroys every view. */
    public void destroy() {
        // Every view in every history is destroyed, not just the current ones; afterwards the
        // manager is empty and can take new tabs.
        for (ClientViewHolder holder : holders) {
            for (ClientView v : holder.widgets) {
                v.destory();
            }
        }
        holders.clear();
        activeIndex = -1;
        shown = null;
    }

}
