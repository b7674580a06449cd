/*
 * Checks a name and password on the caller's thread, then posts a register request from a new
 * thread. The outcome comes back through a main-looper Handler. setCallbacks must be called before
 * register, because every path uses the callbacks.
 */
package com.mx.account;

import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.mx.garralia.AppConfig;

import org.json.JSONObject;

/**
 * Registers a new account with the sign-in service. The input is checked first (codes 10 to 16);
 * the request runs off the UI thread and every callback comes back on it.
 */
public final class RegisterManager {
	private static RegisterManager instance;

	private RegisterCallbacks callbacks;
	/**
	 * Bound to the main looper so that results from the worker thread reach the callbacks on the
	 * UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static RegisterManager getInstance() {
		if (instance == null) {
			instance = new RegisterManager();
		}
		return instance;
	}

	public void setCallbacks(RegisterCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public void register(final String userName, final String password) {
		// Checks run in order and the first failure wins. For example, an empty name with a
		// 5-character password gives 10, not 16.
		int error = 0;
		if (userName.length() == 0 && password.length() == 0) {
			error = 12;
		} else if (userName.length() == 0) {
			error = 10;
		} else if (password.length() == 0) {
			error = 11;
		} else if (!Patterns.EMAIL_ADDRESS.matcher(userName).matches()) {
			error = 13;
		} else if (password.length() < 8) {
			error = 16;
		} else if (!AppConfig.getInstance().isNetworkAvailable()) {
			// The network is checked last, so invalid input is reported even when offline.
			error = 15;
		}
		if (error != 0) {
			callbacks.showRegisterError(error);
			return;
		}
		callbacks.toggleProgressDialog(43);
		new Thread() {
			@Override
			public void run() {
				// 41 is the default, so a null response, any other result string or an exception
				// all report 41.
				int result = 41;
				try {
					JSONObject request = new JSONObject();
					request.put("account", userName);
					request.put("password", password);
					JSONObject response = AccountManager.post("register", request);
					if (response != null && "ok".equals(response.optString("result"))) {
						result = 40;
					} else if (response != null && "exists".equals(response.optString("result"))) {
						result = 42;
					}
				} catch (Exception e) {
					result = 41;
				}
				final int code = result;
				handler.post(new Runnable() {
					public void run() {
						// The dialog shown with 43 is hidden first. Success code 40 also goes
						// through showRegisterError before finishWithAccount is called.
						callbacks.toggleProgressDialog(44);
						callbacks.showRegisterError(code);
						if (code == 40) {
							callbacks.finishWithAccount(userName, password);
						}
					}
				});
			}
		}.start();
	}
}
