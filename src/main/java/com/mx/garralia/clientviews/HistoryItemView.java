/*
 * Builds one history list row by inflating the history_item layout into itself, sizing it to the
 * full list width at a fixed height, and keeping the favicon, time, title and URL child views in
 * fields for the adapter to fill.
 */
package com.mx.garralia.clientviews;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.appendix.R;

/**
 * Row view for the history list. It fills the list width at a fixed item height.
 */
final class HistoryItemView extends RelativeLayout {
	final MxHistoryClientView owner;
	
	public ImageView favicon;
	public TextView timeView;
	public TextView titleView;
	public TextView urlView;
	
	public HistoryItemView(MxHistoryClientView owner, Context context) {
	    super(context);
	    this.owner = owner;
	    // The layout must be inflated before the findViewById lookups below, or they would return
	    // null.
	    inflate(this.getContext(), R.layout.history_item, this);
	    int height = (int)this.getResources().getDimension(R.dimen.view_item_height);
	    this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
	    int paddingLeft = (int)this.getResources().getDimension(R.dimen.paddingLeft);
	    int paddingRight = (int)this.getResources().getDimension(R.dimen.paddingRight);
	    this.setPadding(paddingLeft, 0, paddingRight, 0);
	    this.setGravity(Gravity.CENTER_VERTICAL);
	    this.favicon = ((ImageView)findViewById(R.id.favicon));
	    this.timeView = ((TextView)findViewById(R.id.history_time));
	    this.titleView = ((TextView)findViewById(R.id.history_title));
	    this.urlView = ((TextView)findViewById(R.id.history_url));
	  }

	  @Override
	  public final void setPressed(boolean pressed)
	  {
	    // Disabled rows ignore press state, so the header rows that the adapter disables show no
	    // pressed highlight.
	    if (isEnabled())
	      super.setPressed(pressed); 
	    
	  }

}
