package com.mx.braretro;

import android.view.ViewGroup;

/**
 * Layout parameters of the panels: the same object as MxActivity.PANEL_LAYOUT_PARAMS.
 */
final class LayoutConstants {
    static final ViewGroup.LayoutParams PANEL_PARAMS = MxActivity.PANEL_LAYOUT_PARAMS;

    private LayoutConstants() {
    }
}
