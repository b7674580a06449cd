/*
 * A platform progress bar in horizontal style with its maximum fixed at 100, so progress values
 * are percentages.
 */
package com.mx.garralia.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The thin horizontal page-load bar shown in full screen (0..100).
 */
public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
