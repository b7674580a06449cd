/*
 * Routes a tap on a list row to openView with the name of the item at that position.
 */
package com.mx.garralia.clientviews;

import android.view.View;
import android.widget.AdapterView;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
	final BrowserClientViewListView listView;

	ListItemClickListener(BrowserClientViewListView listView) {
		this.listView = listView;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position must be a valid index into listedView.items; the row order in the list and
		// in items must match.
		listView.openView(listView.items.get(position).getName());
	}
}
