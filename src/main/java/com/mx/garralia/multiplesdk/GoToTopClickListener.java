/*
 * Click listener that asks the client view's activity to run the page-go-top command, passing no
 * extra argument.
 */
package com.mx.garralia.multiplesdk;

import android.view.View;

import com.mx.garralia.appendix.R;

final class GoToTopClickListener implements android.view.View.OnClickListener {
    final MxWebClientView clientView;

    GoToTopClickListener(MxWebClientView clientView) {
        this.clientView = clientView;
    }

    @Override
    public final void onClick(View view) {
        this.clientView.getActivity().handleCommand(R.id.page_gotop, null);
    }
}
