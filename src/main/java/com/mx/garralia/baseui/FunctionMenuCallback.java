/*
 * Popup menu anchored to the address panel that acts as its own ClientViewCallbacks listener.
 */
package com.mx.garralia.baseui;

import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;

import com.mx.braretro.ClientViewCallbacks;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxContextMenuImpl;
import com.mx.braretro.MxMenuItem;

/**
 * The address bar's "more" menu; a tapped item goes to the panel's command handler.
 */
final class FunctionMenuCallback extends MxContextMenuImpl implements ClientViewCallbacks
{
	
	final AddressPanel	panel;
	
	FunctionMenuCallback(AddressPanel addressPanel, AddressPanel anchor, int width)
	{
		super(anchor, anchor, null, width);
		panel = addressPanel;
		// Registering itself routes menu clicks to onMxMenuItemClick below.
		setListener(this);
	}
	
	/**
	 * The items are added once, by AddressPanel.inflateMenu.
	 */
	public final boolean onCreateMxContextMenu(MxContextMenu menu, View view, ContextMenuInfo info)
	{
		return true;
	}
	
	public final void onMxMenuItemClick(MxMenuItem item, ContextMenuInfo info)
	{
		// The item id is passed as the command id, with the panel as the source view; the handler
		// decides what each id means.
		panel.callback.handleCommand(item.getId(), panel);
	}
}
