package com.mx.garralia.bookmark;

import android.view.View;

final class SpinnerClickListener implements android.view.View.OnClickListener
{
	final MxSpinner spinner;
	
	SpinnerClickListener(MxSpinner mxspinner)
	{
		spinner = mxspinner;
	}

	/**
	 * Opens the list 3 px below selectionText and swaps it for expandedView; 8 is View.GONE and 0
	 * is View.VISIBLE.
	 */
	@Override
	public final void onClick(View view)
	{
		spinner.popupWindow.showAsDropDown(spinner.selectionText, 0, 3);
		spinner.selectionText.setVisibility(8);
		spinner.expandedView.setVisibility(0);
	}
}
