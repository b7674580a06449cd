/*
 * Carries a row's provider id and adapter as a button tag.
 */
package com.mx.garralia.download;

final class DownloadTag {
	final DownloadListAdapter adapter;
	public int id;
	DownloadTag(DownloadListAdapter downloadListAdapter, int id) {
		adapter = downloadListAdapter;
		this.id = id;
	}
}
