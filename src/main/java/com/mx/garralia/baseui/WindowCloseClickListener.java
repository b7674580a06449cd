/*
 * Click handler fixed to one row when it is built; a click removes the window at that index from
 * the adapter's windows.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class WindowCloseClickListener implements View.OnClickListener
{
	
	final MultiWindowsAdapter	adapter;
	final int					position;
	
	WindowCloseClickListener(MultiWindowsAdapter multiWindowsAdapter, int index)
	{
		super();
		adapter = multiWindowsAdapter;
		position = index;
	}
	
	public final void onClick(View view)
	{
		MultiWindows.removeWindow(adapter.windows, position);
	}
}
