/*
 * Consumes every long click it is given.
 */
package com.mx.braretro;

import android.view.View;

/**
 * A long click on the list itself rather than on a row is taken here, so the context menu, which
 * is built for a row, is not asked for without one.
 */
final class ListLongClickListener implements View.OnLongClickListener {
    ListLongClickListener(MxListView list) {
    }

    @Override
    public boolean onLongClick(View v) {
        // true marks the long click as handled, so no context menu is built for it.
        return true;
    }
}
