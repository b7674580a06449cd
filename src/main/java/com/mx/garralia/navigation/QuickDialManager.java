package com.mx.garralia.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.mx.account.AccountManager;
import com.mx.garralia.StoragePaths;
import com.mx.braretro.TaskDispatcher;
import com.mx.braretro.xml.XmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Title: QuickDialManager.java Description:
 * <p>
 * A QuickDialManager class including loading the Quick Dials and refresh the
 * icon of Quick Dials.
 * </p>
 */
public final class QuickDialManager {
	/**
	 * Created lazily on the first getInstance() call.
	 */
	private static QuickDialManager instance;
	/**quickdial entries*/
	ArrayList<QuickDialEntry> entries = new ArrayList<QuickDialEntry>();
	/**
	 * Keyed, so registering an existing key replaces its listener.
	 */
	private HashMap<String, QuickDialListener> listeners = new HashMap<String, QuickDialListener>();

	private QuickDialManager() {
	}

	/**
	 * Gets the single instance of QuickDialManager.
	 * @return single instance of QuickDialManager
	 */
	public static QuickDialManager getInstance() {
		if (null == instance) {
			instance = new QuickDialManager();
		}
		return instance;
	}

	/**register
	 * @param context
	 * @param key
	 * @param listener
	 */
	public final void registerListener(Context context, String key, QuickDialListener listener) {
		// Each registration also submits a new refresh task.
		listeners.put(key, listener);
		TaskDispatcher.getInstance().submit(new RefreshQuickDialTask(this, context));
	}

	/**
	 * Loads the quickmarks powerful resources, parse the XMLs and add quick dials.
	 * @param context the context
	 */
	public final void load(Context context) {
		int i;
		// Presets load only when no source 1 rows exist and this user's "quic_dial" flag is unset.
		int count = QuickDialDb.countPresetDials();
		AccountManager.getInstance();
		String userId = AccountManager.getAccount().userId;
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (count == 0 && preferences.getBoolean("quic_dial" + userId, false) == false) {
			parseXml();
			if (entries.size() > 0) {
				boolean hadAdd = false;
				for (i = 0; i < entries.size(); i++) {
					QuickDialEntry quickDialBean = entries.get(i);
					// Entries get positions 0..n-1 in XML order, with source 1.
					QuickDialDb.insertItem(quickDialBean.title, quickDialBean.url, quickDialBean.iconUrl,
							null, 1, i);
					hadAdd = true;
				}
				// The flag is set only if something was inserted, so an empty XML is retried on
				// the next load.
				if (hadAdd) {
					preferences.edit().putBoolean("quic_dial" + userId, hadAdd).commit();
				}
			}
			// Listeners are notified whenever this branch runs, even if nothing was inserted.
			for (String key : listeners.keySet()) {
				QuickDialListener listener = listeners.get(key);
				listener.updateQuickDial();
			}
		}
	}

	/** 
	 * returns the Icon Url matched the input url
	 * @param url the url
	 * @return the Icon Url, null if not found
	 */
	private String lookupIconUrl(String url) {
		String iconUrl = null;
		// Parses on demand; an empty file gets parsed again on every call.
		if (entries.size() == 0) {
			parseXml();
		}
		for (int i = 0; i < entries.size(); i++) {
			QuickDialEntry quickDialBean = entries.get(i);
			// Exact match; the first matching entry wins.
			if (quickDialBean.url.equals(url)) {
				iconUrl = quickDialBean.iconUrl;
				break;
			}
		}
		return iconUrl;
	}

	/** Parses the XMl */
	private void parseXml() {
		StoragePaths.getInstance();
		String filename = StoragePaths.getPath("quickdial");
		// A null path leaves entries as they were; a missing file leaves them cleared.
		if (filename != null) {
			entries.clear();
			XmlParser xmlParser = new XmlParser(new QuickDialXmlHandler(this));
			try {
				File file = new File(filename);
				if (file.exists()) {
					xmlParser.parse(new FileInputStream(file));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Refreshes the icons of the quick dials that have no icon yet.
	 */
	public final void refreshIcons() {
		Cursor cursor = QuickDialDb.queryNullIcons();
	    ArrayList<IconRecord> fetchRecords = null;
		while (cursor.moveToNext()) {
			if (fetchRecords == null) {
				fetchRecords = new ArrayList<IconRecord>();
			}
	        int colmn = cursor.getColumnIndex("_id");
	        long id = cursor.getLong(colmn);
	        colmn = cursor.getColumnIndex("icon_url");
	        String iconUrl = cursor.getString(colmn);
	        colmn = cursor.getColumnIndex("url");
	        String url = cursor.getString(colmn);
	        if (url.startsWith("mx://")) {
	            if (iconUrl == null || iconUrl.equals("")) {
	                iconUrl = lookupIconUrl(url);
	            }
	        }
	        fetchRecords.add(new IconRecord(id, iconUrl));
	    }
	    cursor.close();
	    // A task is submitted only when at least one row has no icon.
	    if (fetchRecords != null && fetchRecords.size() > 0) {
			TaskDispatcher.getInstance().submit(new ApplyIconsTask(listeners, fetchRecords));
	    }
	}
}
