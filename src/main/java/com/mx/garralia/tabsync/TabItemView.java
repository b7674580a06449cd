/*
 * One row of the synced tab list, inflated from sync_tab_item with a fixed height from
 * view_item_height and left and right padding from the dimension resources. TabListAdapter reuses
 * the same class for the header and for tab rows. The child views are exposed as fields so callers
 * can skip repeated lookups.
 */
package com.mx.garralia.tabsync;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.appendix.R;

final class TabItemView extends RelativeLayout {
	final MxSyncTabClientView tabView;
	/**
	 * Found once in the constructor; the adapter sets these fields and the context menu reads
	 * them.
	 */
	public ImageView faviconView;
	public TextView urlView;
	public TextView titleView;
	public TextView timeView;

	public TabItemView(MxSyncTabClientView view, Context context) {
		super(context);
		tabView = view;
		View.inflate(this.getContext(), R.layout.sync_tab_item, this);
		final int height = (int) this.getResources().getDimension(
				R.dimen.view_item_height);
		this.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height));
		this.setPadding((int) getResources().getDimension(R.dimen.paddingLeft),
				0,
				(int) getResources().getDimension(R.dimen.paddingRight),
				0);
		this.setGravity(Gravity.CENTER_VERTICAL);
		faviconView = (ImageView) findViewById(R.id.favicon);
		timeView = (TextView) findViewById(R.id.sync_tab_time);
		titleView = (TextView) findViewById(R.id.sync_tab_title);
		urlView = (TextView) findViewById(R.id.sync_tab_url);
	}

	@Override
	public final void setPressed(boolean pressed) {
		if (isEnabled())
			super.setPressed(pressed);
	}
}
