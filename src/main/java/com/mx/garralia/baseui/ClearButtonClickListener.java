package com.mx.garralia.baseui;

import android.view.View;

final class ClearButtonClickListener implements View.OnClickListener
{
	
	final AddressPanel	panel;
	
	ClearButtonClickListener(AddressPanel addresspanel)
	{
		super();
		panel = addresspanel;
	}
	
	public final void onClick(View view)
	{
		panel.progressEditor.getTextView().setText("");
	}
}
