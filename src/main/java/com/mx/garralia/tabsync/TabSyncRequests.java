/*
 * Builds the JSON bodies posted to the sync endpoints from the account's device id and hash key
 * and the app's version name. Each method returns null if building the object throws.
 */
package com.mx.garralia.tabsync;

import com.mx.account.AccountManager;
import com.mx.garralia.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class TabSyncRequests {

	/**
	 * This is the body TabSyncTask posts to the version URL; it carries no hash key or version.
	 */
	public static String buildDeviceInfoJson() {
		String json = null;
		try {
			JSONObject request = new JSONObject();
			request.put("device", AccountManager.getInstance()
					.getAccount().deviceId);
			request.put("app", "mxa");
			request.put("device_version", AppConfig
					.getInstance().getVersionName());
			json = request.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * downloadTabs posts this body to pre_dl, naming the version it wants to fetch.
	 */
	public static String buildVersionRequest(int ver) {
		String json = null;
		try {
			JSONObject request = new JSONObject();
			request.put("app", "mxa");
			request.put("device", AccountManager.getInstance()
					.getAccount().deviceId);
			request.put("hash_key", AccountManager.getInstance().getHashKey());
			request.put("enc", "aes,zip");
			request.put("device_version", AppConfig
					.getInstance().getVersionName());
			request.put("version", ver);
			json = request.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * uploadTabData posts this body to pre_up. The hashKey argument is the file's MD5, sent as
	 * "file_key", while "hash_key" comes from the account.
	 */
	public static String buildFileRequest(String hashKey, long filelen, int ver) {
		String json = null;
		JSONObject request;
		try {
			request = new JSONObject();
			request.put("app", "mxa");
			request.put("device", AccountManager.getInstance()
					.getAccount().deviceId);
			request.put("hash_key", AccountManager.getInstance().getHashKey());
			request.put("file_key", hashKey);
			request.put("file_size", filelen);
			request.put("version", ver);
			request.put("enc", "aes,zip");
			request.put("device_version", AppConfig
					.getInstance().getVersionName());
			json = request.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
