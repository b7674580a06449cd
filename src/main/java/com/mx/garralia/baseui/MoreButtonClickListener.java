/*
 * Click handler for the address bar's more button.
 */
package com.mx.garralia.baseui;

import android.view.Gravity;
import android.view.View;

/**
 * Opens the "more" menu at the right edge, under the address bar.
 */
final class MoreButtonClickListener implements View.OnClickListener
{
	
	final AddressPanel	panel;
	
	MoreButtonClickListener(AddressPanel addressPanel)
	{
		super();
		panel = addressPanel;
	}
	
	public final void onClick(View view)
	{
		// The y offset equals the panel's current height, so the menu's top lines up with the
		// panel's bottom edge.
		panel.functionMenu.show(Gravity.RIGHT | Gravity.TOP, 0, panel.getHeight());
	}
}
