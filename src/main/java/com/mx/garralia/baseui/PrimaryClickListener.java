package com.mx.garralia.baseui;

import android.view.View;

/**
 * Click handler that runs the find dialog's find-next action on each click.
 */
final class PrimaryClickListener implements View.OnClickListener
{
	
	final FindDialog	dialog;
	
	PrimaryClickListener(FindDialog findDialog)
	{
		super();
		dialog = findDialog;
	}
	
	public final void onClick(View view)
	{
		dialog.findNext();
	}
}
