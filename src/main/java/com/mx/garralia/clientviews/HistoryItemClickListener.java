/*
 * Opens the URL of a tapped history row.
 */
package com.mx.garralia.clientviews;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mx.garralia.appendix.R;

final class HistoryItemClickListener implements AdapterView.OnItemClickListener{
	final MxHistoryClientView	historyView;

	HistoryItemClickListener(MxHistoryClientView historyView) {
		this.historyView = historyView;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView urlView = (TextView) view.findViewById(R.id.history_url);
		CharSequence url = urlView.getText();
		// Rows with no URL text or with id -1 are ignored, so only real history records open.
		if (!TextUtils.isEmpty(url) && id != -1L) {
			historyView.openNewUrl(url.toString(), true);
		}
	}
}
