package com.mx.garralia.baseui;

import android.view.View;

final class WindowCloseClickListener implements View.OnClickListener
{
	
	final MultiWindowsAdapter	adapter;
	final int					position;
	
	WindowCloseClickListener(MultiWindowsAdapter multiwindowsadapter, int i)
	{
		super();
		adapter = multiwindowsadapter;
		position = i;
	}
	
	public final void onClick(View view)
	{
		MultiWindows.removeWindow(adapter.windows, position);
	}
}
