/*
 * Treats the Done key of the soft keyboard in the password field as command 32772 on the account
 * screen, passing no view.
 */
package com.mx.garralia.account;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class PasswordEditorActionListener implements TextView.OnEditorActionListener {
	PasswordEditorActionListener(
			AccountActivity activity) {
		this.activity = activity;
	}

	final AccountActivity activity;

	public final boolean onEditorAction(
			final TextView v, final int actionId, final KeyEvent keyEvent) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			activity.handleCommand(32772, null);
		}
		// Returning false leaves the event unconsumed, so the editor's default Done handling still
		// runs.
		return false;
	}
}
