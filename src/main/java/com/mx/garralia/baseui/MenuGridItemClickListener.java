/*
 * Handles a tap in one page's grid: it finds the tapped menu item, closes the menu, hands the item
 * to the menu's item listener and then records a statistics event with the item's id.
 */
package com.mx.garralia.baseui;

import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.statistics.StatisticsReporter;
import com.mx.braretro.MxMenuItem;

final class MenuGridItemClickListener implements AdapterView.OnItemClickListener
{
	
	final PagedMenuView			menu;
	final int					pageIndex;
	
	MenuGridItemClickListener(PagedMenuView pagedMenuView, int page)
	{
		super();
		menu = pagedMenuView;
		pageIndex = page;
	}
	
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// Each page holds eight items, so the page's position is turned back into a full-list
		// index; position 2 on page 1 is item 10.
		MxMenuItem item = menu.items.get(pageIndex * 8 + position);
		menu.dismissMenu();
		menu.itemClickListener.onMxMenuItemClick(item, null);
		StatisticsReporter.getInstance().recordEvent(4,item.getItemId());
	}
}
