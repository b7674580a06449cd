/*
 * Decides which page scripts run in a WebView for a loaded URL, and builds a javascript: URL that
 * fills the feedback form's fields from app and device settings. Callers get the shared instance
 * through getInstance and must call init with a Context before a feedback page is handled, because
 * getJs4FeedBackPage reads the package name from it. After that, injectJsWithUrl is called once
 * for each loaded URL.
 */
package com.mx.cyvonor;

import android.content.Context;
import android.webkit.WebView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.util.QueryParser;

import java.net.MalformedURLException;
import java.net.URL;

public class JsControl {

	private Context mContext;
	private static JsControl mJsControl;

	private JsControl() {

	}

	/**
	 * Creates the shared instance on the first call; later calls return the same object.
	 */
	public static JsControl getInstance() {
		if(null == mJsControl)
			mJsControl = new JsControl();
		return mJsControl;
	}

	public void init(Context context) {
		mContext = context;
	}

	public void injectJsWithUrl(WebView view, String url) {
		try {
			// The URL is parsed first so that a malformed URL skips all injection; the exception
			// is caught below and only logged.
			URL urlObj = new URL(url);

			// Branch order matters: a feedback URL gets only the form-filling script, even if its
			// host would also qualify for read mode. Otherwise a read-mode host gets the mobile
			// script set, and any other page gets the pc set only when sdkVersion is above 13.
			if (url.startsWith(AppConfig.feedbackUrl)) {
				view.loadUrl(getJs4FeedBackPage());
			} else if (QueryParser.shouldReadMode(urlObj.getHost())) {
				JsInterface.getInstance().runJsCodeWithName(view, "readutils");
				JsInterface.getInstance().runJsCodeWithName(view, "readmobile");
				JsInterface.getInstance().runJsCodeWithName(view, "readdetect");
			} else if (AppConfig.sdkVersion > 13) {
				JsInterface.getInstance().runJsCodeWithName(view, "readutils");
				JsInterface.getInstance().runJsCodeWithName(view, "readpc");
				JsInterface.getInstance().runJsCodeWithName(view, "readdetect");
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	private String getJs4FeedBackPage() {
		String js = "javascript:";
		String sdk = AppConfig.osVersion, channel = AppConfig.channelId, package_name = mContext
				.getPackageName(), deviceid = AppConfig.deviceId, version_name = AppConfig.versionName, revision_svn = String.valueOf(AppConfig.revision);
		int version_code = AppConfig.versionCode;
		String deviceModel = AppConfig.model;

		// Each value is placed between single quotes inside a function that runs at once, so every
		// listed element id gets its value field set in a single page call.
		js += "(function (){var a = document.getElementById('app_name');a.value = '" + 3
				+ "';a = document.getElementById('sdk');a.value = '" + sdk
				+ "';a = document.getElementById('device_model');a.value = '" + deviceModel
				+ "';a = document.getElementById('deviceid');a.value = '" + deviceid
				+ "';a = document.getElementById('channelid');a.value = '" + channel
				+ "';a = document.getElementById('package_name');a.value = '" + package_name
				+ "';a = " + "document.getElementById('version_code');a.value = '" + version_code
				+ "';a = " + "document.getElementById('version_name');a.value = '" + version_name
				+ "';a = " + "document.getElementById('revision_svn');a.value = '" + revision_svn + "';})();";

		return js;

	}
}
