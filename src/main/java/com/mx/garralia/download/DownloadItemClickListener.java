/*
 * Handles a click on a download row's button by acting on that download's provider row. The row id
 * comes from the DownloadTag the adapter set on the button. The handler reads control, status,
 * _data and supportrange from the provider, then picks an action by status. A failed download has
 * its file deleted and its row reset. Status 700 or 0 is passed to DownloadUtils.updateTaskState.
 * Any other status has its control flag toggled, with a restart from zero when ranges are not
 * supported.
 */
package com.mx.garralia.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;

import java.io.File;

final class DownloadItemClickListener implements View.OnClickListener {
	final DownloadListAdapter adapter;
	
	DownloadItemClickListener(DownloadListAdapter dListAdapter) {
		adapter = dListAdapter;
	}
	
	@Override
	public final void onClick(View v) {
		// The cast only works on the button that bindView tagged with a DownloadTag.
		DownloadTag tag = (DownloadTag)v.getTag();
		int id = tag.id;
		// The row is read from the provider at click time, not from the adapter's cursor.
		Cursor cursor = adapter.context.getContentResolver().query(
					ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id)
	  				, new String[] { "control", "status", 
				  "_data", "supportrange" }
		  				, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int control = cursor.getInt(cursor.getColumnIndex("control"));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			int supportRange = cursor.getInt(cursor.getColumnIndex("supportrange"));
			// Branch order matters: 2xx returns without action, 400–599 resets, 700 or 0 goes to
			// updateTaskState, and every other status, such as 190–193, reaches the control
			// toggle.
			if (status>=200 && status<300) {
				// Completed downloads need no action here.
			} else if (status>=400 && status<600) {
				// Delete the partial file and reset the task
				String fName = cursor.getString(cursor.getColumnIndex("_data"));
				if(fName!=null){
					File fDownload = new File(fName);			
					if(fDownload.exists())
						fDownload.delete();
				}
							
				// After this reset, status and control are both 0, so the next click on this row
				// takes the 700-or-0 branch.
				ContentValues vContentValues = new ContentValues();
				vContentValues.put("current_bytes", Integer.valueOf(0));
				vContentValues.put("status", Integer.valueOf(0));
				vContentValues.put("control", Integer.valueOf(0));

				this.adapter.context.getContentResolver().update(
				  ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id), vContentValues, null, null);
			} else if(status==700 || status == 0){
						String localFileName = cursor.getString(cursor.getColumnIndex("_data"));
						DownloadUtils.updateTaskState(adapter.context, id, control, supportRange, localFileName);						
			} else {
				// Control 0 becomes 1 and 1 becomes 0; any other control value is left alone.
				if (control == 0) {
					if (supportRange == 0) {
						// Without range support the download has to start over
						String fName = cursor.getString(cursor.getColumnIndex("_data"));
						if(fName!=null){
							File fDownload = new File(fName);			
							if(fDownload.exists())
								fDownload.delete();
						}
						
						// Unlike the error reset, this also zeroes total_bytes and sets control to
						// 1 instead of 0.
						ContentValues vContentValues = new ContentValues();
						vContentValues.put("total_bytes", Integer.valueOf(0));
						vContentValues.put("current_bytes", Integer.valueOf(0));
						vContentValues.put("status", Integer.valueOf(0));
						vContentValues.put("control", Integer.valueOf(1));

						this.adapter.context.getContentResolver().update(
						  ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id), vContentValues, null, null);
						adapter.notifyDataSetChanged();
					} else {					
						DownloadUtils.setControl(adapter.context, id, 1);
					}
				} else if (control == 1) {
					DownloadUtils.setControl(adapter.context, id, 0);		
				}
			}
		}
		// The cursor is closed whether or not a row was found.
		if (cursor != null) {
			cursor.close();
		}
	}
}
