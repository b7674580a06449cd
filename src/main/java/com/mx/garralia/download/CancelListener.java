/*
 * Keeps a reference to the download activity for a dialog button whose click handler runs no code.
 */
package com.mx.garralia.download;

import android.content.DialogInterface;

final class CancelListener implements android.content.DialogInterface.OnClickListener {

	final DownloadActivity activity;
	CancelListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(
			DialogInterface dialog, int which) {
	}

}
