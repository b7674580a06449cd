/*
 * Postpones the prompt on the UI thread, then finishes the activity. Unlike the vote buttons, no
 * thread is started.
 */
package com.mx.garralia;

import android.view.View;

/** The later button: the prompt is postponed (counted, see VoteDialogActivity.postponeVote) and closes. */
final class VoteLaterCountListener implements View.OnClickListener {
	final VoteDialogActivity activity;

	VoteLaterCountListener(VoteDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		VoteDialogActivity.postponeVote();
		activity.finish();
	}
}
