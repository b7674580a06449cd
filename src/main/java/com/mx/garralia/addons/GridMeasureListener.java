/*
 * Sets the grid's column count from its measured width.
 */
package com.mx.garralia.addons;

import com.mx.garralia.appendix.R;

/**
 * Fits as many addon cells in a row as the grid's width holds.
 */
final class GridMeasureListener {
	final MxExistsAddonsClientView view;

	GridMeasureListener(MxExistsAddonsClientView view) {
		this.view = view;
	}

	void onMeasured(MxGridView grid, int width) {
		int cell = view.getResources().getDimensionPixelSize(R.dimen.addons_cell_width);
		// Only whole cells count, with at least one: a width of 700 with 160-pixel cells gives 4
		// columns, and a width of 100 still gives 1.
		grid.setNumColumns(Math.max(1, width / cell));
	}
}
