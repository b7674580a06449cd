/*
 * Message handler for the installed-addons view. Message 100 builds a fresh request listener and
 * fetches the store list; message 200 rereads the installed addons and redraws the grid.
 */
package com.mx.garralia.addons;

import android.os.Handler;
import android.os.Message;

/**
 * 100: ask the store's list for newer versions; 200: an addon package came or went, read the
 * addons again.
 */
final class AddonsHandler extends Handler {
	final MxExistsAddonsClientView view;

	AddonsHandler(MxExistsAddonsClientView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 100) {
			MxExistsAddonsClientView.createRequestListener(view);
			MxExistsAddonsClientView.startRequest(view, AddonInfo.listUrl());
		} else if (msg.what == 200) {
			view.reloadAddons();
			// The grid is redrawn after the reload so its count matches the new list.
			view.adapter.notifyDataSetChanged();
		}
	}
}
