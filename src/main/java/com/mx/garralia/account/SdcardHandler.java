/*
 * Copies three tables between the user database and a per-user file by attaching that file under
 * the schema name backup. Export recreates the file and builds each table from main. Import
 * replaces main's rows from the file in one transaction. Both detach in finally, so an error in
 * the copy does not leave backup attached.
 */
package com.mx.garralia.account;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;

import com.mx.account.AccountManager;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.appendix.R;

import java.io.File;

/**
 * Export and import of the signed-in user's data (bookmarks, history, quick dials) as a database
 * file on the external storage, MxBrowser/<user name>.db.
 */
final class SdcardHandler {
	/**
	 * Shared by both directions. For import, each table must exist in the file with columns in
	 * main's order, since INSERT … SELECT * copies by position.
	 */
	private static final String[] TABLES = {"bookmark", "history", "mxquickdial"};

	final AccountActivity activity;

	SdcardHandler(AccountActivity activity) {
		this.activity = activity;
	}

	private static File backupFile() {
		return new File(Environment.getExternalStorageDirectory(),
				"MxBrowser/" + AccountManager.getAccount().userName + ".db");
	}

	void exportData() {
		File file = backupFile();
		file.getParentFile().mkdirs();
		// The old file is removed so that CREATE TABLE does not fail on tables left from an
		// earlier export.
		file.delete();
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDatabase();
		db.execSQL("ATTACH DATABASE ? AS backup", new Object[] {file.getPath()});
		try {
			for (String table : TABLES) {
				// CREATE TABLE … AS copies columns and rows but no indexes or constraints.
				db.execSQL("CREATE TABLE backup." + table + " AS SELECT * FROM main." + table);
			}
		} finally {
			db.execSQL("DETACH DATABASE backup");
		}
		Toast.makeText(activity, activity.getString(R.string.account_exported, file.getPath()),
				Toast.LENGTH_LONG).show();
	}

	void importData() {
		File file = backupFile();
		if (!file.exists()) {
			Toast.makeText(activity, R.string.account_no_export, Toast.LENGTH_LONG).show();
			return;
		}
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDatabase();
		db.execSQL("ATTACH DATABASE ? AS backup", new Object[] {file.getPath()});
		try {
			// The three tables change together or not at all; a failed insert rolls back every
			// delete.
			db.beginTransaction();
			try {
				for (String table : TABLES) {
					db.execSQL("DELETE FROM main." + table);
					db.execSQL("INSERT INTO main." + table + " SELECT * FROM backup." + table);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			db.execSQL("DETACH DATABASE backup");
		}
		Toast.makeText(activity, R.string.account_imported, Toast.LENGTH_LONG).show();
	}
}
