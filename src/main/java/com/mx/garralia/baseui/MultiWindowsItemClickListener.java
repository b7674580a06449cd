/*
 * Turns a click in the window list into either a tab choice or a new-tab request.
 */
package com.mx.garralia.baseui;

import android.view.View;
import android.widget.AdapterView;

final class MultiWindowsItemClickListener implements android.widget.AdapterView.OnItemClickListener
{
	
	final MultiWindows	windows;
	
	MultiWindowsItemClickListener(MultiWindows multiWindows)
	{
		super();
		windows = multiWindows;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Every position but the last selects that tab, and the last asks for a new one; with four
		// entries, 0 to 2 select and 3 opens. Without a listener nothing happens.
		if (windows.listener != null && position >= 0 && position < windows.adapter.getCount() - 1)
			windows.listener.onTabSelected(position);
		else if (windows.listener != null && position >= 0 && position == windows.adapter.getCount() - 1)
			windows.listener.onNewTab();
	}
}
