package com.mx.garralia.download;

import android.content.DialogInterface;

/**
 * Dialog click handler that hands its task to DownloadActivity.deleteTask.
 */
final class DeleteTaskListener implements DialogInterface.OnClickListener {

	final DownloadActivity activity;
	final long taskId;
	DeleteTaskListener(DownloadActivity activity, final long id) {
		this.activity = activity;
		this.taskId = id;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		activity.deleteTask(taskId);
	}

}
