/*
 * Binds each provider row to a browser_download_item view, filling in the icon, title, action
 * button, state mark, progress bar and status text. The constructor caches column indexes that
 * bindView reads for every row. Status picks which widgets are shown and what they say. bindView
 * also tags the button with the row id and attaches a DownloadItemClickListener, which changes the
 * row in the provider. When the content changes, the base class handles it first and then the
 * hosting DownloadActivity is asked to refresh.
 */
package com.mx.garralia.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.mx.garralia.appendix.R;
import com.mx.braretro.ThemeManager;

import java.io.File;
import java.util.List;

public final class DownloadListAdapter extends ResourceCursorAdapter {
	
	/**
	 * Static, so it is shared by every adapter instance; each bindView call sets it back to false.
	 */
	public static boolean dirty = false;	
	private int dataColumn;
	private int titleColumn;
	private int statusColumn;
	private int totalBytesColumn;
	private int currentBytesColumn;
	private int mimeTypeColumn;
	private int controlColumn;
	private int supportRangeColumn;
	private int lastSecondTotalBytesColumn;
	Context context;
	
	public DownloadListAdapter(Context context, Cursor cursor) {
		super(context, R.layout.browser_download_item, cursor);
		this.context = context;
		// getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the
		// cursor's projection must include all of these; _id is looked up separately in bindView.
		dataColumn = cursor.getColumnIndexOrThrow("_data");
		titleColumn = cursor.getColumnIndexOrThrow("title");
        statusColumn = cursor.getColumnIndexOrThrow("status");
        totalBytesColumn = cursor.getColumnIndexOrThrow("total_bytes");
        currentBytesColumn = cursor.getColumnIndexOrThrow("current_bytes");
        mimeTypeColumn = cursor.getColumnIndexOrThrow("mimetype");
        int lastModColumn = cursor.getColumnIndexOrThrow("lastmod");
        controlColumn = cursor.getColumnIndexOrThrow("control");
        supportRangeColumn = cursor.getColumnIndexOrThrow("supportrange");
        lastSecondTotalBytesColumn = cursor.getColumnIndexOrThrow("last_second_total_bytes");
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		dirty = false;
		Resources res = context.getResources();
		int supportRange = Integer.valueOf(cursor.getString(supportRangeColumn));
		int status = cursor.getInt(statusColumn);
		
		String mediaType = cursor.getString(mimeTypeColumn);
		
		ImageView image = (ImageView) view.findViewById(R.id.download_icon);
		TextView tvTitle = (TextView) view.findViewById(R.id.download_title);
		DownloadsItemView dItemView = (DownloadsItemView)view;
		Button btnItem = (Button)view.findViewById(R.id.downloader_btn);
		ImageView markState = (ImageView)view.findViewById(R.id.downloader_state);
		TextView progressTX = (TextView)view.findViewById(R.id.progress_text);
		TextView completeTX = (TextView)view.findViewById(R.id.complete_text);
		
		long totalBytes = cursor.getLong(totalBytesColumn);
        
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		
		String title = cursor.getString(titleColumn);
        // Show the icon of the first activity that can view this MIME type
		if (mediaType != null) {
			// The file URI has an empty path and carries only the scheme, so matching depends on
			// the MIME type; the first activity returned supplies the icon.
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.setDataAndType(Uri.fromParts("file", "", null), mediaType);
			
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(
					viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if (list.size() > 0) {
				ResolveInfo ri = list.get(0);
				image.setImageDrawable(ri.activityInfo.loadIcon(pm));
				image.setVisibility(View.VISIBLE);
			} else {
				image.setImageResource(R.drawable.default_file_icon);
				image.setVisibility(View.VISIBLE);
			}
		} else {
			image.setImageResource(R.drawable.default_file_icon);
			image.setVisibility(View.VISIBLE);
		}
        // Set the title in the UI.
        if (title == null) {
                // Title fallback order: the title column, then the last path segment of _data
                // (e.g. "/sdcard/x/a.apk" gives "a.apk"), then the unknown-filename string.
                title = cursor.getString(dataColumn);
                if (title == null) {
               		title = res.getString(R.string.download_unknown_filename);
                } else {
                	title = new File(title).getName();
                	// set the title so we won't need to do this again
                	ContentValues values = new ContentValues();
                	values.put("title", title);
                	// The derived name is written back so later binds find it in the title column;
                	// the row is addressed by the value in the cursor's first column.
                	context.getContentResolver().update(
                			ContentUris.withAppendedId(DownloadContract.CONTENT_URI, cursor.getLong(0)),
                			values, null, null);
                       }
                }
        tvTitle.setText(title);

        // Row views are reused, so another row's bar and error color are cleared first.
        dItemView.updateProgress(0);
        completeTX.setTextColor(progressTX.getTextColors());

        // Pick the button, state mark, background and text for the download status
        if (DownloadContract.isCompleted(status)) {
        	if (status>=200 && status<300) {
        		btnItem.setVisibility(View.GONE);
				markState.setVisibility(View.VISIBLE);
				markState.setBackgroundResource(R.drawable.list_down_state_success);
				dItemView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.download_item_complete_bg));
				completeTX.setVisibility(View.VISIBLE);
				completeTX.setText(res.getString(R.string.download_success, Formatter.formatFileSize(this.context, totalBytes)));
			} else {
            	dItemView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.download_item_normal_bg));
			}
			progressTX.setVisibility(View.GONE);
			completeTX.setVisibility(View.VISIBLE);
        	dItemView.updateProgress(0);
        } else if (DownloadContract.isFailed(status)) {
        		btnItem.setVisibility(View.VISIBLE);
        		btnItem.setText(R.string.download_btn_retry);
        		markState.setVisibility(View.GONE);
        		completeTX.setVisibility(View.VISIBLE);
        		completeTX.setTextColor(res.getColor(R.color.download_error_tips_color));
        		completeTX.setText(getErrorStringRes(status));
        		dItemView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.download_item_normal_bg));
        		progressTX.setVisibility(View.GONE);
        } else if (DownloadContract.isStopped(status)) {
        		btnItem.setVisibility(View.VISIBLE);
    			btnItem.setText(R.string.download_btn_retry);
    			completeTX.setVisibility(View.VISIBLE);
        		completeTX.setTextColor(res.getColor(R.color.download_error_tips_color));
        		completeTX.setText(getErrorStringRes(status));
        		
        		markState.setVisibility(View.GONE);
        		dItemView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.download_item_normal_bg));
        		
            	// The bar is drawn only when the total is known and the download is not yet
            	// complete.
            	if(totalBytes>0){
            		long currentBytes = cursor.getLong(currentBytesColumn);
            		if(currentBytes<totalBytes){
            			// Multiplying before dividing, in long, keeps precision: 300 of 1200 bytes
            			// gives 300*100/1200 = 25.
            			int percent = (int)(currentBytes*100/totalBytes);
            			dItemView.setProgressBackground(res.getDrawable(R.drawable.download_item_error_bg));
            			dItemView.updateProgress(percent);
            		}
            	}
        } else {
        	dItemView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.download_item_normal_bg));
        	markState.setVisibility(View.GONE);
        		
			// This chain sets the button and bar background for 192 and 193; the chain below sets
			// the text independently.
			if(192==status){
				btnItem.setVisibility(View.VISIBLE);
            	btnItem.setText(R.string.download_btn_pause);
            	dItemView.setProgressBackground(res.getDrawable(R.drawable.download_item_focused_bg));
			}else if(193==status){
				btnItem.setVisibility(View.VISIBLE);
            	btnItem.setText(R.string.download_btn_continue);
            	dItemView.setProgressBackground(res.getDrawable(R.drawable.download_item_pause_bg));
			}
			
			// 190 shows the pending text with a pause button, and 191 shows the pause label with a
			// continue button. Every other status here, including 192 and 193, gets the progress
			// line.
			if (190 == status) {
				completeTX.setVisibility(View.VISIBLE);
				completeTX.setText(res.getText(R.string.download_pending));
				btnItem.setVisibility(View.VISIBLE);
				btnItem.setText(R.string.download_btn_pause);
			} else if (191 == status) {
				completeTX.setVisibility(View.VISIBLE);
				completeTX.setText(res.getText(R.string.download_btn_pause));
				btnItem.setVisibility(View.VISIBLE);
				btnItem.setText(R.string.download_btn_continue);
			} else {
				StringBuilder sb = new StringBuilder();
				// The paused prefix is added for every status in this branch except 192.
				if(192!=status){
					sb.append(res.getText(R.string.download_running_paused));
				}
				long currentBytes = cursor.getLong(currentBytesColumn);
				long lastSecondTotal = cursor.getLong(lastSecondTotalBytesColumn);
				// When total_bytes is 0 or less, only the prefix (if any) is shown and the
				// progress bar stays empty.
				if (totalBytes > 0) {
					String totalBytesStr = Formatter.formatFileSize(this.context, totalBytes);
					// For example, 512000 of 2048000 bytes gives 25 percent. The text becomes the
					// prefix, then current/total, a space, two more spaces, and the last second's
					// byte count with "/s".
					int percent = (int)(currentBytes*100/totalBytes);					
					sb.append(Formatter.formatFileSize(this.context, currentBytes))
					  .append("/")
					  .append(totalBytesStr)
					  .append(" ");					
					String speedStr = Formatter.formatFileSize(this.context, lastSecondTotal)+"/s";
					sb.append("  "+speedStr);
					dItemView.updateProgress(percent);	
				}
				completeTX.setVisibility(View.GONE);
				progressTX.setVisibility(View.VISIBLE);
				progressTX.setText(sb.toString());
			}
		}	
		
        // A new tag and listener are set on each bind, so a reused view's button acts on the row
        // it currently shows.
        btnItem.setTag(new DownloadTag(this, id));
        btnItem.setOnClickListener(new DownloadItemClickListener(this));
	}
	
	/**
	 * Returns a string resource id, not text: for example 700 gives the network error and 490
	 * canceled, while any unlisted code, such as 404, gives the generic error.
	 */
	public static int getErrorStringRes(int status){
		int res;
		switch (status) {
		case 700:
			res = R.string.download_network_error;
			break;
		case 490:
			res = R.string.download_canceled;
			break;
		case 406:
			res = R.string.download_not_acceptable;
			break;
		case 492:
			res = R.string.download_file_error;
			break;
		case 411:
			res = R.string.download_length_required;
			break;
		case 412:
			res = R.string.download_precondition_failed;
			break;
		default:
			res = R.string.download_error;
			break;
		}

    	return res;
	}
	
	
	@Override
	protected final void onContentChanged() {
		// context must be a DownloadActivity; the cast throws ClassCastException otherwise.
		super.onContentChanged();
		((DownloadActivity)context).refreshIfVisible();
	}
}
