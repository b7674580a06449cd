/*
 * On a dialog click, sends the owner's pending resend message, if any. It then clears both the
 * resend and do-not-resend messages so neither is delivered later.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class ResultDialogClickListener implements DialogInterface.OnClickListener {
    final BaseWebViewClient owner;

    ResultDialogClickListener(BaseWebViewClient client) {
        this.owner = client;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (owner.resendMessage != null) {
            owner.resendMessage.sendToTarget();
            owner.resendMessage = null;
            owner.dontResendMessage = null;
        }
    }
}
