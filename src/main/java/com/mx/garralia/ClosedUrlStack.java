/*
 * A synchronized Stack that keeps a reference to the activity; only pop is overridden, so peek
 * still throws EmptyStackException when empty.
 */
package com.mx.garralia;

import java.util.Stack;

/**
 * The URLs of the closed tabs, newest on top, for "reopen the last closed page". pop() on an
 * empty stack gives null, which the activity treats as nothing to reopen.
 */
final class ClosedUrlStack extends Stack<String> {
	final MxBrowserActivity activity;

	ClosedUrlStack(MxBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public synchronized String pop() {
		return isEmpty() ? null : super.pop();
	}
}
