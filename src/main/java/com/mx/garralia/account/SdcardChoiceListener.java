/*
 * Handles a choice in the storage list dialog. It closes the dialog, then checks that external
 * storage is mounted: if not, it shows a write-error toast; if so, item 0 exports and item 1
 * imports through the activity's sdcardHandler.
 */
package com.mx.garralia.account;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import com.mx.garralia.appendix.R;

final class SdcardChoiceListener implements DialogInterface.OnClickListener {
	SdcardChoiceListener(
			AccountActivity activity) {
		this.activity = activity;
	}

	final AccountActivity activity;

	public final void onClick(final DialogInterface dialog, int which) {
		// Dismissing first means the toast or the transfer runs after the dialog is gone.
		dialog.dismiss();
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED means writable, so read-only storage also gets the write-error toast;
		// any index other than 0 or 1 does nothing.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(
					activity,
					activity.getString(R.string.sdcard_write_error),
					Toast.LENGTH_LONG ).show();
		} else {
			// "which" is the index of the chosen list item
			switch(which) {
			case 0:
				activity.sdcardHandler.exportData();
				break;
			case 1:
				activity.sdcardHandler.importData();
				break;
			}
		}
	}
}
