/*
 * Touch listener that forwards each touch to the text view's earlier listener and returns that
 * listener's answer.
 */
package com.mx.garralia.baseui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands each touch to the listener the text view had before the frame wrapped it.
 */
final class ProgressTouchListener implements View.OnTouchListener
{
	
	final ProgressTextView			frame;
	final View.OnTouchListener		original;
	
	ProgressTouchListener(ProgressTextView progressTextView, View.OnTouchListener onTouchListener)
	{
		super();
		frame = progressTextView;
		original = onTouchListener;
	}
	
	public final boolean onTouch(View view, MotionEvent event)
	{
		// With no earlier listener it returns false, which leaves the touch to the text view
		// itself.
		return original != null && original.onTouch(view, event);
	}
}
