/*
 * Builds a vertical layout of a clear button above a list fed by a cursor on the user database's
 * history table. reload swaps in a fresh cursor and closes the previous one only after the adapter
 * has moved off it, and a URL load simply reloads. Row taps, the context menu and the confirmation
 * dialog are handled by listener classes that receive this view.
 */
package com.mx.garralia.clientviews;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mx.garralia.BrowserContext;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.QuickDialColumns;
import com.mx.garralia.appendix.R;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxListView;
import com.mx.braretro.ThemeManager;

/**
 * The history page (mx://his): the pages of the last session under their header first, then the
 * other visits, newest first. The button above the list clears the whole history after asking.
 */
public class MxHistoryClientView extends MxBrowserClientView implements View.OnClickListener {
	int lastOpenedCount;
	Drawable itemSelector;
	Drawable specialItemSelector;
	final HistoryListAdapter historyAdapter;
	final MxListView listView;
	private Cursor cursor;

	public MxHistoryClientView(MxActivity activity, BrowserContext context) {
		super(activity, context);
		itemSelector = ThemeManager.getInstance().getDrawable(R.drawable.bm_bookmark_bg);
		specialItemSelector = ThemeManager.getInstance().getDrawable(R.drawable.history_folder_bg);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		listView = new MxListView(activity);
		historyAdapter = new HistoryListAdapter(this);
		listView.setAdapter(historyAdapter);
		listView.setOnItemClickListener(new HistoryItemClickListener(this));
		listView.setMenuListener(new HistoryContextMenuListener(this));
		Button clearButton = new Button(activity);
		clearButton.setText(R.string.history_clear_all);
		clearButton.setOnClickListener(this);
		content.addView(clearButton);
		// A height of 0 with weight 1 lets the list fill whatever space the button leaves.
		content.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(content);
		// The first load runs in the constructor, after the adapter has been attached to the list.
		reload();
	}

	/** Reads the history again, rows of the last session (status bit 2) first. */
	@Override
	public void reload() {
		Cursor old = cursor;
		cursor = BrowserDatabase.getInstance().getUserDatabase().query("history",
				QuickDialColumns.historyProjection, null, null, null, null, "(status&2) DESC, last_visit DESC");
		// Swapping before closing matters: the adapter has to stop reading the old cursor before
		// it is released.
		historyAdapter.swapCursor(cursor);
		if (old != null) {
			old.close();
		}
	}

	@Override
	protected void doLoadUrl(String url) {
		reload();
	}

	/** The clear button asks first; ClearHistoryDialogListener deletes on OK. */
	@Override
	public void onClick(View view) {
		new AlertDialog.Builder(getActivity()).setMessage(R.string.history_clear_all)
				.setPositiveButton(android.R.string.ok, new ClearHistoryDialogListener(this))
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	public String getTitle() {
		return getActivity().getString(R.string.history_default_name);
	}
}
