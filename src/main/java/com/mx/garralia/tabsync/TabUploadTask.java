/*
 * Runs one tab upload off the UI thread. It posts the device info to verUrl and reads "version"
 * from the JSON reply. It then passes that version and the tab JSON to
 * TabSyncManager.uploadTabData and toasts the outcome on the UI thread.
 */
package com.mx.garralia.tabsync;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mx.garralia.appendix.R;

import java.net.URL;

import org.json.JSONObject;

/**
 * Sends the open tabs: reads the server's version, uploads the list over it (3 ok, 4 failed) and
 * toasts the result.
 */
final class TabUploadTask extends AsyncTask<Integer, Integer, Integer> {
	final TabSyncManager owner;
	final Context context;
	final String tabJson;

	TabUploadTask(TabSyncManager manager, Context ctx, String json) {
		owner = manager;
		context = ctx;
		tabJson = json;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		TabSyncNetwork.ensureCacheDir();
		try {
			String response = TabSyncNetwork.post(new URL(TabSyncManager.verUrl),
					TabSyncRequests.buildDeviceInfoJson().getBytes(), 1);
			// A null reply from a failed post makes parsing throw, so it ends as result 4 like any
			// other failure.
			int version = new JSONObject(response).getInt("version");
			return TabSyncManager.uploadTabData(version, tabJson);
		} catch (Exception e) {
			return 4;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Only 3 counts as success; any other code shows the failure text.
		Toast.makeText(context, result == 3 ? R.string.sync_tab_send_success
				: R.string.sync_tab_send_fail, Toast.LENGTH_LONG).show();
	}
}
