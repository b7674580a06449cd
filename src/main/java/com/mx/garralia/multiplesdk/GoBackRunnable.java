/*
 * Runnable that moves the client view back one step through goBack each time it runs.
 */
package com.mx.garralia.multiplesdk;

final class GoBackRunnable implements Runnable {
    final MxWebClientView clientView;

    GoBackRunnable(MxWebClientView clientView) {
        this.clientView = clientView;
    }

    @Override
    public final void run() {
        this.clientView.goBack();
    }
}
