/*
 * Confirms deleting the download at the activity's current cursor row. When the check box is
 * ticked, the activity deletes the file first. Then the provider row for that id is removed and
 * the notification with the same id is cancelled. The cursor must already sit on the chosen row.
 */
package com.mx.garralia.download;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.widget.CheckBox;

final class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {

	final DownloadActivity activity;
	final CheckBox checkBox;

	DeleteConfirmListener(DownloadActivity activity, final CheckBox checkBox) {
		this.activity = activity;
		this.checkBox = checkBox;
	}

	@Override
	public final void onClick(
			DialogInterface dialog, int which) {
		// Leaving the box unticked removes only the row and its notification; the file stays on
		// disk.
		if (checkBox.isChecked()) {
			activity.deleteCurrentFile();
		}
		activity.getContentResolver().delete(ContentUris.withAppendedId(DownloadContract.CONTENT_URI, activity.downloadCursor.getLong(activity.idColumn)), null, null);
        int id = activity.downloadCursor.getInt(
                activity.downloadCursor.getColumnIndex("_id"));
        activity.notifier.manager.cancel(id);
	}
}
