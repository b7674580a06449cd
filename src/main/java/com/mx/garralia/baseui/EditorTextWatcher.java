/*
 * TextWatcher on the address editor that forwards edits made while the editor has focus to the
 * panel, and keeps the clear button in step with the text.
 */
package com.mx.garralia.baseui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Passes each change to the listener. The clear button shows while the user edits a non-empty
 * text (the editor has focus); text set by the program leaves it as it is.
 */
final class EditorTextWatcher implements TextWatcher
{
	
	final AddressPanel	panel;
	
	/** The text before a change: typing edits it, while setText (the program) puts a new one in its place. */
	private CharSequence	textBefore;
	
	EditorTextWatcher(AddressPanel addressPanel)
	{
		super();
		panel = addressPanel;
	}
	
	public final void afterTextChanged(Editable editable)
	{
		// Only typing changes the panel's mode; an address the browser sets (the editor is then not
		// focused) leaves a loading page's mode alone.
		if (panel.progressEditor.getTextView().isFocused())
			AddressPanel.notifyTextChanged(panel, editable);
		// Empty text hides the button, whoever changed it.
		if (editable.length() == 0)
			panel.clearButton.setVisibility(View.GONE);
		else if (editable == textBefore && panel.progressEditor.getTextView().isFocused())
			panel.clearButton.setVisibility(View.VISIBLE);
	}
	
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// A reference is kept rather than a copy, so afterTextChanged can test for the same
		// object.
		textBefore = s;
	}
	
	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
