/*
 * Feeds the synced tab list. Position 0 is a fixed header titled with the view title, and
 * positions 1..n map to tabItems[0..n-1]. Row backgrounds come from drawable states weakly cached
 * on MxSyncTabClientView. Each row gets its own Drawable through newDrawable.
 */
package com.mx.garralia.tabsync;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mx.garralia.appendix.R;
import com.mx.braretro.ThemeManager;

import java.lang.ref.WeakReference;

final class TabListAdapter extends BaseAdapter {
	final MxSyncTabClientView tabView;
	private TextAppearanceSpan groupTitleSpan;

	TabListAdapter(MxSyncTabClientView view) {
		this.tabView = view;
		this.groupTitleSpan = new TextAppearanceSpan(this.tabView.getContext(),
				R.style.history_group_title);
	}

	@Override
	public final int getCount() {
		// Adds one for the header, so three synced tabs give a count of 4.
		return this.tabView.tabItems.size() + 1;
	}

	@Override
	public final Object getItem(int pos) {
		return pos == 0 ? null : this.tabView.tabItems.get(pos - 1);
	}

	@Override
	public final long getItemId(int pos) {
		// Position is used as the id; both click listeners rely on id 0 meaning the header.
		return pos;
	}

	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
		View view = null;
		// A recycled row may have been either kind, so both branches below reset visibility,
		// enabled state and background.
		if (convertView == null) {
			view = new TabItemView(this.tabView, this.tabView.getContext());
		} else {
			view = convertView;
		}

		TabItemView item = (TabItemView) view;
		// The header gets the folder background, a title styled across its full length with
		// history_group_title, hidden favicon, time and URL views, and disabled state.
		if (pos == 0) {
			String title = this.tabView.getContext().getString(R.string.sync_tab_client_view_title);
			item.setBackgroundDrawable(folderBackground(this.tabView));
			SpannableStringBuilder ssb = new SpannableStringBuilder(title);
			ssb.setSpan(this.groupTitleSpan, 0, title.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			item.titleView.setText(ssb);
			item.titleView.setGravity(Gravity.LEFT);
			item.faviconView.setVisibility(View.GONE);
			item.timeView.setVisibility(View.GONE);
			item.urlView.setVisibility(View.GONE);
			item.setEnabled(false);
		} else {
			item.faviconView.setVisibility(View.GONE);
			item.timeView.setVisibility(View.GONE);
			item.urlView.setVisibility(View.VISIBLE);
			item.setEnabled(true);
			item.setBackgroundDrawable(bookmarkBackground(this.tabView));
			// Subtracting one skips the header, so row 1 shows tabItems[0].
			TabEntry entry = tabView.tabItems.get(pos - 1);
			item.titleView.setText(entry.title);
			item.urlView.setText(entry.url);
		}
		return view;
	}

	/**
	 * Rebuilds the cached state from ThemeManager when the weak reference is null or cleared, then
	 * returns a new Drawable made from that state.
	 */
	private static Drawable bookmarkBackground(MxSyncTabClientView view) {
		ConstantState state = view.bookmarkBgRef != null ? view.bookmarkBgRef.get() : null;
		if (state == null) {
			state = ThemeManager.getInstance().getDrawable(R.drawable.bm_bookmark_bg)
					.getConstantState();
			view.bookmarkBgRef = new WeakReference<ConstantState>(state);
		}
		return state.newDrawable();
	}

	private static Drawable folderBackground(MxSyncTabClientView view) {
		ConstantState state = view.folderBgRef != null ? view.folderBgRef.get() : null;
		if (state == null) {
			state = ThemeManager.getInstance().getDrawable(R.drawable.history_folder_bg)
					.getConstantState();
			view.folderBgRef = new WeakReference<ConstantState>(state);
		}
		return state.newDrawable();
	}
}
