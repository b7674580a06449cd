/*
 * Applies the name typed in a dialog to the download at the activity's selected position. The file
 * at oldPath moves to directory plus the trimmed name. The row then takes the new name as its
 * title and hint, and the new path as _data, so list and file stay in step.
 */
package com.mx.garralia.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.mx.garralia.appendix.R;

final class RenameTaskListener implements DialogInterface.OnClickListener {

	final DownloadActivity activity;
	final EditText nameInput;
	final String directory;
	final String oldPath;

	RenameTaskListener(DownloadActivity activity, final EditText nameInput,
			String directory, String oldPath) {
		this.activity = activity;
		this.nameInput = nameInput;
		this.directory = directory;
		this.oldPath = oldPath;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Repositioning first makes idColumn read the selected row's id, not wherever the cursor
		// last stood.
		this.activity.downloadCursor.moveToPosition(this.activity.selectedPosition);
		String newName = nameInput.getText().toString();
		// An empty or blank name only shows a toast; the file and the row stay unchanged.
		if (TextUtils.isEmpty(newName.trim())) {
			Toast.makeText(activity,
					activity.getResources().getString(R.string.download_file_name_empty),
					Toast.LENGTH_SHORT).show();
		} else {
			newName = newName.trim();
			// The directory is joined with no separator added, so it must end in one:
			// "/sdcard/dl/" plus "b.pdf" gives "/sdcard/dl/b.pdf".
			String newPath = directory + newName;
			DownloadActivity.renameFile(oldPath, newPath);
			ContentValues values = new ContentValues();
			values.put("title", newName);
			values.put("hint", newName);
			values.put("_data", newPath);
			// The row is addressed by the id read from the repositioned cursor; title and hint get
			// the same trimmed name.
			activity.getContentResolver().update(ContentUris.withAppendedId(DownloadContract.CONTENT_URI, this.activity.downloadCursor.getInt(activity.idColumn)), values, null, null);
			activity.downloadCursor.getString(activity.downloadCursor.getColumnIndex(
                    "title"));
		}
	}

}
