/*
 * Builds one of two screens from the launch intent: a folder browser fed by BookmarkProvider
 * queries, or a new-bookmark editor whose folder choices come from a recursive walk of the folder
 * tree. Both share one toolbar, and handleCommand dispatches its command ids. In list mode the
 * current folder id is kept so the return button can climb to the parent folder before it leaves
 * the screen. In the editor, a spinner position indexes the parallel folderIds and folderLevels
 * lists, and saveBookmark reads them to fill in parent and level.
 */
package com.mx.garralia.bookmark;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxMenu;
import com.mx.braretro.MxToolBar;
import com.mx.garralia.appendix.R;
import com.mx.garralia.preferences.AppPreferences;

import java.util.ArrayList;

/**
 * The bookmark screen. Started plain it lists the bookmarks of a folder (folders first; a tap on
 * a folder opens it, on a bookmark opens its page in the browser). Started with "new" = true it
 * is the editor of a new bookmark ("url", "title"), saved in the folder chosen in its spinner.
 */
public class BookmarkActivity extends MxActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Id of the folder currently listed; 0 is the top level, which is also the parent value that
	 * root rows carry.
	 */
	private long folder;
	private ListView listView;
	/**
	 * Parallel to the spinner rows: position i maps to folderIds[i] and folderLevels[i], and index
	 * 0 is the top level (id 0, level 0).
	 */
	private final ArrayList<Long> folderIds = new ArrayList<Long>();
	private final ArrayList<Integer> folderLevels = new ArrayList<Integer>();
	/**
	 * Spinner position last picked; it stays 0, the top level, if the user never chooses.
	 */
	private int chosenFolder;

	@Override
	protected void initMainMenu(MxMenu menu)
	{
	}

	@Override
	protected void onCreateMxActivity(Bundle savedInstanceState)
	{
	}

	@Override
	protected void setupUI()
	{
		// Mode flag; when the extra is absent, the list screen is built.
		boolean editor = getIntent().getBooleanExtra("new", false);
		View topView = View.inflate(this, R.layout.top_panel, null);
		((TextView) topView.findViewById(R.id.title)).setText(
				editor ? R.string.bookmark_add_title : R.string.bookmark_title);
		setTopContentView(topView);
		MxClientView content = new MxClientView(this)
		{
		};
		getViewManager().addClientView(content);
		MxToolBar toolbar = (MxToolBar) View.inflate(this, R.layout.mx_tool_bar, null);
		// Return button, present in both modes; handleCommand decides between climbing one folder
		// and finishing.
		toolbar.addButton(32769, R.drawable.tb_btn_return, R.drawable.tb_btn_bg, this);
		if (editor)
		{
			View.inflate(this, R.layout.bookmark_edit, content);
			((EditText) findViewById(R.id.bookmark_edit_title)).setText(
					getIntent().getCharSequenceExtra("title"));
			((EditText) findViewById(R.id.bookmark_edit_url)).setText(
					getIntent().getCharSequenceExtra("url"));
			setupFolderSpinner();
			toolbar.addButton(32770, R.drawable.tb_btn_save, R.drawable.tb_btn_bg, this);
		} else
		{
			View.inflate(this, R.layout.bookmark_list, content);
			listView = (ListView) findViewById(R.id.bookmark_list);
			listView.setEmptyView(findViewById(R.id.bookmark_empty));
			listView.setOnItemClickListener(this);
			toolbar.addButton(32771, R.drawable.tb_btn_sync, R.drawable.tb_btn_bg, this);
			// Lists the top level first; this must come after listView is assigned, because
			// showFolder does nothing while listView is null.
			showFolder(0);
		}
		setBottomContentView(toolbar);
	}

	/** Lists the folders, then the bookmarks, whose parent is folderId. */
	void showFolder(long folderId)
	{
		// In editor mode there is no list, so calls such as the refresh after a sync are ignored.
		if (listView == null)
		{
			return;
		}
		folder = folderId;
		// Sorting on type DESC puts folders (type 1) before bookmarks (type 0), and position then
		// _id gives a stable order within each group.
		Cursor cursor = getContentResolver().query(BookmarkProvider.CONTENT_URI,
				new String[] {"_id", "title", "url", "type"}, "parent = ?",
				new String[] {String.valueOf(folderId)}, "type DESC, position, _id");
		// SimpleCursorAdapter takes its row ids from the _id column, so the id passed to
		// onItemClick is the row's _id.
		listView.setAdapter(new SimpleCursorAdapter(this, R.layout.bookmark_item, cursor,
				new String[] {"title", "url"},
				new int[] {R.id.bookmark_item_title, R.id.bookmark_item_url}));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		// Column 3 is type in showFolder's projection; 1 means a folder, whose _id becomes the
		// next parent to list.
		if (cursor.getInt(3) == 1)
		{
			showFolder(id);
			return;
		}
		// Column 2 is the url; the browser activity is started by class name, and this screen then
		// closes.
		Intent intent = new Intent("com.mx.garralia.OPEN_IN_NEW", Uri.parse(cursor.getString(2)));
		intent.putExtra("appid", "com.mx.garralia.local");
		intent.setClassName(this, "com.mx.garralia.MxBrowserActivity");
		startActivity(intent);
		finish();
	}

	/** The spinner offers the top level and every folder, indented by level. */
	private void setupFolderSpinner()
	{
		ArrayList<String> names = new ArrayList<String>();
		names.add(getString(R.string.bookmark_top_folder));
		// Entry 0 is the top level, so a chosenFolder that was never changed saves the bookmark at
		// the root.
		folderIds.add(0L);
		folderLevels.add(0);
		// Depth-first walk from the root that starts at level 1; each child folder follows right
		// after its parent.
		addFolders(0, 1, names);
		final MxSpinner spinner = new MxSpinner(this);
		spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		spinner.setText(names.get(0));
		spinner.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				chosenFolder = position;
				spinner.setText((CharSequence) parent.getItemAtPosition(position));
			}
		});
		((FrameLayout) findViewById(R.id.bookmark_edit_folder)).addView(spinner);
	}

	private void addFolders(long parent, int level, ArrayList<String> names)
	{
		Cursor cursor = getContentResolver().query(BookmarkProvider.CONTENT_URI,
				new String[] {"_id", "title"}, "parent = ? AND type = 1",
				new String[] {String.valueOf(parent)}, "position, _id");
		try
		{
			while (cursor.moveToNext())
			{
				StringBuilder name = new StringBuilder();
				// Indents two spaces per level beyond the first: level 1 gets none, level 3 gets
				// four spaces.
				for (int i = 1; i < level; i++)
				{
					name.append("  ");
				}
				names.add(name.append(cursor.getString(1)).toString());
				folderIds.add(cursor.getLong(0));
				folderLevels.add(level);
				// Recursing before the next sibling keeps the list in tree order; each level holds
				// its own cursor open until its loop ends.
				addFolders(cursor.getLong(0), level + 1, names);
			}
		} finally
		{
			cursor.close();
		}
	}

	@Override
	public boolean handleCommand(int commandId, View view)
	{
		switch (commandId)
		{
		case 32769:
			// Climbs one folder while a non-root folder is listed; in the editor or at the top
			// level, the screen finishes.
			if (listView != null && folder != 0)
			{
				showFolder(parentOf(folder));
			} else
			{
				finish();
			}
			return true;
		case 32770:
			saveBookmark();
			return true;
		case 32771:
			BookmarkSyncState.start(this);
			return true;
		default:
			return super.handleCommand(commandId, view);
		}
	}

	private long parentOf(long id)
	{
		// Queries /bookmark/<id>, which the provider turns into an _id filter.
		Cursor cursor = getContentResolver().query(
				Uri.withAppendedPath(BookmarkProvider.CONTENT_URI, String.valueOf(id)),
				new String[] {"parent"}, null, null, null);
		try
		{
			// A missing row counts as the top level, so repeated return presses still end at the
			// root.
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally
		{
			cursor.close();
		}
	}

	/** Adds the bookmark in the chosen folder; the next sync uploads it. */
	private void saveBookmark()
	{
		String url = ((EditText) findViewById(R.id.bookmark_edit_url)).getText().toString().trim();
		// Only the url is required; the title may be empty.
		if (url.length() == 0)
		{
			showToastMessage(getString(R.string.bookmark_no_url));
			return;
		}
		ContentValues values = new ContentValues();
		values.put("parent", folderIds.get(chosenFolder));
		// A bookmark's level is its folder's level plus one: at the top level it gets 1, and
		// inside a level-1 folder it gets 2.
		values.put("level", folderLevels.get(chosenFolder) + 1);
		values.put("title", ((EditText) findViewById(R.id.bookmark_edit_title)).getText().toString());
		values.put("url", url);
		// Type 0 marks a bookmark, the counterpart of the type = 1 folder test used in the
		// queries.
		values.put("type", 0);
		values.put("last_modify", System.currentTimeMillis());
		getContentResolver().insert(BookmarkProvider.CONTENT_URI, values);
		AppPreferences.getInstance().putBoolean("sync", true);
		showToastMessage(getString(R.string.bookmark_saved));
		finish();
	}
}
