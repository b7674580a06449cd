/*
 * Defers the store request until the UI thread's queue is idle. Returning false removes the
 * handler, so the request runs only once.
 */
package com.mx.garralia.addons;

import android.os.MessageQueue;

/**
 * Asks the store for its list once the UI thread is idle after the market view is built.
 */
final class AddonIdleHandler implements MessageQueue.IdleHandler {
	final MxAddonsListClientView view;

	AddonIdleHandler(MxAddonsListClientView view) {
		this.view = view;
	}

	@Override
	public boolean queueIdle() {
		MxAddonsListClientView.startRequest(view, AddonInfo.listUrl());
		return false;
	}
}
