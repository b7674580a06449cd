package com.mx.garralia.baseui;

import android.view.View;
import android.widget.AdapterView;

final class MultiWindowsItemClickListener implements android.widget.AdapterView.OnItemClickListener
{
	
	final MultiWindows	windows;
	
	MultiWindowsItemClickListener(MultiWindows multiwindows)
	{
		super();
		windows = multiwindows;
	}
	
	public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
	{
		// The adapter adds one trailing entry. With 3 windows the count is 4: positions 0–2 select
		// a window and 3 adds one.
		if (windows.listener != null && i >= 0 && i < windows.adapter.getCount() - 1)
			windows.listener.onTabSelected(i);
		else if (windows.listener != null && i >= 0 && i == windows.adapter.getCount() - 1)
			windows.listener.onNewTab();
	}
}
