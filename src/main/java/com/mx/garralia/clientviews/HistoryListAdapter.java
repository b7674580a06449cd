package com.mx.garralia.clientviews;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mx.garralia.appendix.R;

/**
 * Lays history rows out with group headers. When lastOpenedCount n > 0, position 0 is the "last
 * opened" header, positions 1..n are cursor rows 0..n-1, position n+1 is the default header, and
 * later positions map to cursor row position-2.
 */
final class HistoryListAdapter extends BaseAdapter {
	final MxHistoryClientView historyView;
	
	private TextAppearanceSpan groupTitleSpan;
	
    HistoryListAdapter(MxHistoryClientView paramMxHistoryClientView) {
    	historyView = paramMxHistoryClientView;
    	groupTitleSpan = new TextAppearanceSpan(historyView.getContext(), R.style.history_group_title);
	}

	private Cursor cursor;
	private int statusColumn;
	private int titleColumn;
	private int urlColumn;
	private int lastVisitColumn;
	private int faviconColumn;
	private int idColumn;
	
	/**
	 * Returns early for the same cursor, so no recount and no notify. Column indices keep their
	 * old values when newCursor is null.
	 */
	public final HistoryListAdapter swapCursor(Cursor newCursor)
  {
    int i = 0;
    if (this.cursor == newCursor)
      return this;
    this.cursor = newCursor;
    Cursor localCursor = this.cursor;
    if (localCursor != null) {
      this.idColumn = localCursor.getColumnIndex("_id");
      this.statusColumn = localCursor.getColumnIndex("status");
      this.titleColumn = localCursor.getColumnIndex("title");
      this.urlColumn = localCursor.getColumnIndex("url");
      this.lastVisitColumn = localCursor.getColumnIndex("last_visit");
      this.faviconColumn = localCursor.getColumnIndex("favicon");
    }
    // Count the leading rows flagged as last opened (status bit 2)
    if ((newCursor != null) && (newCursor.moveToFirst()))
      do {
        if (!((newCursor.getInt(statusColumn) & 0x2) == 2))
        	break;
        i++;
      } while (newCursor.moveToNext());
    // getView, getItemId and getCount all read this count to place the headers.
    historyView.lastOpenedCount = i;
    notifyDataSetChanged();
    return this;
  }

  public final Cursor getCursor()
  {
    return this.cursor;
  }

  /**
   * Only resets the count. The list changes layout at the next notify or swap.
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
    Cursor localCursor = this.cursor;
    if ((localCursor != null) && (!localCursor.isClosed()))
    {
      int i = historyView.lastOpenedCount;
      if (i > 0)
      {
        if (position == 0)
        {
          bindSpecialItem(historyItemView, historyView.getContext().getString(R.string.history_last_opened));
        }
        else if (position == 1 + i)
        {
          bindSpecialItem(historyItemView, historyView.getContext().getString(R.string.history_default_name));
        }
        else
        {
          // With n = 3, position 2 reads row 1 and position 5 reads row 3.
          int j = position;
          if (j <= i)
            localCursor.moveToPosition(-1 + j);
          else if (j > 1 + i)
            localCursor.moveToPosition(j - 2);
          bindHistoryItem(historyItemView, localCursor);
        }
      }
      else
      {
        int k = position;
        localCursor.moveToPosition(k);
        bindHistoryItem(historyItemView, localCursor);
      }
    }
    else
    {
      historyItemView = null;
    }
    return historyItemView;
  }

  private void bindHistoryItem(HistoryItemView paramHistoryItemView, Cursor paramCursor)
  {
    // Rows are recycled, so views that bindSpecialItem set to GONE (0 is VISIBLE) must be shown
    // again here.
    paramHistoryItemView.favicon.setVisibility(0);
    paramHistoryItemView.timeView.setVisibility(0);
    paramHistoryItemView.urlView.setVisibility(0);
    paramHistoryItemView.setEnabled(true);
    paramHistoryItemView.setBackgroundDrawable(historyView.itemSelector);
    paramHistoryItemView.titleView.setText(paramCursor.getString(this.titleColumn));
    String str1 = paramCursor.getString(this.urlColumn);
    paramHistoryItemView.urlView.setText(str1);
    long l = paramCursor.getLong(this.lastVisitColumn);
    String str2;
    // Visits from today show 24-hour time; older ones show month-day.
    if (DateUtils.isToday(l))
    	str2 = DateFormat.format("kk:mm", l).toString();
    else
        str2 = DateFormat.format("MM-dd", l).toString();
    paramHistoryItemView.timeView.setText(str2);
    Bitmap localBitmap = null;
    // A favicon blob that is missing or fails to decode falls back to the default icon.
    try
    {
      byte[] arrayOfByte = paramCursor.getBlob(this.faviconColumn);
      if (arrayOfByte != null)
        localBitmap = BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length);
    }
    catch (Exception localException)
    {
    }
    if (localBitmap != null)
      paramHistoryItemView.favicon.setImageBitmap(localBitmap);
    else
      paramHistoryItemView.favicon.setImageResource(R.drawable.default_icon);
  }

  private void bindSpecialItem(HistoryItemView paramHistoryItemView, String paramString)
  {
    paramHistoryItemView.setBackgroundDrawable(historyView.specialItemSelector);
    SpannableStringBuilder localSpannableStringBuilder = new SpannableStringBuilder(paramString);
    // 33 is SPAN_EXCLUSIVE_EXCLUSIVE, 3 is Gravity.LEFT and 8 is GONE.
    localSpannableStringBuilder.setSpan(this.groupTitleSpan, 0, paramString.length(), 33);
    paramHistoryItemView.titleView.setText(localSpannableStringBuilder);
    paramHistoryItemView.titleView.setGravity(3);
    paramHistoryItemView.favicon.setVisibility(8);
    paramHistoryItemView.timeView.setVisibility(8);
    paramHistoryItemView.urlView.setVisibility(8);
    // Disabled headers cannot be pressed, because HistoryItemView.setPressed checks isEnabled.
    paramHistoryItemView.setEnabled(false);
  }

  @Override
  public final long getItemId(int position)
  {
    Cursor localCursor = this.cursor;
    int i = this.historyView.lastOpenedCount;
    // Uses the same header mapping as getView. Headers return id -1.
    if (i > 0)
      if ((position == 0) || (position == 1 + i))
        position = -1;
      else if (position <= i)
        --position;
      else if (position > 1 + i)
        position -= 2;
      else
        position = -1;
    if ((position < 0) || (!localCursor.moveToPosition(position)))
      return -1L;
    return localCursor.getLong(this.idColumn);
  }

  @Override
  public final Object getItem(int paramInt)
  {
    return null;
  }

  @Override
  public final int getCount()
  {
    int i = 0;
    Cursor localCursor = this.cursor;
    int j = this.historyView.lastOpenedCount;
    if (localCursor != null)
    {
      i = localCursor.getCount();
      // There are two headers when some rows are not last-opened, otherwise only one. For example,
      // 5 rows with 3 opened give 7, and 3 rows all opened give 4.
      if (j > 0)
        if (j < i)
          i += 2;
        else
          i++;
    }
    return i;
  }
}
