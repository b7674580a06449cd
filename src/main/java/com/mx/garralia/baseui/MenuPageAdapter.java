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
	
	private ArrayList<MxMenuItem>	items;
	
	final PagedMenuView				menu;
	
	public MenuPageAdapter(PagedMenuView pagedmenuview, int i)
	{
		super();
		items = new ArrayList<MxMenuItem>();
		menu = pagedmenuview;
		// Takes the page's slice [i*8, i*8+8), clipped to the item count. With 17 items, page 2
		// holds only index 16.
		int j = i * 8;
		int k = j + 8;
		for (int l = j; l < pagedmenuview.items.size() && l < k; l++)
			items.add(pagedmenuview.items.get(l));
	}
	
	public final int getCount()
	{
		return items.size();
	}
	
	public final Object getItem(int i)
	{
		return items.get(i);
	}
	
	public final long getItemId(int i)
	{
		return i;
	}
	
	/**
	 * The menu item itself serves as the cell. The recycled view is ignored and the cell size is
	 * reapplied on every call.
	 */
	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		MxMenuItemImpl mxmenuitemimpl = (MxMenuItemImpl) items.get(i);
		mxmenuitemimpl.setLayoutParams(new AbsListView.LayoutParams((int) menu.context.getResources()
				.getDimension(R.dimen.menu_item_width), (int) menu.context.getResources().getDimension(
				R.dimen.menu_item_height)));
		return mxmenuitemimpl;
	}
}
