/*
 * Defines the top panel's message strip: it exposes its view and shows a message with a command
 * that carries an intent.
 */
package com.mx.braretro;

import android.content.Intent;
import android.view.View;

/**
 * The message strip of the top panel.
 */
public interface MessageBar {
    View getView();

    void showMessage(String message, String commandText, Intent pending);
}
