/*
 * Keeps the password field in step with the username being typed. On each change it looks up a
 * saved password for the exact current text and fills the field with it, or empties the field when
 * none is saved.
 */
package com.mx.garralia.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.mx.account.AccountManager;
import com.mx.garralia.appendix.R;

final class UsernameTextWatcher implements TextWatcher {
	UsernameTextWatcher(
			AccountActivity activity) {
		accountActivity = activity;
	}

	final AccountActivity accountActivity;

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// This runs on every keystroke, so a partial username such as "ali" for "alice" clears the
		// field, and any password typed by hand is overwritten.
		String username = s.toString();
		EditText passwordEdit = (EditText) accountActivity
				.findViewById(R.id.account_login_password_edit);
		String password = AccountManager.getInstance().getSavedPassword(
				username);
		if (password != null) {
			passwordEdit.setText(password);
		} else {
			passwordEdit.setText("");
		}
	}

	public final void afterTextChanged(Editable s) {
	}
}
