/*
 * Root view of the spinner popup that closes it on Back, on a Menu key press, on a touch-down
 * outside its bounds and on ACTION_OUTSIDE. Those events are consumed by returning true, and all
 * other keys and touches go to FrameLayout's normal handling.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

final class SpinnerPopupLayout extends FrameLayout
{
	final MxSpinner spinner;
	
	SpinnerPopupLayout(MxSpinner mxspinner, Context context)
	{
		super(context);
		spinner = mxspinner;
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent keyevent)
	{
		// Back closes the popup on both its down and up events, while Menu closes it only on
		// key-down.
		if(keyevent.getKeyCode() == KeyEvent.KEYCODE_BACK)
			MxSpinner.dismissPopup(spinner);
		else
		if(keyevent.getKeyCode() == KeyEvent.KEYCODE_MENU && keyevent.getAction() == KeyEvent.ACTION_DOWN)
			MxSpinner.dismissPopup(spinner);
		else
			return super.dispatchKeyEvent(keyevent);
		return true;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionevent)
	{
		int x = (int)motionevent.getX();
		int y = (int)motionevent.getY();
		if(motionevent.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()))
			MxSpinner.dismissPopup(spinner);
		else
		if(motionevent.getAction() == MotionEvent.ACTION_OUTSIDE)
			MxSpinner.dismissPopup(spinner);
		else
			return super.onTouchEvent(motionevent);
		return true;
	}
}
