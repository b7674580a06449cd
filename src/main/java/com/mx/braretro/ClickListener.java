/*
 * Keeps the command, handler and view fixed when bound, and turns each click into
 * handleCommand(command, view).
 */
package com.mx.braretro;

import android.view.View;

/**
 * Sends the bound command to the handler when the view is clicked (MxActivity.bindClickEvent).
 */
final class ClickListener implements View.OnClickListener {
    private final int command;
    private final CommandHandler handler;
    private final View view;

    /** mark names the bound view for the caller; the click does not need it. */
    ClickListener(int command, CommandHandler handler, View view, int mark) {
        this.command = command;
        this.handler = handler;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Passes the view given at construction, not the clicked v.
        handler.handleCommand(command, view);
    }
}
