/*
 * Handles the long-press menu for rows of the synced tab list: it builds the menu only for tab
 * rows and carries out open, quick-dial and bookmark actions. Row data are read back from the
 * row's own text views, not from tabItems.
 */
package com.mx.garralia.tabsync;

import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.TextView;

import com.mx.garralia.appendix.R;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.navigation.QuickDialDb;
import com.mx.braretro.ClientViewCallbacks;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;

final class TabContextMenuListener implements ClientViewCallbacks {
	final MxSyncTabClientView tabView;

	TabContextMenuListener(MxSyncTabClientView tabView) {
		this.tabView = tabView;
	}

	@Override
	public final boolean onCreateMxContextMenu(MxContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo adapterMenuInfo = (AdapterContextMenuInfo) menuInfo;
		// The id equals the adapter position, so id 0 is the header row. The header gets an empty
		// menu, but true is still returned.
		if (adapterMenuInfo.id != 0) {
			MxMenuInflater inflater = new MxMenuInflater(tabView.getContext());
			inflater.inflate(R.xml.sync_tab_contextmenu, menu);
		}
		return true;
	}

	@Override
	public final void onMxMenuItemClick(MxMenuItem item, ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo adapterMenuInfo = (AdapterContextMenuInfo) menuInfo;
		switch (item.getItemId()) {
		case R.id.open_new_tab_in_url:
			CharSequence url = ((TextView) adapterMenuInfo.targetView
					.findViewById(R.id.sync_tab_url)).getText();
			// Rows with an empty URL text are skipped.
			if (!TextUtils.isEmpty(url))
				this.tabView.openNewUrl(url.toString(), true);
			break;
		case R.id.add_quick_open:
			// The cast holds because TabListAdapter builds every row as a TabItemView.
			TabItemView itemView = (TabItemView)adapterMenuInfo.targetView;
			QuickDialDb.addQuickDial(this.tabView.getContext(), 
					itemView.titleView.getText().toString(),
					itemView.urlView.getText().toString());
			break;
		case R.id.add_to_bookmark:
			CharSequence bookmarkUrl = ((TextView) adapterMenuInfo.targetView
					.findViewById(R.id.sync_tab_url)).getText();
			CharSequence title = ((TextView) adapterMenuInfo.targetView
					.findViewById(R.id.sync_tab_title)).getText();
			// Opens BookmarkActivity in "new" mode, prefilled with the row's URL and title as
			// CharSequence extras.
			Intent intent = new Intent();
			intent.setClass(this.tabView.getActivity(), BookmarkActivity.class);
			intent.putExtra("new", true);
			intent.putExtra("url", bookmarkUrl);
			intent.putExtra("title", title);
			this.tabView.getActivity().startActivity(intent);
			break;
			
		default:
			break;
		}

	}
}
