/*
 * Builds and handles the long-press menu of the history list. When a menu is created, the row's
 * position is compared with the view's lastOpenedCount to choose one of two menu layouts. When an
 * item is picked, the same AdapterContextMenuInfo leads back to the row: its URL and title text
 * views, or its database id, drive opening a tab, adding a quick dial, deleting the record or
 * opening the bookmark editor.
 */
package com.mx.garralia.clientviews;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.appendix.R;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.navigation.QuickDialDb;
import com.mx.braretro.ClientViewCallbacks;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;

final class HistoryContextMenuListener implements ClientViewCallbacks  {
	final MxHistoryClientView	historyView;

	HistoryContextMenuListener(MxHistoryClientView historyView) {
		this.historyView = historyView;
	}

	@Override
	public final boolean onCreateMxContextMenu(MxContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
		// A row whose id is -1 gets no items, but true is still returned.
		if (info.id != -1L) {
			MxMenuInflater menuInflater = new MxMenuInflater(historyView.getContext());
			// With lastOpenedCount 0, every row gets history_contextmenu. Otherwise rows after
			// lastOpenedCount get it, and rows at or before it get history_contextmenu2.
			if (historyView.lastOpenedCount == 0)
				menuInflater.inflate(R.xml.history_contextmenu, menu);
			else if (info.position > historyView.lastOpenedCount)
				menuInflater.inflate(R.xml.history_contextmenu, menu);
			else
				menuInflater.inflate(R.xml.history_contextmenu2, menu);
		}
		return true;
	}

	@Override
	public final void onMxMenuItemClick(MxMenuItem menuItem, ContextMenu.ContextMenuInfo contextMenuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
		switch (menuItem.getItemId()) {
			// textView and url are declared here and reused by the add_to_bookmark case, since all
			// cases share one switch scope.
			case R.id.open_new_tab_in_url:
				TextView textView = (TextView) info.targetView.findViewById(R.id.history_url);
				CharSequence url = textView.getText();
				// An empty URL text opens nothing.
				if (!TextUtils.isEmpty(url)) {
					historyView.openNewUrl(url.toString(), true);
				}
				break;
			// Braces keep this String title local, so the add_to_bookmark case can declare its own
			// CharSequence title without a clash.
			case R.id.add_quick_open: {
				// This cast requires the row view itself to be a HistoryItemView, unlike the other
				// cases, which look up child views by id.
				HistoryItemView itemView = (HistoryItemView)info.targetView;
				String title = itemView.titleView.getText().toString();
				String pageUrl = itemView.urlView.getText().toString();
				QuickDialDb.addQuickDial(historyView.getContext(), title, pageUrl);
				break;
			}
			case R.id.history_delete:
				// Removes one record by its _id; the id is passed as a bound argument, e.g. id 42
				// gives "_id=?" with "42".
				SQLiteDatabase database = BrowserDatabase.getInstance().getUserDatabase();
				String selection = "_id=?";
				String[] whereArgs = new String[] {
					Long.toString(info.id)
				};
				// delete returns the number of rows removed, so this passes whenever the call
				// returns, including when no row matched; the list reloads and the toast shows
				// either way.
				if (database.delete("history", selection, whereArgs) >= 0) {
					historyView.reload();
					historyView.showToastMessage(historyView.getActivity().getString(R.string.history_delete));
				}
				break;
			case R.id.add_to_bookmark:
				textView = (TextView) info.targetView.findViewById(R.id.history_url);
				url = textView.getText();
				TextView titleView = (TextView) info.targetView.findViewById(R.id.history_title);
				CharSequence title = titleView.getText();
				Intent intent = new Intent();
				intent.setClass(historyView.getActivity(), BookmarkActivity.class);
				// The extras open BookmarkActivity in its new-bookmark mode, filled with the row's
				// URL and title.
				intent.putExtra("new", true);
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				historyView.getActivity().startActivity(intent);
				break;
		}
	}
}
