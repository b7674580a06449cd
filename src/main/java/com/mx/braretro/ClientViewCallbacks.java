/*
 * Lets a view fill an MxContextMenu on a long press, and receive the chosen item through the
 * inherited click listener.
 */
package com.mx.braretro;

import android.view.ContextMenu;
import android.view.View;

/**
 * Builds the custom context menu of a view and handles its clicks. Returning false from
 * onCreateMxContextMenu leaves the long press to the default handling.
 */
public interface ClientViewCallbacks extends OnMxMenuItemClickListener {
    boolean onCreateMxContextMenu(MxContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);
}
