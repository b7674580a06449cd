package com.mx.braretro;

import android.view.ViewGroup;

/**
 * Layout parameters of a client view in its container: the same object as
 * MxActivity.PANEL_LAYOUT_PARAMS.
 */
public final class ClientLayout {
    public static final ViewGroup.LayoutParams DEFAULT_PARAMS = MxActivity.PANEL_LAYOUT_PARAMS;

    private ClientLayout() {
    }
}
