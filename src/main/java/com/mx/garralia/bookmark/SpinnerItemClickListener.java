/*
 * Handles a tap on a row of the spinner's list. It forwards the tap to the spinner's
 * itemClickListener when one is set; otherwise it copies the row's text into selectionText, which
 * requires the row view to be a TextView. The popup closes in both cases.
 */
package com.mx.garralia.bookmark;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class SpinnerItemClickListener implements android.widget.AdapterView.OnItemClickListener
{
	final MxSpinner spinner;
	
	SpinnerItemClickListener(MxSpinner mxspinner)
	{
		spinner = mxspinner;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
	{
		if(spinner.itemClickListener != null)
		{
			spinner.itemClickListener.onItemClick(adapterview, view, position, id);
		} else
		{
			spinner.selectionText.setText(((TextView)view).getText());
		}
		MxSpinner.dismissPopup(spinner);
	}
}
