/*
 * Callback that BroadcastCenter calls for each matching intent, with the context of the sender or
 * of the system receiver.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the actions that BroadcastCenter relays, sent by the app or by the system.
 */
public interface ActionReceiver {
    void onReceiveAction(Context context, Intent intent);
}
