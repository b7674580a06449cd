/*
 * Row view of the download list: the screen supplies a drawable and a percent, and dispatchDraw
 * paints the drawable as a bar behind the child views before drawing them.
 */
package com.mx.garralia.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A download row (root of browser_download_item): the progress drawable fills the row's left
 * part, as wide as the percent done, behind the row's views.
 */
public class DownloadsItemView extends LinearLayout {
    private Drawable progressBackground;
    private int percent = 0;

    public DownloadsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressBackground(Drawable drawable) {
        progressBackground = drawable;
        invalidate();
    }

    public void updateProgress(int percent) {
        this.percent = percent;
        // Invalidate so the bar is redrawn at the new width; the caller keeps percent within
        // 0..100.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (progressBackground != null && percent > 0) {
            // For example, a 400-pixel row at 25 percent gives a bar 100 pixels wide. The bounds
            // are set on every draw, so the bar follows changes in the row's size.
            progressBackground.setBounds(0, 0, getWidth() * percent / 100, getHeight());
            progressBackground.draw(canvas);
        }
        // Drawing the children after the bar keeps the row's text and icons on top.
        super.dispatchDraw(canvas);
    }
}
