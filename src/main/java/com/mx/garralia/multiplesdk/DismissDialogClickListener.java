/*
 * Dialog button handler that dismisses the dialog the click came from, whichever button index was
 * pressed.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final MxWebClientView clientView;

    DismissDialogClickListener(MxWebClientView clientView) {
        this.clientView = clientView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
