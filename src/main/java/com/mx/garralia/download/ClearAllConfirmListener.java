/*
 * Confirm button of the clear-all dialog: it keeps the dialog's checkbox and, on click, passes the
 * checkbox state to DownloadActivity.clearAllDownloads.
 */
package com.mx.garralia.download;

import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Clears all downloads, their files too when the checkbox is ticked.
 */
final class ClearAllConfirmListener implements android.content.DialogInterface.OnClickListener {

	final DownloadActivity activity;
	final CheckBox checkBox;

	ClearAllConfirmListener(DownloadActivity activity, CheckBox checkbox) {
		this.activity = activity;
		this.checkBox = checkbox;
	}

	@Override
	public final void onClick(
			DialogInterface dialog, int which) {
		// The checkbox is read at click time rather than when the listener is built, so the user's
		// last toggle counts.
		activity.clearAllDownloads(checkBox.isChecked());
	}

}
