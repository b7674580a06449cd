/*
 * Carries one sync run between the UI and BookmarkSyncTask. start creates the state and a progress
 * dialog on the calling activity, then hands the same object to the task both as its working state
 * and as its message handler. The task fills the package-visible fields and posts status codes in
 * arg1, which handleMessage turns into dialog dismissal, toasts or a list refresh on the main
 * thread. The static helpers post request bodies, locate the scratch directory and stream the
 * bookmark tree to favoritesWriter.
 */
package com.mx.garralia.bookmark;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.mx.account.AccountManager;
import com.mx.braretro.TaskDispatcher;
import com.mx.garralia.AppConfig;
import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.appendix.R;
import com.mx.garralia.tabsync.TabSyncNetwork;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;

/**
 * One bookmark sync: the state BookmarkSyncTask works on, and the handler of its status codes
 * (progress dialog, result toast, bookmark list refresh).
 */
public final class BookmarkSyncState extends Handler
{
	final Context context;
	String userId;
	String hashKey;
	String deviceId;
	String localVersion;
	String serverVersion;
	SharedPreferences versionPrefs;
	int nextBookmarkId;
	File favoritesFile;
	FileWriter favoritesWriter;
	private ProgressDialog progressDialog;

	BookmarkSyncState(Context context)
	{
		// Bound to the main looper, so the background task's messages are handled on the UI
		// thread.
		super(Looper.getMainLooper());
		this.context = context;
	}

	/** Syncs the bookmarks of the signed-in user; a guest is sent to the login instead. */
	public static void start(Activity activity)
	{
		if (AccountManager.getInstance().isGuest())
		{
			activity.startActivity(new Intent(activity, AccountActivity.class));
			return;
		}
		BookmarkSyncState state = new BookmarkSyncState(activity);
		state.progressDialog = ProgressDialog.show(activity, null,
				activity.getString(R.string.bookmark_syncing), true);
		// The state is passed twice: once as the data the task reads and writes, and once as the
		// Handler it reports to.
		TaskDispatcher.getInstance().execute(new BookmarkSyncTask(state, state));
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Codes not listed are ignored; only 102 and 104 dismiss the progress dialog, so a run has
		// to send one of them for the dialog to close.
		switch (msg.arg1)
		{
		case 102:
			progressDialog.dismiss();
			Toast.makeText(context, R.string.bookmark_sync_nothing, Toast.LENGTH_SHORT).show();
			break;
		case 104:
			progressDialog.dismiss();
			// Only a BookmarkActivity has a list to refresh, and it is returned to the top level.
			if (context instanceof BookmarkActivity)
			{
				((BookmarkActivity) context).showFolder(0);
			}
			break;
		case 105:
			Toast.makeText(context, R.string.bookmark_sync_success, Toast.LENGTH_SHORT).show();
			break;
		case 108:
			Toast.makeText(context, R.string.bookmark_sync_failed, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/** POSTs the JSON body (TabSyncNetwork.post) and returns the answer; no answer is an IOException. */
	static String postData(URL url, byte[] body) throws IOException
	{
		String answer = TabSyncNetwork.post(url, body, 1);
		if (answer == null)
		{
			throw new IOException("no answer from " + url);
		}
		return answer;
	}

	static File getSyncDirectory()
	{
		File dir = new File(AppConfig.tempDir, "bookmark_sync");
		dir.mkdirs();
		return dir;
	}

	/** Writes the bookmark tree as the <f> folders and <e> entries of favorites.xml. */
	static void writeFavorites(BookmarkSyncState state) throws IOException
	{
		// Starts at parent 0, the top level; favoritesWriter must already be open.
		writeFolder(state, 0);
	}

	private static void writeFolder(BookmarkSyncState state, long parent) throws IOException
	{
		Cursor cursor = state.context.getContentResolver().query(BookmarkProvider.CONTENT_URI,
				new String[] {"_id", "title", "url", "visits", "src", "type", "last_modify"},
				"parent = ?", new String[] {String.valueOf(parent)}, "position, _id");
		try
		{
			while (cursor.moveToNext())
			{
				// A NULL last_modify is written as the literal text null rather than left out.
				String modified = cursor.isNull(6) ? "null" : String.valueOf(cursor.getLong(6));
				// A folder (type 1) opens an <f> element, recurses for its children and then
				// closes it, so the nesting follows the tree; every other row becomes a
				// self-closing <e>.
				if (cursor.getInt(5) == 1)
				{
					state.favoritesWriter.write("<f t=\"" + escape(cursor.getString(1)) + "\" i=\""
							+ cursor.getInt(4) + "\" ct=\"" + modified + "\">\n");
					writeFolder(state, cursor.getLong(0));
					state.favoritesWriter.write("</f>\n");
				} else
				{
					state.favoritesWriter.write("<e t=\"" + escape(cursor.getString(1)) + "\" u=\""
							+ escape(cursor.getString(2)) + "\" v=\"" + cursor.getInt(3) + "\" i=\""
							+ cursor.getInt(4) + "\" ct=\"" + modified + "\"/>\n");
				}
			}
		} finally
		{
			cursor.close();
		}
	}

	private static String escape(String s)
	{
		// The ampersand is replaced first so the entities added afterwards are not escaped again;
		// a null column becomes an empty attribute.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
