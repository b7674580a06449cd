/*
 * The common entry for commands. The view is where the command came from, and false reports it as
 * not handled.
 */
package com.mx.braretro;

import android.view.View;

/**
 * Handles a command id sent by a button, a menu item or a bound view. Returns true when handled.
 */
public interface CommandHandler {
    boolean handleCommand(int command, View view);
}
