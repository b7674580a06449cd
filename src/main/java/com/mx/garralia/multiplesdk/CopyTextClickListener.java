/*
 * Copies a fixed string to the system clipboard when a view is clicked, then tells the user with a
 * toast and closes the dialog it was built with. The copy, the toast and the dismissal run in that
 * order on each click.
 */
package com.mx.garralia.multiplesdk;

import android.app.AlertDialog;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import com.mx.garralia.appendix.R;

final class CopyTextClickListener implements android.view.View.OnClickListener {
    final MxWebClientView clientView;
    final String text;
    final AlertDialog dialog;

    CopyTextClickListener(MxWebClientView clientView, String text, AlertDialog dialog) {
        this.clientView = clientView;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        ((ClipboardManager) this.clientView.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText(this.text);
        this.clientView.showToastMessage(this.clientView.getContext().getString(R.string.copied_to_clipboard));
        this.dialog.dismiss();
    }
}
