/*
 * Attaches a cursor adapter to the address editor and acts as both its filter and its text
 * converter. Each typed constraint becomes a LIKE query on the history table, and a chosen row's
 * url replaces the typed text. open can be called repeatedly, because it installs an adapter only
 * when the editor has none.
 */
package com.mx.garralia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.mx.garralia.appendix.R;
import com.mx.garralia.baseui.ProgressTextView;

/**
 * Address-bar suggestions: the visited pages whose URL or title holds the typed text, most
 * visited first.
 */
final class UrlSuggestionProvider implements FilterQueryProvider, SimpleCursorAdapter.CursorToStringConverter {
	final MxBrowserActivity activity;

	UrlSuggestionProvider(MxBrowserActivity activity) {
		this.activity = activity;
	}

	/** Puts the suggestions under the address editor. */
	final void open() {
		if (activity.addressPanel == null) {
			return;
		}
		// The found view is cast to ProgressTextView. Its inner TextView gets suggestions only if
		// it is an AutoCompleteTextView.
		TextView editor = ((ProgressTextView) activity.addressPanel.findViewById(R.id.address_editor_with_progress)).getTextView();
		if (editor instanceof AutoCompleteTextView && ((AutoCompleteTextView) editor).getAdapter() == null) {
			// The adapter starts without a cursor; runQuery supplies one when filtering starts.
			// Flag 0 registers no content observer.
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity, android.R.layout.simple_dropdown_item_1line,
					null, new String[] {"url"}, new int[] {android.R.id.text1}, 0);
			adapter.setFilterQueryProvider(this);
			adapter.setCursorToStringConverter(this);
			((AutoCompleteTextView) editor).setAdapter(adapter);
		}
	}

	@Override
	public Cursor runQuery(CharSequence constraint) {
		// Example: typing " news " gives %news%. A null or blank constraint gives %%, which
		// matches every row. A typed % or _ acts as a wildcard.
		String like = "%" + (constraint == null ? "" : constraint.toString().trim()) + "%";
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDatabase();
		// The limit "10" keeps at most the ten most visited matches. _id is selected because
		// CursorAdapter requires that column.
		return db.query("history", new String[] {"_id", "url", "title"}, "url LIKE ? OR title LIKE ?",
				new String[] {like, like}, null, null, "visits DESC", "10");
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndexOrThrow("url"));
	}
}
