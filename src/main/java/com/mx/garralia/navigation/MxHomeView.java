package com.mx.garralia.navigation;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.mx.garralia.BrowserContext;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.appendix.R;
import com.mx.braretro.MxActivity;

/**
 * The home page (mx://home, mx://blank and every url no other view claims): a grid of the quick
 * dials in position order. A tap opens the dial's url in this tab.
 */
public class MxHomeView extends MxBrowserClientView implements QuickDialListener,
        AdapterView.OnItemClickListener {
    final GridView grid;
    final CursorAdapter adapter;

    public MxHomeView(MxActivity activity, BrowserContext context) {
        super(activity, context);
        grid = new GridView(activity);
        grid.setNumColumns(4);
        grid.setGravity(Gravity.CENTER);
        adapter = new CursorAdapter(activity, null, 0) {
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
                byte[] icon = cursor.getBlob(cursor.getColumnIndex("icon"));
                Bitmap bitmap = icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length);
                Drawable drawable = bitmap == null ? getResources().getDrawable(R.drawable.default_icon)
                        : new BitmapDrawable(getResources(), bitmap);
                item.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        addView(grid);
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
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showQuickDials();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) adapter.getItem(position);
        String url = cursor.getString(cursor.getColumnIndex("url"));
        if (!TextUtils.isEmpty(url)) {
            openNewUrl(url);
        }
    }

    @Override
    protected void doLoadUrl(String url) {
        showQuickDials();
    }

    @Override
    public void onActive() {
        super.onActive();
        showQuickDials();
    }

    @Override
    public void destory() {
        super.destory();
        adapter.changeCursor(null);
    }
}
