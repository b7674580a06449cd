/*
 * Builds the browser's message strip; all of its behaviour comes from MessageBarImpl.
 */
package com.mx.garralia.widget;

import android.content.Context;

import com.mx.braretro.MessageBarImpl;

/**
 * The browser's message strip under the address bar (MX_MESSAGE_BAR, FEEDBACK_NEW_REPLY).
 */
public class MessageBar extends MessageBarImpl {

    public MessageBar(Context context) {
        super(context);
    }
}
