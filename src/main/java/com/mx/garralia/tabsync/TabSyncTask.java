/*
 * Asks the server for the current sync version in the background and downloads the tabs when one
 * exists. On the main thread it then shows a toast and broadcasts the final state. Results map to
 * states as 5→7, 1→8, 2→9 and -1→2, and each final broadcast carries progress 100.
 */
package com.mx.garralia.tabsync;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mx.garralia.appendix.R;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

final class TabSyncTask extends AsyncTask {
	final Context context;

	TabSyncTask(Context ctx) {
		this.context = ctx;
	}

	@Override
	protected final Object doInBackground(Object[] objs) {
		return runSync();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// runSync always returns an Integer, so this cast holds; a value matching none of the
		// branches sends no broadcast.
		Integer res = (Integer) result;
		if (res.intValue() == 0) {
			Toast.makeText(this.context,
					this.context.getResources()
							.getString(R.string.sync_tab_no_tab_sync),
					Toast.LENGTH_LONG).show();
			TabSyncManager.broadcastState(7, 100);
		} else if (-1 == res.intValue()) {
			Toast.makeText(
					this.context,
					this.context.getResources().getString(
							R.string.sync_tab_connect_server_error),
					Toast.LENGTH_LONG).show();
			TabSyncManager.broadcastState(2, 100);
		} else if (1 == res.intValue()) {
			Toast.makeText(
					this.context,
					this.context.getResources().getString(
							R.string.sync_tab_download_tab_success),
					Toast.LENGTH_LONG).show();
			TabSyncManager.broadcastState(8, 100);
		}else if (2 == res.intValue()) {
			Toast.makeText(
					this.context,
					this.context.getResources().getString(
							R.string.sync_tab_download_tab_fail),
					Toast.LENGTH_LONG).show();
			TabSyncManager.broadcastState(9, 100);
		} else if (5 == res.intValue()) {
			Toast.makeText(this.context,
					this.context.getResources().getString(R.string.sync_tab_blank),
					Toast.LENGTH_LONG).show();
			TabSyncManager.broadcastState(7, 100);
		}
	}

	private Integer runSync() {
		try {
			// Reports progress 30 before the version request and 40 once a reply arrives;
			// downloadTabs sends the later steps.
			TabSyncManager.broadcastState(6, 30);
			String json = TabSyncRequests.buildDeviceInfoJson();
			URL url = new URL(TabSyncManager.verUrl);
			String response = TabSyncNetwork.post(url, json.getBytes(), 1);
			if (response != null) {
				TabSyncManager.broadcastState(6, 40);
				int version = new JSONObject(response).getInt("version");
				// 如果版本的值为0，说明没有同步数据
				if (version == 0) {
					return 5;
				} else {
					// Passes on downloadTabs's 1 for success or 2 for failure.
					return TabSyncManager.downloadTabs(version);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Reached when the version reply is null or a JSON or URL error occurs; onPostExecute
		// reports this as a server connection error.
		return Integer.valueOf(-1);
	}
}
