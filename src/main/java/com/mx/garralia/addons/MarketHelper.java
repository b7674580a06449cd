package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The app store of the device: an app that opens market://details links.
 */
final class MarketHelper {

	private static Intent detailsIntent(String packageName) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
	}

	static boolean isMarketAvailable(Context context) {
		// An empty package id is enough to ask whether any activity handles the link.
		return !context.getPackageManager().queryIntentActivities(detailsIntent(""), 0).isEmpty();
	}

	static void openMarket(Context context, String packageName) {
		// NEW_TASK allows the caller to pass a context that is not an activity.
		context.startActivity(detailsIntent(packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
