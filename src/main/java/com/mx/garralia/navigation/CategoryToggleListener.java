package com.mx.garralia.navigation;

import android.view.View;

/// Click listener that toggles the expanded state
/// of category item view instances.
final class CategoryToggleListener implements View.OnClickListener {
    /// Back link to the category item view for state lookups.
    final NavCategoryItemView categoryItem;
    
    /// Constructor.  Stores the input as an internal reference.
    CategoryToggleListener(final NavCategoryItemView parent) {
        categoryItem = parent;
    }
    
    /// Override of View.OnClickListener.onClick().
    @Override
    public final void onClick(final View button)
    {
        // Without a content view the expanded flag stays as it is, and only the state-change
        // notification is sent.
        if (null != categoryItem.contentView) {
            categoryItem.contentView.setVisibility(
                categoryItem.expanded ? View.GONE : View.VISIBLE);
            // The flag flips after visibility is set, so visibility follows the old value:
            // expanded true hides the content.
            categoryItem.expanded = !categoryItem.expanded;
        }
        
        // Sent on every click, whether or not the state changed.
        NavCategoryItemView.notifyStateChanged(categoryItem);
    }
}
