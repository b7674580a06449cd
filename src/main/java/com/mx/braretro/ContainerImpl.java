/*
 * Replaces the group's children on every setContent, so the group only ever shows the current
 * client view.
 */
package com.mx.braretro;

import android.view.View;
import android.view.ViewGroup;

/**
 * A ClientViewContainer that shows the client view as the only child of a view group.
 */
public class ContainerImpl implements ClientViewContainer {
    protected final ViewGroup content;

    public ContainerImpl(ViewGroup content) {
        this.content = content;
    }

    @Override
    public void setContent(ClientView clientView) {
        content.removeAllViews();
        // Uses the activity's shared panel layout params. The view from getView must have no other
        // parent, or addView throws.
        content.addView(clientView.getView(), MxActivity.PANEL_LAYOUT_PARAMS);
        // Focus moves to the new view so that key events reach it.
        clientView.getView().requestFocus();
    }

    @Override
    public View getView() {
        return content;
    }
}
