/*
 * Frame layout that inflates a row layout into itself and keeps the title and optional icon views,
 * plus a command id separate from the view id. The three layout parameters are kept so that create
 * can make siblings with the same look. set fills in id, command, title and icon. setIcon loads
 * the icon through ThemeManager, so the current skin applies.
 */
package com.mx.braretro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A menu item that is its own view: the layout layoutRes with a title text view and an optional
 * icon view (iconViewId 0 for none). create() makes items of the same layout.
 */
public class MxMenuItemImpl extends FrameLayout implements MxMenuItem {
    private final int layoutRes;
    private final int textViewId;
    private final int iconViewId;
    private final TextView titleView;
    private final ImageView iconView;
    private int commandId;

    public MxMenuItemImpl(Context context, int layoutRes, int textViewId, int iconViewId) {
        super(context);
        this.layoutRes = layoutRes;
        this.textViewId = textViewId;
        this.iconViewId = iconViewId;
        // Attaches the layout's views under this frame, so the lookups below search them.
        inflate(context, layoutRes, this);
        // textViewId must name a TextView in layoutRes, since set writes to titleView without a
        // null check.
        titleView = (TextView) findViewById(textViewId);
        iconView = iconViewId != 0 ? (ImageView) findViewById(iconViewId) : null;
    }

    /** A new item of this layout; its id is the command. */
    public MxMenuItem create(int titleRes, int iconRes, int command) {
        // titleRes goes through getString, so it must be a string resource; the icon is resolved
        // by setIcon through the current skin.
        MxMenuItemImpl item = new MxMenuItemImpl(getContext(), layoutRes, textViewId, iconViewId);
        item.set(command, command, getContext().getString(titleRes), null);
        item.setIcon(iconRes);
        return item;
    }

    void set(int id, int command, CharSequence title, Drawable icon) {
        setId(id);
        commandId = command;
        titleView.setText(title);
        // A null icon, or a layout without an icon view, keeps whatever the view already shows.
        if (icon != null && iconView != null) {
            iconView.setImageDrawable(icon);
        }
    }

    void setIcon(int iconRes) {
        if (iconView != null) {
            iconView.setImageDrawable(ThemeManager.getInstance().getDrawable(iconRes));
        }
    }

    @Override
    public int getItemId() {
        return getId();
    }

    @Override
    public int getCommandId() {
        return commandId;
    }
}
