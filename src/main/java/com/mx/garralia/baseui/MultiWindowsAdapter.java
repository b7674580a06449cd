package com.mx.garralia.baseui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.appendix.R;
import com.mx.braretro.ClientWindow;

/**
 * Lists the windows followed by one extra "add window" entry, which holds no ClientWindow.
 */
final class MultiWindowsAdapter extends ArrayAdapter<ClientWindow>
{
	
	final MultiWindows	windows;
	
	public MultiWindowsAdapter(MultiWindows multiWindows, Context context)
	{
		super(context, 0);
		windows = multiWindows;
	}
	
	public View getView(int position, View view, ViewGroup parent)
	{
		if (view == null)
			view = View.inflate(getContext(), R.layout.multiwindow_item, null);
		// the last entry is the "add window" item
		if (position == getCount() - 1)
		{
			((ImageView) view.findViewById(R.id.mw_bg_img)).setBackgroundResource(R.drawable.mw_add);
			// The add entry has no close button.
			view.findViewById(R.id.mw_close).setVisibility(View.GONE);
		}
		else
		{
			if (position >= 0 && position < getCount() - 1)
				((MultiWindows.MultiWindowItemView) view.findViewById(R.id.mw_snapshot)).setWindow(getItem(position));
			// Titles may be null or shorter than the window list; in that case the title is left
			// unset.
			if (windows.titles != null && position >= 0 && position < windows.titles.size())
				((TextView) view.findViewById(R.id.mw_title)).setText(windows.titles.get(position));
			// Each bind attaches a new close listener that carries this row's position.
			view.findViewById(R.id.mw_close).setOnClickListener(new WindowCloseClickListener(this, position));
		}
		return view;
	}
	
	public int getCount()
	{
		// One extra slot for the add entry; with no windows the count is 1 and only that entry
		// shows.
		return super.getCount() + 1;
	}
}
