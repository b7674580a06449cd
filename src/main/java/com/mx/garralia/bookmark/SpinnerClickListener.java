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
	 * Opens the list 3 px below selectionText and swaps it for expandedView.
	 */
	@Override
	public final void onClick(View view)
	{
		spinner.popupWindow.showAsDropDown(spinner.selectionText, 0, 3);
		spinner.selectionText.setVisibility(View.GONE);
		spinner.expandedView.setVisibility(View.VISIBLE);
	}
}
