/*
 * Opens a tapped tab row's URL in a new tab.
 */
package com.mx.garralia.tabsync;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.mx.garralia.appendix.R;

final class TabItemClickListener implements OnItemClickListener {
	final MxSyncTabClientView tabView;

	TabItemClickListener(MxSyncTabClientView tabView) {
		this.tabView = tabView;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		CharSequence url = ((TextView) v.findViewById(R.id.sync_tab_url)).getText();
		// The id equals the position, so id 0 is the header row; taps on it, and on rows with an
		// empty URL, do nothing.
		if (!TextUtils.isEmpty(url) && id != 0)
			tabView.openNewUrl(url.toString(), true);
	}
}
