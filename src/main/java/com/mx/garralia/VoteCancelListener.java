package com.mx.garralia;

import android.view.View;

/** The cancel button: like Back, it counts as an answer and closes the prompt. */
final class VoteCancelListener implements View.OnClickListener {
	final VoteDialogActivity activity;

	VoteCancelListener(VoteDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		new Thread() {
			@Override
			public void run() {
				VoteDialogActivity.markVoted();
			}
		}.start();
		activity.finish();
	}
}
