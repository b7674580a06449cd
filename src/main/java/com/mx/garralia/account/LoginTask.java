package com.mx.garralia.account;

import android.os.Handler;

import com.mx.account.AccountManager;
import com.mx.braretro.BackgroundTask;

/**
 * Checks in the background whether the stored token for accountName still fetches the account. The
 * boolean result is posted to the handler.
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
		String localToken =
				AccountManager.getInstance().getAccountToken(accountName);
		boolean fetchRemoteAccount = AccountManager.getInstance().fetchAccount(localToken);
		postResult(fetchRemoteAccount);
	}
}
