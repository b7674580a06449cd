/*
 * Click handler for the address editor; it turns on the panel's cursor state through
 * AddressPanel.setCursorActive.
 */
package com.mx.garralia.baseui;

import android.view.View;

/**
 * A tap on the editor shows the cursor and lets suggestions appear.
 */
final class EditorClickListener implements View.OnClickListener
{
	
	final AddressPanel	panel;
	
	EditorClickListener(AddressPanel addressPanel)
	{
		super();
		panel = addressPanel;
	}
	
	public final void onClick(View view)
	{
		AddressPanel.setCursorActive(panel, true);
	}
}
