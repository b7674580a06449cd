/*
 * Dialog button handler whose click body is empty; a button given it gets only the dialog's own
 * default behaviour.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final MxWebClientView clientView;

    NoOpDialogClickListener(MxWebClientView clientView) {
        this.clientView = clientView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
