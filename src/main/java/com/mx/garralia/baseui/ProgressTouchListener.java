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
	
	ProgressTouchListener(ProgressTextView progresstextview, View.OnTouchListener ontouchlistener)
	{
		super();
		frame = progresstextview;
		original = ontouchlistener;
	}
	
	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		return original != null && original.onTouch(view, motionevent);
	}
}
