/*
 * Dialog button handler that logs the user out. When the forget box is checked it clears the saved
 * password first, then logs out, switches the activity to the logged-out state and stores "login"
 * as false in the default shared preferences.
 */
package com.mx.garralia.account;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.mx.account.AccountManager;

final class LogoutClickListener implements DialogInterface.OnClickListener {
	final AccountActivity accountActivity;

	final CheckBox forgetCheckBox;

	LogoutClickListener(AccountActivity activity,
			CheckBox checkbox) {
		accountActivity = activity;
		forgetCheckBox = checkbox;
	}

	public final void onClick(final DialogInterface dialog, int which) {
		// The box is read when the button is pressed, so its state at that moment decides whether
		// the password is kept.
		if (forgetCheckBox.isChecked()) {
			AccountManager.getInstance().clearSavedPassword();
		}
		AccountManager.getInstance().logout();
		accountActivity.updateLoginState(false);
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(accountActivity.getBaseContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The which argument is never inspected, so the logout runs for any button this listener
		// is attached to; commit writes the flag synchronously.
		editor.putBoolean("login", false).commit();
	}
}
