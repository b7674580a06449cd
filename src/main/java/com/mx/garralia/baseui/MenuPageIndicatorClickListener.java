/*
 * Scrolls the paged menu to the page whose tab was clicked.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class MenuPageIndicatorClickListener implements View.OnClickListener
{
	
	final PagedMenuView	menu;
	
	MenuPageIndicatorClickListener(PagedMenuView pagedMenuView)
	{
		super();
		menu = pagedMenuView;
	}
	
	public final void onClick(View view)
	{
		// A tab's view id is its page index, set when the tabs are built.
		menu.screen.scrollToScreen(view.getId(), 0.5D);
	}
}
