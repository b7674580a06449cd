/*
 * Receives selection changes from the window list, but both callbacks are empty, so a selection
 * change has no effect here.
 */
package com.mx.garralia.baseui;

import android.view.View;
import android.widget.AdapterView;

final class MultiWindowsSelectionListener implements AdapterView.OnItemSelectedListener
{
	
	final MultiWindows	windows;
	
	MultiWindowsSelectionListener(MultiWindows multiWindows)
	{
		super();
		windows = multiWindows;
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
	}
	
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
