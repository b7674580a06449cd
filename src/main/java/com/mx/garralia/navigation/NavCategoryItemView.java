/*
 * Builds a vertical layout of a clickable title above one content view. The title's click listener
 * and the expanded flag drive the toggle, and notifyStateChanged redraws the arrow from that flag.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A category of the navigation page: a title row that expands and collapses the content below it.
 */
final class NavCategoryItemView extends LinearLayout {
    final TextView titleView;
    View contentView;
    /**
     * Starts true to match the content, which is added visible; the constructor draws the arrow
     * for this state.
     */
    boolean expanded = true;
    CategoryExpandCallback expandCallback;

    NavCategoryItemView(final Context context, final int titleId, final View content) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setText(titleId);
        titleView.setOnClickListener(new CategoryToggleListener(this));
        addView(titleView);
        contentView = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        notifyStateChanged(this);
    }

    /** The arrow on the title row follows the state: up while expanded, down while collapsed. */
    static void notifyStateChanged(final NavCategoryItemView item) {
        // The flag is read only when this runs, so it must be called after expanded changes; the
        // arrow sits in the end (right) slot of the title.
        item.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.expanded
                ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float, 0);
    }
}
