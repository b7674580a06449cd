/*
 * Shows the tabs synced for the signed-in account as a list. A refresh or URL load starts a
 * background version check through TabSyncManager. Progress comes back as
 * "com.mx.garralia.sync.tabsync" broadcasts, each carrying a state code and a progress value. When
 * a finishing state arrives, showData reads the downloaded JSON file, refills tabItems and tells
 * TabListAdapter to redraw. The loading flag keeps a second sync from starting while one runs, and
 * guests are sent to the account screen instead of syncing.
 */
package com.mx.garralia.tabsync;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable.ConstantState;
import android.view.View;
import android.widget.TextView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserContext;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.appendix.R;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.preferences.AppPreferences;
import com.mx.account.AccountManager;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastCenter;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxListView;
import com.mx.braretro.ThemeManager;
import com.mx.melrolin.CharsetConverter;
import com.mx.melrolin.CipherUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MxSyncTabClientView extends MxBrowserClientView implements
		ActionReceiver {
	private MxListView listView;
	private TabListAdapter listAdapter = null;
	/**
	 * True from the moment requestSync starts a task until a finishing broadcast or stopLoading
	 * clears it; while true, further sync requests do nothing.
	 */
	private boolean loading = false;
	/**
	 * Package-visible so TabListAdapter can read it. The adapter puts a header at row 0, so entry
	 * i is drawn at row i+1.
	 */
	ArrayList<TabEntry> tabItems = new ArrayList<TabEntry>();
	/**
	 * These weak references hold the theme's row-background states; TabListAdapter reloads them
	 * from ThemeManager when they are null or have been collected.
	 */
	WeakReference<ConstantState> bookmarkBgRef;
	WeakReference<ConstantState> folderBgRef;
	
	public MxSyncTabClientView(MxActivity<?> activity, BrowserContext bContext) {
		super(activity, bContext, FLAG_SUPPORT_REFERSH);
		// Listens both for skin changes and for sync progress; destory removes both registrations.
		BroadcastCenter.getInstance().register("skin_broadcast", this);
		BroadcastCenter.getInstance().register("com.mx.garralia.sync.tabsync", this);
		View.inflate(activity, R.layout.sync_tab_list, this);
		// Night mode takes the background from the app's own resources; otherwise the theme
		// supplies the resources and the mapped id.
		if (AppPreferences.getInstance().nightMode) {
			BackgroundHelper.setBackground(getResources(),
					R.drawable.list_bg_night, this);
		} else {
			BackgroundHelper.setBackground(ThemeManager.getInstance()
					.getResources(), ThemeManager.getInstance().getResourceId(R.drawable.list_bg),
					this);

		}
		listView = (MxListView) findViewById(R.id.sync_tab_list);
		TextView emptyView = (TextView) findViewById(R.id.sync_tab_empty);
		emptyView.setText(R.string.sync_tab_blank);
		listView.setEmptyView(emptyView);
		listView.setMenuListener(new TabContextMenuListener(this));
		listView.setOnItemClickListener(new TabItemClickListener(this));
		bookmarkBgRef = new WeakReference<ConstantState>(ThemeManager.getInstance()
				.getDrawable(R.drawable.bm_bookmark_bg).getConstantState());
		folderBgRef = new WeakReference<ConstantState>(ThemeManager.getInstance()
				.getDrawable(R.drawable.history_folder_bg).getConstantState());
		listAdapter = new TabListAdapter(this);
		listView.setAdapter(listAdapter);
	}
	
	@Override
	public String getTitle() {
		return getActivity().getResources().getString(R.string.sync_tab_client_view_title);
	}

	@Override
	public void onActive() {
		setFocusable(true);
		requestFocusFromTouch();
		super.onActive();
	}
	
	@Override
	protected void doLoadUrl(String url) {
		requestSync();
	}

	@Override
	public void afterActive() {
		super.afterActive();
	}

	@Override
	public void stopLoading() {
		// Clearing loading here lets a later reload start a new sync, even if no finishing
		// broadcast has arrived.
		super.stopLoading();
		notifyLoadFinish();
		loading = false;
	}
	
	private void requestSync() {
		if (!AccountManager.getInstance().isGuest()) {
			if (!loading) {
				loading = true;
				TabSyncManager.getInstance().checkVersion(getContext());
				notifyLoadStart();
				notifyUpdateProgress(20);
			}
		} else {
			Intent intent = new Intent(getActivity(), AccountActivity.class);
			intent.putExtra("callback", "mx://tab");
			getActivity().startActivityForResult(intent, 19);
		}
	}
	
	public void showData() {
		// Cleared first, so a missing or unreadable file leaves only the adapter's header row.
		tabItems.clear();
		File f = new File(AppConfig.dataDir, TabSyncManager.tabJsonFileName);
		if (f.exists()) {
			JSONObject json;
			try {
				FileInputStream in = new FileInputStream(f);
				// The file holds the encrypted JSON from the last download; it is read whole and
				// decrypted with TabSyncNetwork.cipherKey.
				byte[] buffer = new byte[in.available()];
				in.read(buffer, 0, in.available());
				String jsonStr = CipherUtil.decrypt(buffer,
						TabSyncNetwork.cipherKey);
				in.close();
				// The file is deleted once read, so each download is shown only once. A later call
				// without a new download yields an empty list.
				f.delete();
				json = new JSONObject(jsonStr);
				// The expected shape is {"values": [[title, url], ...]}, with both fields passed
				// through CharsetConverter.decode as utf-8. For example, [["A","u1"],["B","u2"]]
				// gives two entries, drawn at rows 1 and 2.
				JSONArray itemList = json.getJSONArray("values");
				for (int i = 0; i < itemList.length(); i++) {
					JSONArray item = itemList.getJSONArray(i);
					TabEntry entry = new TabEntry();
					entry.title = CharsetConverter
							.decode(item.getString(0), "utf-8");
					entry.url = CharsetConverter
							.decode(item.getString(1), "utf-8");
					tabItems.add(entry);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The adapter is notified even when no file existed, so a cleared list is redrawn.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void reload() {
		requestSync();
	}

	@Override
	public void destory() {
		BroadcastCenter.getInstance().unregister(this);
	}

	@Override
	public boolean handleCommand(int command, View view) {
		return false;
	}

	@Override
	public void onResume() {
		notifyLoadFinish();
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		// On a skin change, fresh background states are captured, so rows drawn afterwards use the
		// new theme.
		if (intent.getAction().equals("skin_broadcast")) {
			bookmarkBgRef = new WeakReference<ConstantState>(
					ThemeManager.getInstance().getDrawable(R.drawable.bm_bookmark_bg).getConstantState());
			folderBgRef = new WeakReference<ConstantState>(
					ThemeManager.getInstance().getDrawable(R.drawable.history_folder_bg).getConstantState());
		} else if (intent.getAction().equals("com.mx.garralia.sync.tabsync")) {
			// State codes: 6 is progress only, 7 means the server has no tabs, 8 means the
			// download succeeded, and 2 or 9 mean failure. Codes come from TabSyncTask and
			// TabSyncManager.
			int state = intent.getIntExtra("state", 0);
			int process = intent.getIntExtra("process", 0);
			switch (state) {
			case 7:
				loading = false;
				notifyUpdateProgress(process);
				this.notifyLoadFinish();
				// The list is reloaded only if the account has a user id.
				if (AccountManager.getInstance().getAccount().userId != null) {
					showData();
				}
				break;
			case 8:
				// A success that arrives after stopLoading has cleared loading is ignored, so the
				// list is not refreshed.
				if (loading) {
					loading = false;
					notifyUpdateProgress(process);
					this.notifyLoadFinish();
					if (AccountManager.getInstance().getAccount().userId != null) {
						showData();
					}
				}
				break;

			case 6:
				notifyUpdateProgress(process);
				break;
			case 2:
			// Failure ends the progress display but leaves the current list untouched.
			case 9:
				loading = false;
				notifyUpdateProgress(process);
				this.notifyLoadFinish();
				break;
			default:
				break;
			}
		}
	}
}
