/*
 * Keeps one shared account state in a private preferences file and talks to the sign-in service
 * through JSON POSTs. A login runs setLoginPassword first. Then getAccountToken trades the pending
 * password for a token. Then fetchAccount stores the account fields and the password and clears
 * the pending pair. fetchAccount and logout both end by broadcasting the database name from
 * getDbName through BroadcastCenter. init must run before the token and password methods, which
 * use prefs with no null check.
 */
package com.mx.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mx.braretro.BroadcastCenter;
import com.mx.garralia.AppConfig;
import com.mx.garralia.tabsync.TabSyncNetwork;

import java.net.URL;

import org.json.JSONObject;

/**
 * The account the app holds: the signed-in user (or the guest), its token, the saved passwords,
 * the per-user database name and the sync hosts. State is kept in the "account" preferences, so a
 * signed-in user stays signed in across starts. Every login or logout switches the user database
 * through the user-switch broadcast that BrowserDatabase follows.
 */
public final class AccountManager {

	/** The account fields the other parts read. userId is null for the guest. */
	public static final class Account {
		public String userId;
		public String userName;
		public String deviceId;
	}

	/** Sign-in service base. */
	static final String SIGN_IN_URL = "http://account.vendor.example/v1/";

	/**
	 * Made lazily by getInstance, and getAccount always goes through it, so every caller shares
	 * one Account object.
	 */
	private static AccountManager instance;

	private final Account account = new Account();
	private SharedPreferences prefs;
	/**
	 * Held only in memory. Both fields are set by setLoginPassword and are set back to null only
	 * by a successful fetchAccount.
	 */
	private String pendingUser;
	private String pendingPassword;

	public static AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	/** Restores the signed-in user from the preferences. */
	public void init(Context context) {
		// The application context keeps the preferences from holding on to the caller's activity.
		prefs = context.getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE);
		account.userId = prefs.getString("user_id", null);
		account.userName = prefs.getString("user_name", null);
		// The device id is read from AppConfig on each init and is never written to these
		// preferences.
		account.deviceId = AppConfig.getInstance().getDeviceGuid();
	}

	public static Account getAccount() {
		return getInstance().account;
	}

	public boolean isGuest() {
		return account.userId == null;
	}

	public String getUserKey() {
		return prefs == null ? null : prefs.getString("user_key", null);
	}

	public String getHashKey() {
		return prefs == null ? null : prefs.getString("hash_key", null);
	}

	/** The domain the sign-in service gave with the account; the sync hosts end with it. */
	public String getServerDomain() {
		// Before init, and for an account fetched without a domain, the fallback "example" is
		// used, so getServerUrl still gives a whole host name.
		return prefs == null ? "example" : prefs.getString("domain", "example");
	}

	/** Bookmark sync base, no trailing "/". */
	public String getServerUrl() {
		return "http://bookmark.sync.vendor.example." + getServerDomain();
	}

	public String getUserSwitchAction() {
		return "com.mx.account.USER_SWITCH";
	}

	public String getDbNameExtraKey() {
		return "db_name";
	}

	public String getDbName() {
		// Example: userId "42" gives mxbrowser_42.db, while the guest, whose userId is null, uses
		// mxbrowser_default.db.
		return isGuest() ? "mxbrowser_default.db" : "mxbrowser_" + account.userId + ".db";
	}

	/**
	 * Keeps the password typed for userName until the next getAccountToken, which trades it for a
	 * token; it is saved only once the account is fetched.
	 */
	public void setLoginPassword(String userName, String password) {
		pendingUser = userName;
		pendingPassword = password;
	}

	/** Keeps the token an SNS login ended with for userName. */
	public void setAccountToken(String userName, String token) {
		// Stored under the same token_ key that getAccountToken reads when no password is pending
		// for that name.
		prefs.edit().putString("token_" + userName, token).commit();
	}

	/**
	 * The token of userName: a new one from the sign-in service when a password was just typed for
	 * it, else the one kept from its last login. Null when there is none or the service refuses.
	 */
	public String getAccountToken(String userName) {
		// Only the name of the pending login goes to the service. Any other name, null included,
		// reads the stored token, and for null that key is token_null.
		if (userName != null && userName.equals(pendingUser)) {
			JSONObject request = new JSONObject();
			try {
				request.put("account", userName);
				request.put("password", pendingPassword);
				JSONObject response = post("login", request);
				if (response == null || !response.has("token")) {
					return null;
				}
				String token = response.getString("token");
				// The pending pair is not cleared here, so fetchAccount can still save the
				// password.
				prefs.edit().putString("token_" + userName, token).commit();
				return token;
			} catch (Exception e) {
				return null;
			}
		}
		return prefs.getString("token_" + userName, null);
	}

	/**
	 * Asks the sign-in service for the account of token. On success it becomes the current
	 * account, the typed password is saved and the user database is switched.
	 */
	public boolean fetchAccount(String token) {
		if (token == null) {
			return false;
		}
		JSONObject response;
		try {
			JSONObject request = new JSONObject();
			request.put("token", token);
			response = post("account", request);
			// A response without user_id counts as a refusal, and nothing is written.
			if (response == null || !response.has("user_id")) {
				return false;
			}
			String userName = response.getString("user_name");
			// All fields go into one editor so they are committed together. Optional fields fall
			// back to null, or to "example" for the domain.
			SharedPreferences.Editor editor = prefs.edit()
					.putString("user_id", response.getString("user_id"))
					.putString("user_name", userName)
					.putString("user_key", response.optString("user_key", null))
					.putString("hash_key", response.optString("hash_key", null))
					.putString("domain", response.optString("domain", "example"))
					.putString("token_" + userName, token);
			// The password is saved only when the fetched name equals the typed one, so a token
			// from another login never stores that password.
			if (userName.equals(pendingUser)) {
				editor.putString("pwd_" + userName, pendingPassword);
			}
			editor.commit();
			account.userId = response.getString("user_id");
			account.userName = userName;
		} catch (Exception e) {
			return false;
		}
		// Reached only on success. The pending pair is cleared before the broadcast.
		pendingUser = null;
		pendingPassword = null;
		// The account fields are already set, so getDbName names the new user's database.
		switchUserDatabase();
		return true;
	}

	public String getSavedPassword(String userName) {
		return prefs.getString("pwd_" + userName, null);
	}

	/** Forgets the saved password of the current user. */
	public void clearSavedPassword() {
		if (account.userName != null) {
			prefs.edit().remove("pwd_" + account.userName).commit();
		}
	}

	/** Back to the guest and its default database; the token of the user is dropped. */
	public void logout() {
		// Saved pwd_ keys are not removed, so getSavedPassword still answers after logout.
		SharedPreferences.Editor editor = prefs.edit().remove("user_id").remove("user_name")
				.remove("user_key").remove("hash_key").remove("domain");
		if (account.userName != null) {
			// This key is built from userName, so it must be removed before userName is cleared
			// below.
			editor.remove("token_" + account.userName);
		}
		editor.commit();
		account.userId = null;
		account.userName = null;
		// isGuest is now true, so the broadcast names mxbrowser_default.db.
		switchUserDatabase();
	}

	private void switchUserDatabase() {
		Intent intent = new Intent(getUserSwitchAction());
		intent.putExtra(getDbNameExtraKey(), getDbName());
		BroadcastCenter.getInstance().sendBroadcast(intent);
	}

	/** POSTs a JSON request to the sign-in service; null when it cannot be reached. */
	static JSONObject post(String path, JSONObject request) {
		try {
			// The path is appended to SIGN_IN_URL, so "login" goes to the v1/login path. The body
			// is the UTF-8 bytes of the JSON text.
			String answer = TabSyncNetwork.post(new URL(SIGN_IN_URL + path), request.toString().getBytes("UTF-8"), 1);
			// A null answer gives null, and an answer that is not a JSON object also gives null
			// through the catch.
			return answer == null ? null : new JSONObject(answer);
		} catch (Exception e) {
			return null;
		}
	}
}
