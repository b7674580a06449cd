/*
 * Exposes the bookmark table through a ContentProvider: every call first makes the app initialise
 * its user database and then maps the URI onto a SQLite operation. A URI with a second path
 * segment is narrowed to that _id, with an _id filter and its argument placed ahead of any caller
 * selection. Each write notifies observers of the base URI, and query cursors watch that same URI,
 * so any change refreshes every open bookmark list.
 */
package com.mx.garralia.bookmark;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.MxBrowser;

/**
 * The bookmark table of the current user database, at
 * content://com.mx.garralia.appendix.browserprovider/bookmark (and /bookmark/<_id>).
 */
public final class BookmarkProvider extends ContentProvider
{
	public static final Uri CONTENT_URI =
			Uri.parse("content://com.mx.garralia.appendix.browserprovider/bookmark");

	@Override
	public boolean onCreate()
	{
		return true;
	}

	private SQLiteDatabase database()
	{
		// The app sets up the user database on its first init; a provider call may come first.
		((MxBrowser) getContext().getApplicationContext()).init();
		return BrowserDatabase.getInstance().getUserDatabase();
	}

	private static String where(Uri uri, String selection)
	{
		// Plain /bookmark has one path segment, and /bookmark/<_id> has two.
		if (uri.getPathSegments().size() < 2)
		{
			return selection;
		}
		// The caller's selection is wrapped in parentheses so an OR inside it cannot escape the
		// _id filter; for example, parent = ? becomes _id = ? AND (parent = ?).
		return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	private static String[] args(Uri uri, String[] selectionArgs)
	{
		if (uri.getPathSegments().size() < 2)
		{
			return selectionArgs;
		}
		String[] id = new String[] {String.valueOf(ContentUris.parseId(uri))};
		// The id comes first to match the leading _id placeholder; for example, /bookmark/7 with
		// ["3"] gives ["7", "3"].
		return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder)
	{
		Cursor cursor = database().query("bookmark", projection, where(uri, selection),
				args(uri, selectionArgs), null, null, sortOrder);
		// Registered on the base URI rather than on uri, so a change to any row reaches this
		// cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		return "vnd.android.cursor.dir/bookmark";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		long id = database().insert("bookmark", null, values);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		// SQLiteDatabase.insert returns -1 on failure, and the caller gets a null URI in that
		// case.
		return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values)
	{
		SQLiteDatabase db = database();
		// One transaction covers all rows and commits only if the loop finishes without throwing.
		db.beginTransaction();
		try
		{
			for (ContentValues row : values)
			{
				db.insert("bookmark", null, row);
			}
			db.setTransactionSuccessful();
		} finally
		{
			db.endTransaction();
		}
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return values.length;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int count = database().update("bookmark", values, where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int count = database().delete("bookmark", where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}
}
