package com.mx.garralia.baseui;

import android.view.View;

/**
 * Handles the find dialog's back button: it steps one match backward in the dialog's WebView and
 * then hides the keyboard, as a forward search does.
 */
final class FindPreviousClickListener implements android.view.View.OnClickListener
{
	
	final FindDialog	dialog;
	
	FindPreviousClickListener(FindDialog findDialog)
	{
		super();
		dialog = findDialog;
	}
	
	public final void onClick(View view)
	{
		// A find dialog with no WebView here is a programming error.
		if (dialog.webView == null)
			throw new AssertionError("No WebView for FindDialog::onClick");
		// findNext(false) searches backward, so this moves to the previous match.
		dialog.webView.findNext(false);
		dialog.onFindDone();
	}
}
