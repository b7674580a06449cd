/*
 * Clears all browsing history when the user confirms a dialog, then has the history view refresh
 * itself.
 */
package com.mx.garralia.clientviews;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.BrowserDatabase;

final class ClearHistoryDialogListener implements DialogInterface.OnClickListener {
	final MxHistoryClientView	historyView;

	ClearHistoryDialogListener(MxHistoryClientView historyView) {
		this.historyView = historyView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// A null where clause deletes every row; delete returns the row count, so the check passes
		// whenever the call returns, even on an already empty table.
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDatabase();
		if (db.delete("history", null, null) >= 0) {
			// The adapter's cursor is detached before reload so the list is rebuilt from a fresh
			// query.
			historyView.historyAdapter.swapCursor(null);
			historyView.reload();
		}
	}
}
