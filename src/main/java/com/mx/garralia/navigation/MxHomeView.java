/*
 * Shows the stored quick dials in a four-column grid backed by a CursorAdapter over
 * QuickDialDb.queryAll. Every refresh path goes through showQuickDials, which swaps in a fresh
 * cursor: construction, activation, a load, an edit, a delete and a manager callback. The adapter
 * watches nothing itself, so rows written elsewhere appear only after one of these calls. Edits
 * and deletes act on the row id the adapter reports for the pressed cell, and destory releases the
 * last cursor.
 */
package com.mx.garralia.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserContext;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.appendix.R;
import com.mx.garralia.util.BitmapUtils;
import com.mx.braretro.ClientViewCallbacks;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;

/**
 * The home page (mx://home, mx://blank and every url no other view claims): a grid of the quick
 * dials in position order, every icon at one size. A tap opens the dial's url in this tab; a long
 * press offers Edit (title and url) and Delete.
 */
public class MxHomeView extends MxBrowserClientView implements QuickDialListener,
        AdapterView.OnItemClickListener {
    final GridView grid;
    final CursorAdapter adapter;

    public MxHomeView(MxActivity activity, BrowserContext context) {
        super(activity, context);
        grid = new QuickDialGrid(activity);
        grid.setNumColumns(4);
        grid.setGravity(Gravity.CENTER);
        // Starts with no cursor and flags 0, so it neither requeries nor observes the data;
        // showQuickDials at the end of the constructor supplies the first cursor.
        adapter = new CursorAdapter(activity, null, 0) {
            // One TextView per cell; the title is kept to one line and ends in an ellipsis when
            // too long, and bindView adds the icon above it.
            @Override
            public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
                TextView item = new TextView(ctx);
                item.setGravity(Gravity.CENTER_HORIZONTAL);
                item.setSingleLine(true);
                item.setEllipsize(TextUtils.TruncateAt.END);
                return item;
            }

            @Override
            public void bindView(View view, Context ctx, Cursor cursor) {
                TextView item = (TextView) view;
                item.setText(cursor.getString(cursor.getColumnIndex("title")));
                // A null blob and bytes BitmapFactory cannot decode both leave bitmap null, so
                // either case falls back to default_icon.
                byte[] icon = cursor.getBlob(cursor.getColumnIndex("icon"));
                Bitmap bitmap = icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
                }
                Drawable drawable = new BitmapDrawable(getResources(), BitmapUtils.transform(bitmap));
                // The drawable goes in the top slot, which puts the icon above the title text.
                item.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        // Long presses are enabled so a held cell can bring up QuickDialGrid's Edit and Delete
        // menu.
        grid.setLongClickable(true);
        addView(grid);
        // Fills the grid before the manager starts its background work, so the existing dials show
        // at once.
        showQuickDials();
        // Loads the presets and fetches missing icons in the background, then calls updateQuickDial.
        QuickDialManager.getInstance().registerListener(activity, "home", this);
    }

    /** Reads the quick dials again; the adapter closes the cursor it replaces. */
    final void showQuickDials() {
        adapter.changeCursor(QuickDialDb.queryAll());
    }

    @Override
    public void updateQuickDial() {
        // Callers include the manager's background work, so the re-query is posted to the UI
        // thread, where the adapter may be changed.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showQuickDials();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem moves the adapter's cursor to position and returns that same cursor, so the url
        // is read from the tapped row; an empty or null url does nothing.
        Cursor cursor = (Cursor) adapter.getItem(position);
        String url = cursor.getString(cursor.getColumnIndex("url"));
        if (!TextUtils.isEmpty(url)) {
            openNewUrl(url);
        }
    }

    /** A dialog with the dial's title and url; OK stores them, which also fetches a new icon. */
    void editQuickDial(Cursor cursor, final int id) {
        // The form is prefilled from the row the cursor is on now, and the cursor is read only
        // here, before the dialog shows, because a later refresh may replace it.
        View form = View.inflate(getActivity(), R.layout.bookmark_edit, null);
        final EditText title = (EditText) form.findViewById(R.id.bookmark_edit_title);
        final EditText url = (EditText) form.findViewById(R.id.bookmark_edit_url);
        title.setText(cursor.getString(cursor.getColumnIndex("title")));
        url.setText(cursor.getString(cursor.getColumnIndex("url")));
        new AlertDialog.Builder(getActivity()).setTitle(R.string.ctx_edit).setView(form)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The url is normalised by AppConfig before it is stored; the title is
                        // stored as typed.
                        QuickDialDb.updateQuickDial(getActivity(), title.getText().toString(),
                                AppConfig.normalizeUrl(url.getText().toString()), id);
                        // Re-queries so the edited title shows without waiting for another
                        // refresh.
                        updateQuickDial();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    protected void doLoadUrl(String url) {
        // The url is ignored: every url routed to this view just re-reads the dials.
        showQuickDials();
    }

    @Override
    public void onActive() {
        super.onActive();
        // Re-reads on activation, because changes made while the tab was inactive are not
        // observed.
        showQuickDials();
    }

    @Override
    public void destory() {
        super.destory();
        // changeCursor(null) closes the last cursor and leaves the grid empty.
        adapter.changeCursor(null);
    }

    /** The grid of the dials; a long press on a dial offers Edit and Delete. */
    final class QuickDialGrid extends GridView implements ClientViewCallbacks {
        QuickDialGrid(Context context) {
            super(context);
        }

        @Override
        public boolean onCreateMxContextMenu(MxContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The menu file supplies the quick_dial_edit and quick_dial_delete items that
            // onMxMenuItemClick dispatches on.
            new MxMenuInflater(getContext()).inflate(R.xml.quick_dial_contextmenu, menu);
            return true;
        }

        @Override
        public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
            // menuInfo is taken to be the AdapterContextMenuInfo of the pressed cell: position
            // picks the cursor row for the form, and id is that row's id, narrowed to int for
            // QuickDialDb.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            if (item.getItemId() == R.id.quick_dial_edit) {
                editQuickDial((Cursor) adapter.getItem(info.position), (int) info.id);
            } else if (item.getItemId() == R.id.quick_dial_delete) {
                QuickDialDb.deleteById((int) info.id);
                // After a delete the grid is re-queried; menu items with any other id do nothing.
                updateQuickDial();
            }
        }
    }
}
