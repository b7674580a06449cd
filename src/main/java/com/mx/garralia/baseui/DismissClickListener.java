/*
 * Closes the owning find dialog whenever the view it is attached to is clicked.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class DismissClickListener implements android.view.View.OnClickListener
{
	
	final FindDialog dialog;
	
	DismissClickListener(FindDialog findDialog)
	{
		super();
		dialog = findDialog;
	}
	
	public final void onClick(View view)
	{
		dialog.dismiss();
	}
}
