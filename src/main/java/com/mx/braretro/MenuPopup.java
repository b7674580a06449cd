/*
 * Builds its content lazily on the first showAt and wraps it in one PopupWindow, which is made
 * again after setContentView or rebuild. The items are also Views laid out in the subclass's
 * content. addItem(MxMenuItem) rebuilds built content by detaching every item view and calling
 * initMenu again. addItem with an id updates a matching item in place.
 */
package com.mx.braretro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * An MxMenu shown in a popup window over its anchor. A subclass builds the content (initMenu,
 * which calls setContentView) and the items (createMenuItem); show() runs showMenu().
 */
public abstract class MenuPopup implements MxMenu {
    public final Context context;
    protected final ViewGroup anchor;
    public final List<MxMenuItem> items = new ArrayList<MxMenuItem>();
    public final OnMxMenuItemClickListener itemClickListener;
    private View contentView;
    /**
     * Null until the first show after setContentView. rebuild and setContentView drop it so the
     * next show wraps the current content.
     */
    private PopupWindow popup;

    /** style is kept for subclasses; -1 is the default. */
    public MenuPopup(ViewGroup anchor, OnMxMenuItemClickListener listener, int style) {
        this.anchor = anchor;
        this.context = anchor.getContext();
        this.itemClickListener = listener;
    }

    public abstract void initMenu();

    public abstract MxMenuItem createMenuItem();

    public void showMenu() {
        showAt(Gravity.BOTTOM, 0, 0);
    }

    public void dismissMenu() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public void showAt(int gravity, int x, int y) {
        // initMenu runs only while there is no content. Later shows reuse the same view.
        if (contentView == null) {
            initMenu();
        }
        showPopup(gravity, x, y);
    }

    public View getItemView(int index) {
        // Items are cast straight to View, so every item the subclass creates must be a View.
        return (View) items.get(index);
    }

    public boolean isMenuShowing() {
        return popup != null && popup.isShowing();
    }

    protected void setContentView(View view) {
        contentView = view;
        popup = null;
    }

    /** Shows the content, full width, at gravity and x, y of the anchor's window. */
    protected void showPopup(int gravity, int x, int y) {
        if (contentView == null) {
            return;
        }
        if (popup == null) {
            // The last argument makes the popup focusable, so it takes key events, the back key
            // included.
            popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background lets a touch outside or the back key dismiss the popup.
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // From showMenu, Gravity.BOTTOM with 0, 0 places the popup at the bottom edge of the
        // anchor's window.
        popup.showAtLocation(anchor, gravity, x, y);
    }

    /** An item of the subclass's kind, to make others with (MxMenuItemImpl.create). */
    public Object getItemFactory() {
        return createMenuItem();
    }

    @Override
    public void show() {
        showMenu();
    }

    @Override
    public boolean isShowing() {
        return isMenuShowing();
    }

    @Override
    public void dismiss() {
        dismissMenu();
    }

    @Override
    public void rebuild() {
        // The popup is dismissed before it is dropped, so no window stays shown without a
        // reference.
        dismissMenu();
        if (popup != null) {
            popup = null;
        }
    }

    /** An item added after the content was built is shown from the next opening: the content is built again. */
    @Override
    public void addItem(MxMenuItem item) {
        items.add(item);
        if (contentView != null) {
            rebuild();
            for (MxMenuItem built : items) {
                // Each item view is detached from its old parent, because initMenu adds it to new
                // content and a view can have only one parent.
                if (((View) built).getParent() != null) {
                    ((ViewGroup) ((View) built).getParent()).removeViewInLayout((View) built);
                }
            }
            initMenu();
        }
    }

    @Override
    public void addItem(String title, Drawable icon, int command) {
        MxMenuItemImpl item = (MxMenuItemImpl) createMenuItem();
        // The command also serves as the item id.
        item.set(command, command, title, icon);
        addItem(item);
    }

    @Override
    public void addItem(int id, int command, int iconRes, String title) {
        // An existing id is updated in place, so no second item with that id is added.
        for (MxMenuItem existing : items) {
            if (existing.getId() == id) {
                MxMenuItemImpl item = (MxMenuItemImpl) existing;
                item.set(id, command, title, null);
                item.setIcon(iconRes);
                return;
            }
        }
        MxMenuItemImpl item = (MxMenuItemImpl) createMenuItem();
        item.set(id, command, title, null);
        item.setIcon(iconRes);
        // Unlike addItem(MxMenuItem), this only appends the item, and content that is already
        // built is left as it is.
        items.add(item);
    }
}
