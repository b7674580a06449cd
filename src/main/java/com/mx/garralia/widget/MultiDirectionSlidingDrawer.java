/*
 * A vertical LinearLayout that works as a toggling drawer. The opened flag decides whether the
 * first child is visible or gone, and clicks on the layout flip it. collapse and hide both just
 * close it.
 */
package com.mx.garralia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A drawer at the top of the screen in full screen mode: its first child is the content, shown
 * when open; a tap on the drawer itself (its handle) opens or closes it.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout implements View.OnClickListener {
    private boolean opened = false;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The drawer listens to its own clicks, so a tap that no child consumes toggles it.
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Applied after inflation because the children do not exist earlier; the drawer starts
        // closed, so the content begins GONE.
        showContent();
    }

    private void showContent() {
        if (getChildCount() > 0) {
            // GONE rather than INVISIBLE, so closed content takes no space.
            getChildAt(0).setVisibility(opened ? VISIBLE : GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (opened) {
            close();
        } else {
            open();
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        opened = true;
        showContent();
    }

    public void close() {
        opened = false;
        showContent();
    }

    public void collapse() {
        close();
    }

    public void hide() {
        close();
    }
}
