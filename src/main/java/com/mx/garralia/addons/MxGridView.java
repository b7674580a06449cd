/*
 * GridView that reports its measured width to a GridMeasureListener after each measure pass,
 * unless its owner has set a nonzero measure mode.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that tells its measure listener its width, except while its measure mode is not 0 (a
 * drag), when it keeps its columns.
 */
public class MxGridView extends GridView {
	private GridMeasureListener measureListener;
	private int measureMode;

	public MxGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMeasureListener(GridMeasureListener listener) {
		this.measureListener = listener;
	}

	public void setMeasureMode(int mode) {
		this.measureMode = mode;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The listener runs after super.onMeasure, so getMeasuredWidth holds the width from this
		// pass. With no listener, or a nonzero mode, the column count stays as it was.
		if (measureListener != null && measureMode == 0) {
			measureListener.onMeasured(this, getMeasuredWidth());
		}
	}
}
