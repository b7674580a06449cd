package com.mx.garralia.account;

import android.os.Handler;

import com.mx.account.AccountManager;
import com.mx.braretro.BackgroundTask;

/**
 * Checks in the background whether the token for accountName (a new one for a password just typed,
 * else the stored one) fetches the account. The boolean result is posted to the handler.
 */
final class LoginTask extends BackgroundTask {
	final AccountActivity accountActivity;

	final String accountName;

	LoginTask(AccountActivity activity,
			Handler handler,
			String username) {
		super(handler, 8388620);
		accountActivity = activity;
		accountName = username;
	}

	@Override
	protected final void runTask() {
		String token =
				AccountManager.getInstance().getAccountToken(accountName);
		postResult(AccountManager.getInstance().fetchAccount(token));
	}
}
