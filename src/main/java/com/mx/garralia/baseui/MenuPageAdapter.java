/*
 * Adapts one page of a PagedMenuView by copying that page's slice of the menu items when it is
 * built, then hands each item out as its own grid cell view.
 */
package com.mx.garralia.baseui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.mx.garralia.appendix.R;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxMenuItemImpl;

import java.util.ArrayList;

final class MenuPageAdapter extends BaseAdapter
{
	
	/**
	 * The slice is fixed at construction, so later changes to the menu's item list do not reach
	 * this page.
	 */
	private ArrayList<MxMenuItem>	items;
	
	final PagedMenuView				menu;
	
	public MenuPageAdapter(PagedMenuView pagedMenuView, int page)
	{
		super();
		items = new ArrayList<MxMenuItem>();
		menu = pagedMenuView;
		// Takes the page's slice [page*8, page*8+8), clipped to the item count. With 17 items, page 2
		// holds only index 16.
		int start = page * 8;
		int end = start + 8;
		for (int index = start; index < pagedMenuView.items.size() && index < end; index++)
			items.add(pagedMenuView.items.get(index));
	}
	
	public final int getCount()
	{
		return items.size();
	}
	
	public final Object getItem(int position)
	{
		return items.get(position);
	}
	
	public final long getItemId(int position)
	{
		// Ids are positions within this page, not menu item ids.
		return position;
	}
	
	/**
	 * Ignores the recycled view because each item is itself a view, cast to MxMenuItemImpl; every
	 * call resets its size from menu_item_width and menu_item_height.
	 */
	public final View getView(int position, View view, ViewGroup parent)
	{
		MxMenuItemImpl item = (MxMenuItemImpl) items.get(position);
		item.setLayoutParams(new AbsListView.LayoutParams((int) menu.context.getResources()
				.getDimension(R.dimen.menu_item_width), (int) menu.context.getResources().getDimension(
				R.dimen.menu_item_height)));
		return item;
	}
}
