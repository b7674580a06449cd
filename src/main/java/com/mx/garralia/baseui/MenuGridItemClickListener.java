package com.mx.garralia.baseui;

import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.statistics.StatisticsReporter;
import com.mx.braretro.MxMenuItem;

final class MenuGridItemClickListener implements AdapterView.OnItemClickListener
{
	
	final PagedMenuView			menu;
	final int					pageIndex;
	
	MenuGridItemClickListener(PagedMenuView pagedmenuview, int i)
	{
		super();
		menu = pagedmenuview;
		pageIndex = i;
	}
	
	public final void onItemClick(AdapterView adapterview, View view, int i, long l)
	{
		// Grid positions are page-local. On page 2, position 3 is items index 2*8+3 = 19.
		MxMenuItem mxmenuitem = menu.items.get(pageIndex * 8 + i);
		// Dismissing first means the dismiss listener fires before the item click is dispatched.
		menu.dismissMenu();
		menu.itemClickListener.onMxMenuItemClick(mxmenuitem, null);
		StatisticsReporter.getInstance().recordEvent(4,mxmenuitem.getItemId());
	}
}
