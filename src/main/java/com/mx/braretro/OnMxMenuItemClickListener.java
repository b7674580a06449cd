/*
 * Callback for a click on a menu item, given the context menu info of its target or null.
 */
package com.mx.braretro;

import android.view.ContextMenu;

public interface OnMxMenuItemClickListener {
    void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo);
}
