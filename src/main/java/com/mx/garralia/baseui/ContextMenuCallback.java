/*
 * Popup menu over the address panel that lists search engines and acts as its own
 * ClientViewCallbacks listener. A click stores the chosen engine and refreshes the panel's engine
 * icon.
 */
package com.mx.garralia.baseui;

import android.preference.PreferenceManager;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;

import com.mx.braretro.ClientViewCallbacks;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxContextMenuImpl;
import com.mx.braretro.MxMenuItem;

/**
 * The search-engine menu: a tapped engine becomes the chosen one (preference
 * "search_engine_item_position", the item id is the engine index) and its icon is shown.
 */
final class ContextMenuCallback extends MxContextMenuImpl implements ClientViewCallbacks
{
	
	final AddressPanel	panel;
	
	ContextMenuCallback(AddressPanel addressPanel, AddressPanel anchor, int width)
	{
		super(anchor, anchor, null, width);
		panel = addressPanel;
		// Registering itself as the listener routes item clicks back to onMxMenuItemClick.
		setListener(this);
	}
	
	/**
	 * The items are added once, by AddressPanel.registerContextMenu.
	 */
	public final boolean onCreateMxContextMenu(MxContextMenu menu, View view, ContextMenuInfo info)
	{
		return true;
	}
	
	public final void onMxMenuItemClick(MxMenuItem item, ContextMenuInfo info)
	{
		// commit writes the preference immediately, before the icon is updated.
		PreferenceManager.getDefaultSharedPreferences(panel.getContext()).edit()
				.putInt("search_engine_item_position", item.getId()).commit();
		AddressPanel.updateSearchEngineIcon(panel, item);
	}
}
