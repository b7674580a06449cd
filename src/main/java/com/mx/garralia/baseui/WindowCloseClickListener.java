package com.mx.garralia.baseui;

import android.view.View;

final class WindowCloseClickListener implements View.OnClickListener
{
	
	final MultiWindowsAdapter	adapter;
	final int					position;
	
	WindowCloseClickListener(MultiWindowsAdapter multiwindowsadapter, int index)
	{
		super();
		adapter = multiwindowsadapter;
		position = index;
	}
	
	public final void onClick(View view)
	{
		MultiWindows.removeWindow(adapter.windows, position);
	}
}
