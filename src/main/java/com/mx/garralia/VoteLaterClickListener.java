/*
 * Marks the vote on a new thread and finishes the activity right away.
 */
package com.mx.garralia;

import android.view.View;

/**
 * The vote button (and, through VoteCancelListener, the cancel button): the answer is stored and
 * sent to the vote server (off the UI thread), and the prompt closes.
 */
class VoteLaterClickListener implements View.OnClickListener {
	final VoteDialogActivity activity;

	VoteLaterClickListener(VoteDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// markVoted runs off the UI thread, and neither its result nor any failure is observed
		// here.
		new Thread() {
			@Override
			public void run() {
				VoteDialogActivity.markVoted();
			}
		}.start();
		activity.finish();
	}
}
