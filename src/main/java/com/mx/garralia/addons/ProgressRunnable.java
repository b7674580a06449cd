/*
 * Forwards a progress value fixed at construction to the view's client listener, together with
 * whether the view is inactive.
 */
package com.mx.garralia.addons;

/**
 * Tells the browser the market view's load progress; a view that is not active is in the
 * background.
 */
final class ProgressRunnable implements Runnable {
	final MxAddonsListClientView view;
	final int progress;

	ProgressRunnable(MxAddonsListClientView view, int progress) {
		this.view = view;
		this.progress = progress;
	}

	@Override
	public void run() {
		// The client listener is fetched when run executes, not when the runnable is built.
		view.getClientViewListener().onProgressChanged(progress, !view.isActive());
	}
}
