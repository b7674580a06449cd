/*
 * Focus listener that passes each change through to the text view's earlier listener.
 */
package com.mx.garralia.baseui;

import android.view.View;

/**
 * Hands each focus change to the listener the text view had before the frame wrapped it.
 */
final class ProgressFocusListener implements View.OnFocusChangeListener
{
	
	final ProgressTextView				frame;
	final View.OnFocusChangeListener	original;
	
	ProgressFocusListener(ProgressTextView progressTextView, View.OnFocusChangeListener onFocusChangeListener)
	{
		super();
		frame = progressTextView;
		original = onFocusChangeListener;
	}
	
	public final void onFocusChange(View view, boolean hasFocus)
	{
		// If there was no earlier listener, focus changes do nothing here.
		if (original != null)
			original.onFocusChange(view, hasFocus);
	}
}
