/*
 * Starts the second OAuth login option, chosen by app language. A code containing "zh" uses the cn
 * endpoint with SinaWeiBoRequestToken and reports (19, 1); any other code uses the global endpoint
 * with FacebookRequestToken and reports (19, 3).
 */
package com.mx.garralia.account;

import android.view.View;

import com.mx.garralia.AppConfig;
import com.mx.garralia.statistics.StatisticsReporter;

final class SinaFacebookLoginListener implements View.OnClickListener {
	final AccountActivity activity;

	SinaFacebookLoginListener(
			AccountActivity accountActivity) {
		activity = accountActivity;
	}

	public final void onClick(final View view) {
		if (AppConfig.getInstance().getLanguageCode().contains("zh")) {
			AccountActivity.startOAuthLogin(activity, "https://sns.cn.example/v1/request_token?command=",
					"SinaWeiBoRequestToken");
			StatisticsReporter.getInstance().report(19, 1);
		} else {
			AccountActivity.startOAuthLogin(activity, "https://sns.global.example/v1/request_token?command=",
					"FacebookRequestToken");
			StatisticsReporter.getInstance().report(19, 3);
		}
	}
}
