/*
 * Static helpers that reach the bookmark table directly through BrowserDatabase's user database
 * rather than through the content provider, so their writes send no provider change notification.
 */
package com.mx.garralia.bookmark;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.mx.garralia.BrowserDatabase;

import java.io.ByteArrayOutputStream;

/**
 * Bookmark rows of the current user database, outside the bookmark screen.
 */
public final class BookmarkHelper
{

	/** Opens the user database at start, so its bookmark table exists (and old bookmarks migrate). */
	public static void init()
	{
		BrowserDatabase.getInstance().getUserDatabase();
	}

	/** Stores the page's favicon on every bookmark of url. */
	public static void updateFavicon(String url, Bitmap favicon)
	{
		if (url == null || favicon == null)
		{
			return;
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect; the bytes are stored as a blob.
		favicon.compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues values = new ContentValues();
		values.put("favicon", png.toByteArray());
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDatabase();
		// The url must match exactly; every duplicate bookmark of the page gets the icon, and zero
		// matches changes nothing.
		db.update("bookmark", values, "url = ?", new String[] {url});
	}

	public static long getMaxId()
	{
		Cursor cursor = BrowserDatabase.getInstance().getUserDatabase()
				.rawQuery("SELECT MAX(_id) FROM bookmark", null);
		try
		{
			// MAX always returns a single row; when there are no bookmarks, its value is NULL.
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally
		{
			cursor.close();
		}
	}
}
