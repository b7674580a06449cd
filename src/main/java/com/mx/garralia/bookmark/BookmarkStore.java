/*
 * Keeps one first-import flag per signed-in user in a private preferences file; the key embeds the
 * current account's userId, so each account reads its own flag.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.content.SharedPreferences;

import com.mx.account.AccountManager;

/**
 * Per-user bookmark sync flags. A user's first sync on this device is a "first import": the
 * server tree is taken in and then uploaded again.
 */
public final class BookmarkStore
{
	private static BookmarkStore instance;

	private SharedPreferences prefs;

	public static BookmarkStore getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new BookmarkStore();
		}
		// Rebound on every call; the application context is used so that no activity is held by
		// the singleton.
		instance.prefs = context.getApplicationContext().getSharedPreferences("bookmark_store", Context.MODE_PRIVATE);
		return instance;
	}

	public boolean isFirstImport()
	{
		return prefs.getBoolean(key(), true);
	}

	public void clearFirstImport()
	{
		prefs.edit().putBoolean(key(), false).commit();
	}

	private static String key()
	{
		return "first_import_" + AccountManager.getAccount().userId;
	}
}
