/*
 * Click handler for the address bar's search-engine button.
 */
package com.mx.garralia.baseui;

import android.view.Gravity;
import android.view.View;

/**
 * Opens the search-engine menu at the left edge, under the address bar.
 */
final class SearchEngineClickListener implements View.OnClickListener
{
	
	final AddressPanel	panel;
	
	SearchEngineClickListener(AddressPanel addressPanel)
	{
		super();
		panel = addressPanel;
	}
	
	public final void onClick(View view)
	{
		// The offset by the panel's height opens the menu just below the panel, on the left.
		panel.contextMenu.show(Gravity.LEFT | Gravity.TOP, 0, panel.getHeight());
	}
}
