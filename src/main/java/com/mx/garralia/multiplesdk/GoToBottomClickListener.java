/*
 * Click listener that asks the client view's activity to run the page-go-bottom command, passing
 * no extra argument.
 */
package com.mx.garralia.multiplesdk;

import android.view.View;

import com.mx.garralia.appendix.R;

final class GoToBottomClickListener implements android.view.View.OnClickListener {
    final MxWebClientView clientView;

    GoToBottomClickListener(MxWebClientView clientView) {
        this.clientView = clientView;
    }

    @Override
    public final void onClick(View view) {
        this.clientView.getActivity().handleCommand(R.id.page_gobottom, null);
    }
}
