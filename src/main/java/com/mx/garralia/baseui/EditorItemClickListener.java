/*
 * Click handler for the address editor's suggestion dropdown.
 */
package com.mx.garralia.baseui;

import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.AutoCompleteTextEditor;

/**
 * A tapped suggestion has already replaced the editor text, so it is opened like a typed address.
 */
final class EditorItemClickListener implements AdapterView.OnItemClickListener
{
	
	final AddressPanel				panel;
	final AutoCompleteTextEditor	editor;
	
	EditorItemClickListener(AddressPanel addressPanel, AutoCompleteTextEditor autoCompleteTextEditor)
	{
		super();
		panel = addressPanel;
		editor = autoCompleteTextEditor;
	}
	
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// submitAddress receives only the panel, so the chosen suggestion reaches it through the
		// editor text rather than through the position or id.
		AddressPanel.submitAddress(panel);
	}
}
