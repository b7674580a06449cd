package com.mx.garralia.tabsync;

import com.mx.account.AccountManager;
import com.mx.garralia.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class TabSyncRequests {

	/** 实例 */
	private static TabSyncRequests instance = null;

	/**
	 * 获取实例
	 */
	public static TabSyncRequests getInstance() {
		if (instance == null)
			instance = new TabSyncRequests();
		return instance;
	}

	public static String buildDeviceInfoJson() {
		String json = null;
		try {
			JSONObject jo1 = new JSONObject();
			jo1.put("device", AccountManager.getInstance()
					.getAccount().deviceId);
			jo1.put("app", "mxa");
			jo1.put("device_version", AppConfig
					.getInstance().getVersionName());
			json = jo1.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return json;
	}

	public static String buildVersionRequest(int ver) {
		String json = null;
		try {
			JSONObject jo1 = new JSONObject();
			jo1.put("app", "mxa");
			jo1.put("device", AccountManager.getInstance()
					.getAccount().deviceId);
			jo1.put("hash_key", AccountManager.getInstance().getHashKey());
			jo1.put("enc", "aes,zip");
			jo1.put("device_version", AppConfig
					.getInstance().getVersionName());
			jo1.put("version", ver);
			json = jo1.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return json;
	}

	public static String buildFileRequest(String hashKey, long filelen, int ver) {
		String json = null;
		JSONObject jo1;
		try {
			jo1 = new JSONObject();
			jo1.put("app", "mxa");
			jo1.put("device", AccountManager.getInstance()
					.getAccount().deviceId);
			jo1.put("hash_key", AccountManager.getInstance().getHashKey());
			jo1.put("file_key", hashKey);
			jo1.put("file_size", filelen);
			jo1.put("version", ver);
			jo1.put("enc", "aes,zip");
			jo1.put("device_version", AppConfig
					.getInstance().getVersionName());
			json = jo1.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return json;
	}
}
