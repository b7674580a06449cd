package com.mx.garralia.clientviews;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxContextMenu;

final class IndexListClientView extends BrowserClientViewListView {
	final BrowserClientViewIndex	index;

	IndexListClientView(BrowserClientViewIndex index, Context context) {
		super(context);
		this.index = index;
	}

	@Override
	public final void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Both menu entries end up here alike; the toast reports only the row position, not which
		// entry was chosen.
		index.showToastMessage("you click menu item " + info.position);
	}

	@Override
	public final boolean onCreateMxContextMenu(MxContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 1000 and 1001 are fixed; the click handler does not read them.
		menu.add("item1-1", 1000);
		menu.add("item2-2", 1001);
		return true;
	}

	@Override
	public final void openView(String name) {
		String url = "mx://views/"+name;
		index.showToastMessage(url);
		index.openNewUrl(url);
	}
}
