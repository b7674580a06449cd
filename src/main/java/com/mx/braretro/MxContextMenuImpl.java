/*
 * Keeps the item views built by add and, on each show, puts them into a fresh vertical list inside
 * a new focusable PopupWindow placed relative to the anchor. A click on an item dismisses the
 * popup and passes the item to the current listener. The context menu info is read from the owner
 * at click time. reset empties the items and closes a showing popup, so items added afterwards
 * appear on the next show.
 */
package com.mx.braretro;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A context menu in a popup: one row of text per item, width widthPx. A click dismisses it and
 * goes to the listener with the menu info that the owner frame kept (MxMainFrameLayout) or null.
 */
public class MxContextMenuImpl implements MxContextMenu {
    /**
     * The popup is placed in this view's window, offsets are measured from its top-left corner,
     * and it supplies the Context for the item views.
     */
    private final View anchor;
    /**
     * Read only on click, for its contextMenuInfo when it is an MxMainFrameLayout.
     */
    private final View owner;
    private final int width;
    private ClientViewCallbacks listener;
    private final List<MxMenuItemImpl> items = new ArrayList<MxMenuItemImpl>();
    /**
     * The popup of the last show; null until show first builds one.
     */
    private PopupWindow popup;

    public MxContextMenuImpl(View anchor, View owner, ClientViewCallbacks listener, int widthPx) {
        this.anchor = anchor;
        this.owner = owner;
        this.listener = listener;
        this.width = widthPx;
    }

    @Override
    public void reset() {
        items.clear();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void setListener(ClientViewCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public void add(String title, int id) {
        MxMenuItemImpl item = new MxMenuItemImpl(anchor.getContext(), android.R.layout.simple_list_item_1,
                android.R.id.text1, 0);
        // The menu id serves as both view id and command id, so getCommandId equals getId for
        // these items.
        item.set(id, id, title, null);
        ((TextView) item.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick((MxMenuItem) v);
            }
        });
        items.add(item);
    }

    /** An empty menu is not shown. */
    @Override
    public void show(int gravity, int x, int y) {
        if (items.isEmpty()) {
            return;
        }
        LinearLayout list = new LinearLayout(anchor.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (MxMenuItemImpl item : items) {
            // Every show reuses the same item views, and a view may have only one parent, so each
            // is taken out of the previous popup's list first; addView would otherwise throw.
            if (item.getParent() != null) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Focusable (last argument true); the height wraps the items and the width is the fixed
        // widthPx.
        popup = new PopupWindow(list, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        int[] origin = new int[2];
        // x and y are offsets from the anchor's top-left in window coordinates: an anchor at (40,
        // 100) with x 10 and y 20 gives (50, 120), interpreted with gravity.
        anchor.getLocationInWindow(origin);
        popup.showAtLocation(anchor, gravity, origin[0] + x, origin[1] + y);
    }

    private void onItemClick(MxMenuItem item) {
        // popup is set here because items can only be clicked inside a popup that show built; the
        // info is read now, so it reflects the owner's latest target.
        popup.dismiss();
        ContextMenu.ContextMenuInfo info = owner instanceof MxMainFrameLayout
                ? ((MxMainFrameLayout) owner).contextMenuInfo : null;
        if (listener != null) {
            listener.onMxMenuItemClick(item, info);
        }
    }
}
