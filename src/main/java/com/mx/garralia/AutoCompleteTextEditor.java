/*
 * Registers an EditorLongClickListener on itself at construction; handleLongClick, static and
 * package-private, turns the cursor on for the given editor.
 */
package com.mx.garralia;

import android.content.Context;
import android.widget.AutoCompleteTextView;

/**
 * The address editor. Its cursor is hidden until the user activates it; a long press shows it, so
 * the text selection that follows can be seen.
 */
public class AutoCompleteTextEditor extends AutoCompleteTextView {

	public AutoCompleteTextEditor(Context context) {
		super(context);
		setOnLongClickListener(new EditorLongClickListener(this));
	}

	static void handleLongClick(AutoCompleteTextEditor editor) {
		editor.setCursorVisible(true);
	}
}
