/*
 * Drives the float toolbar's auto-hide timer through messages handled on this handler's thread.
 */
package com.mx.garralia.baseui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ToolbarAutoHideHandler extends Handler
{
	
	/**
	 * AUTO_HIDE hides the toolbar; RESTART_AUTO_HIDE_TASK, which the toolbar click listeners send,
	 * postpones hiding.
	 */
	final static int			AUTO_HIDE				= 0x10001;
	
	final static int			RESTART_AUTO_HIDE_TASK	= 0x10002;
	
	final FloatToolbar			toolbar;
	
	ToolbarAutoHideHandler(FloatToolbar floatToolbar)
	{
		super();
		toolbar = floatToolbar;
	}
	
	/**
	 * Each restart drops any pending hide and schedules a new one 3000 ms out, so the toolbar
	 * hides three seconds after the last restart; restarts at 0, 1 and 2 s hide it at 5 s.
	 */
	public final void handleMessage(Message message)
	{
		if (message.what == AUTO_HIDE)
		{
			removeMessages(AUTO_HIDE);
			toolbar.setVisibility(View.INVISIBLE);
		}
		else if (message.what == RESTART_AUTO_HIDE_TASK)
		{
			removeMessages(RESTART_AUTO_HIDE_TASK);
			removeMessages(AUTO_HIDE);
			sendMessageDelayed(obtainMessage(AUTO_HIDE), 3000L);
		}
	}
}
