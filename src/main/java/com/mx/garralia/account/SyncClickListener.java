package com.mx.garralia.account;

import android.view.View;

import com.mx.carmode.CarModeManager;
import com.mx.garralia.bookmark.BookmarkSyncState;

final class SyncClickListener implements View.OnClickListener {
	final AccountActivity accountActivity;

	SyncClickListener(AccountActivity activity) {
		accountActivity = activity;
	}

	public final void onClick(final View view) {
		// In car app mode an alert is shown instead of the bookmark sync.
		if (CarModeManager.isCarAppMode()) {
			CarModeManager.showAlertDialog(accountActivity.getBaseContext());
		} else {
			BookmarkSyncState.start(accountActivity);
		}
	}
}
