/*
 * Retry button of a dialog: it captures the task id when the dialog is built and, on click, calls
 * DownloadActivity.retryTask with it, whichever button was pressed.
 */
package com.mx.garralia.download;

import android.content.DialogInterface;

/**
 * Dialog click handler that hands its task to DownloadActivity.retryTask.
 */
final class RetryTaskListener implements DialogInterface.OnClickListener {

	final DownloadActivity activity;
	/**
	 * Fixed at construction, so the retry targets the task the dialog was built for even if the
	 * list selection changes later.
	 */
	final long taskId;
	RetryTaskListener(DownloadActivity activity, final long id) {
		this.activity = activity;
		this.taskId = id;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		activity.retryTask(taskId);
	}

}
