/*
 * Inherits onClick unchanged, so cancel marks the vote and finishes the activity.
 */
package com.mx.garralia;

/** The cancel button: like Back, it counts as an answer and closes the prompt. */
final class VoteCancelListener extends VoteLaterClickListener {

	VoteCancelListener(VoteDialogActivity activity) {
		super(activity);
	}
}
