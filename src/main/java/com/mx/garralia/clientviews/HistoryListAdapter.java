/*
 * Adapts a history cursor to a list and, when the cursor's leading rows carry status bit 2,
 * inserts two header rows: a last-opened header at position 0 and a default header right after
 * those rows. swapCursor caches column indexes and stores the count of flagged leading rows in the
 * owner view's lastOpenedCount. getCount, getView and getItemId all read that count to map list
 * positions to cursor rows around the headers. Headers are bound as disabled rows that show only a
 * styled title.
 */
package com.mx.garralia.clientviews;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mx.garralia.appendix.R;

final class HistoryListAdapter extends BaseAdapter {
	final MxHistoryClientView historyView;
	
	/**
	 * One span instance is shared by every header title.
	 */
	private TextAppearanceSpan groupTitleSpan;
	
    HistoryListAdapter(MxHistoryClientView historyView) {
    	this.historyView = historyView;
    	groupTitleSpan = new TextAppearanceSpan(historyView.getContext(), R.style.history_group_title);
	}

	/**
	 * Column indexes are looked up once per cursor in swapCursor, not on each bind.
	 */
	private Cursor cursor;
	private int statusColumn;
	private int titleColumn;
	private int urlColumn;
	private int lastVisitColumn;
	private int faviconColumn;
	private int idColumn;
	
	public final HistoryListAdapter swapCursor(Cursor newCursor)
  {
    int openedCount = 0;
    // Passing the cursor already held returns at once, with no recount and no notify.
    if (this.cursor == newCursor)
      return this;
    this.cursor = newCursor;
    if (newCursor != null) {
      this.idColumn = newCursor.getColumnIndex("_id");
      this.statusColumn = newCursor.getColumnIndex("status");
      this.titleColumn = newCursor.getColumnIndex("title");
      this.urlColumn = newCursor.getColumnIndex("url");
      this.lastVisitColumn = newCursor.getColumnIndex("last_visit");
      this.faviconColumn = newCursor.getColumnIndex("favicon");
    }
    // Count the leading rows flagged as last opened (status bit 2)
    if ((newCursor != null) && (newCursor.moveToFirst()))
      do {
        // Counting stops at the first row without the bit, so flagged rows after an unflagged one
        // are not counted.
        if (!((newCursor.getInt(statusColumn) & 0x2) == 2))
        	break;
        openedCount++;
      } while (newCursor.moveToNext());
    // This also runs for a null cursor and resets the count to 0, so no headers are inserted.
    historyView.lastOpenedCount = openedCount;
    notifyDataSetChanged();
    return this;
  }

  public final Cursor getCursor()
  {
    return this.cursor;
  }

  /**
   * This only resets the count and does not call notifyDataSetChanged, so the list shows no change
   * until the next refresh.
   */
  public final void clearOpenedCount()
  {
	  historyView.lastOpenedCount = 0;
    
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    HistoryItemView historyItemView = (HistoryItemView)convertView;
    if (historyItemView == null)
    {
      historyItemView = new HistoryItemView(this.historyView, this.historyView.getContext());
    }
    if ((cursor != null) && (!cursor.isClosed()))
    {
      int openedCount = historyView.lastOpenedCount;
      if (openedCount > 0)
      {
        if (position == 0)
        {
          bindSpecialItem(historyItemView, historyView.getContext().getString(R.string.history_last_opened));
        }
        else if (position == 1 + openedCount)
        {
          bindSpecialItem(historyItemView, historyView.getContext().getString(R.string.history_default_name));
        }
        else
        {
          // Example with openedCount 3: positions 1 to 3 read cursor rows 0 to 2, position 4 is
          // the second header, and position 5 reads row 3 (5 - 2).
          if (position <= openedCount)
            cursor.moveToPosition(-1 + position);
          else if (position > 1 + openedCount)
            cursor.moveToPosition(position - 2);
          bindHistoryItem(historyItemView, cursor);
        }
      }
      else
      {
        cursor.moveToPosition(position);
        bindHistoryItem(historyItemView, cursor);
      }
    }
    else
    {
      historyItemView = null;
    }
    return historyItemView;
  }

  private void bindHistoryItem(HistoryItemView itemView, Cursor row)
  {
    // Rows are recycled, so views that bindSpecialItem set to GONE must be shown again here.
    itemView.favicon.setVisibility(View.VISIBLE);
    itemView.timeView.setVisibility(View.VISIBLE);
    itemView.urlView.setVisibility(View.VISIBLE);
    itemView.setEnabled(true);
    itemView.setBackgroundDrawable(historyView.itemSelector);
    itemView.titleView.setText(row.getString(this.titleColumn));
    String url = row.getString(this.urlColumn);
    itemView.urlView.setText(url);
    long lastVisit = row.getLong(this.lastVisitColumn);
    String time;
    // Visits from today show hour and minute; older visits show month and day, such as 03-14.
    if (DateUtils.isToday(lastVisit))
    	time = DateFormat.format("kk:mm", lastVisit).toString();
    else
        time = DateFormat.format("MM-dd", lastVisit).toString();
    itemView.timeView.setText(time);
    Bitmap favicon = null;
    // Any exception while reading or decoding the favicon blob leaves favicon null, so the default
    // icon is used.
    try
    {
      byte[] faviconData = row.getBlob(this.faviconColumn);
      if (faviconData != null)
        favicon = BitmapFactory.decodeByteArray(faviconData, 0, faviconData.length);
    }
    catch (Exception e)
    {
    }
    if (favicon != null)
      itemView.favicon.setImageBitmap(favicon);
    else
      itemView.favicon.setImageResource(R.drawable.default_icon);
  }

  private void bindSpecialItem(HistoryItemView itemView, String title)
  {
    itemView.setBackgroundDrawable(historyView.specialItemSelector);
    SpannableStringBuilder styledTitle = new SpannableStringBuilder(title);
    styledTitle.setSpan(this.groupTitleSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    itemView.titleView.setText(styledTitle);
    itemView.titleView.setGravity(Gravity.LEFT);
    itemView.favicon.setVisibility(View.GONE);
    itemView.timeView.setVisibility(View.GONE);
    itemView.urlView.setVisibility(View.GONE);
    // Disabling makes HistoryItemView ignore presses on headers; bindHistoryItem enables recycled
    // rows again.
    itemView.setEnabled(false);
  }

  @Override
  public final long getItemId(int position)
  {
    // Uses the same position mapping as getView, with header positions turned into -1 so they
    // return id -1. Example with openedCount 2: positions 0 and 3 give -1, position 2 reads row 1
    // and position 5 reads row 3.
    int openedCount = this.historyView.lastOpenedCount;
    if (openedCount > 0)
      if ((position == 0) || (position == 1 + openedCount))
        position = -1;
      else if (position <= openedCount)
        --position;
      else if (position > 1 + openedCount)
        position -= 2;
      else
        position = -1;
    if ((position < 0) || (!cursor.moveToPosition(position)))
      return -1L;
    return cursor.getLong(this.idColumn);
  }

  @Override
  public final Object getItem(int position)
  {
    return null;
  }

  @Override
  public final int getCount()
  {
    int count = 0;
    int openedCount = this.historyView.lastOpenedCount;
    if (cursor != null)
    {
      count = cursor.getCount();
      // Both headers are added only when unflagged rows follow the flagged ones. Example: 5 rows
      // with 2 flagged gives 7, while 2 rows that are both flagged gives 3, because the second
      // header would have nothing below it.
      if (openedCount > 0)
        if (openedCount < count)
          count += 2;
        else
          count++;
    }
    return count;
  }
}
