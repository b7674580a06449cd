/*
 * Empties the address editor when the clear button is tapped; the text watcher then hides the
 * button because the text is empty.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class ClearButtonClickListener implements View.OnClickListener
{
	
	final AddressPanel	panel;
	
	ClearButtonClickListener(AddressPanel addressPanel)
	{
		super();
		panel = addressPanel;
	}
	
	public final void onClick(View view)
	{
		panel.progressEditor.getTextView().setText("");
	}
}
