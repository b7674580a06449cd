/*
 * Key listener on the address editor that handles Enter itself.
 */
package com.mx.garralia.baseui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter opens the typed address when the key is released; both halves of Enter are consumed.
 */
final class EditorKeyListener implements View.OnKeyListener
{
	
	final AddressPanel	panel;
	
	EditorKeyListener(AddressPanel addressPanel)
	{
		super();
		panel = addressPanel;
	}
	
	public final boolean onKey(View view, int keyCode, KeyEvent event)
	{
		// Any other key returns false, so the editor still handles it normally.
		if (keyCode != KeyEvent.KEYCODE_ENTER)
			return false;
		if (event.getAction() == KeyEvent.ACTION_UP)
			AddressPanel.submitAddress(panel);
		// Returning true for the press as well as the release keeps the editor from acting on
		// Enter.
		return true;
	}
}
