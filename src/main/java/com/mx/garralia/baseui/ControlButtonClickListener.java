/*
 * Click handler for the address bar's action button, choosing its action by the panel mode.
 */
package com.mx.garralia.baseui;

import android.view.View;

/**
 * Acts by the panel mode: 1 (loading) stops, 2 (loaded) reloads, any other mode opens the text.
 */
final class ControlButtonClickListener implements View.OnClickListener
{
	
	final AddressPanel	panel;
	
	ControlButtonClickListener(AddressPanel addressPanel)
	{
		super();
		panel = addressPanel;
	}
	
	public final void onClick(View view)
	{
		AddressPanelListener listener = panel.getListener();
		if (panel.getMode() == 1) {
			// With no listener, the stop and reload branches do nothing, while other modes still
			// submit the text.
			if (listener != null)
				listener.stopLoad();
		} else if (panel.getMode() == 2) {
			if (listener != null)
				listener.handleEditAction();
		} else {
			AddressPanel.submitAddress(panel);
		}
	}
}
