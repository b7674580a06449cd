/*
 * Runs one fixed command on its handler when a toolbar view is clicked, passing no argument, and
 * then postpones hiding by restarting the toolbar's hide timer.
 */
package com.mx.garralia.baseui;

import android.view.View;

import com.mx.braretro.CommandHandler;

final class ToolbarCommandClickListener implements View.OnClickListener
{
	
	final FloatToolbar		toolbar;
	final CommandHandler	commandTarget;
	final int				commandId;
	
	ToolbarCommandClickListener(FloatToolbar floatToolbar, CommandHandler handler, int command)
	{
		super();
		toolbar = floatToolbar;
		commandTarget = handler;
		commandId = command;
	}
	
	public final void onClick(View view)
	{
		commandTarget.handleCommand(commandId, null);
		// Restarts the toolbar's 3-second hide timer.
		toolbar.handler.sendMessage(toolbar.handler.obtainMessage(ToolbarAutoHideHandler.RESTART_AUTO_HIDE_TASK));
	}
}
