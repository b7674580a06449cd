/*
 * Frame that catches BACK for the multi-window popup before its children receive it.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Content of the multi-window popup; BACK closes the strip through MultiWindows.dismiss().
 */
final class MultiWindowsContainer extends FrameLayout
{
	
	final MultiWindows	windows;
	
	MultiWindowsContainer(MultiWindows multiWindows, Context context)
	{
		super(context);
		windows = multiWindows;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Acting on the release, and consuming it, closes the strip once per press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			windows.dismiss();
			return true;
		}
		// The BACK press itself and all other keys still pass down to the children.
		return super.dispatchKeyEvent(event);
	}
}
