/*
 * Runs the activity's fetchFileInfo for one URL on a separate thread instead of the caller's.
 */
package com.mx.garralia.download;

final class DownloadThread extends Thread {

	final DownloadActivity activity;
	final String url;

	DownloadThread(DownloadActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public final void run() {
		this.activity.fetchFileInfo(url);
	}
}
