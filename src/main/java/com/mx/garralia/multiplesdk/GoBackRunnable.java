package com.mx.garralia.multiplesdk;

/**
 * Wraps goBack on the client view so it can run later as a Runnable.
 */
final class GoBackRunnable implements Runnable {
    final MxWebClientView clientView;

    GoBackRunnable(MxWebClientView mxwebclientview) {
        this.clientView = mxwebclientview;
    }

    @Override
    public final void run() {
        this.clientView.goBack();
    }
}
