/*
 * Asks the owning find dialog to search for the next match on every click.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class FindNextClickListener implements View.OnClickListener
{
	
	final FindDialog	dialog;
	
	FindNextClickListener(FindDialog findDialog)
	{
		super();
		dialog = findDialog;
	}
	
	public final void onClick(View view)
	{
		dialog.findNext();
	}
}
