/*
 * Adds nothing to ContainerImpl except a constructor that takes a FrameLayout.
 */
package com.mx.braretro;

import android.widget.FrameLayout;

/**
 * The default container of MxActivity: the main content frame itself.
 */
class FrameClientViewContainer extends ContainerImpl {
    FrameClientViewContainer(FrameLayout mainContent) {
        super(mainContent);
    }
}
