/*
 * Starts an OAuth login whose endpoint depends on the app language. A code containing "zh" uses
 * the cn endpoint with the QQWeiBoRequestTokenV2 command and reports (19, 2); any other code uses
 * the global endpoint with TwitterRequestToken and reports (19, 4).
 */
package com.mx.garralia.account;

import android.view.View;

import com.mx.garralia.AppConfig;
import com.mx.garralia.statistics.StatisticsReporter;

final class QQTwitterLoginListener implements View.OnClickListener {
	final AccountActivity activity;

	QQTwitterLoginListener(
			AccountActivity accountActivity) {
		activity = accountActivity;
	}

	public final void onClick(final View view) {
		// A substring test, so "zh" anywhere in the code, as in "zh-TW", picks the cn branch.
		if (AppConfig.getInstance().getLanguageCode().contains("zh")) {
			AccountActivity.startOAuthLogin(activity, "https://sns.cn.example/v1/request_token?command=",
					"QQWeiBoRequestTokenV2");
			StatisticsReporter.getInstance().report(19, 2);
		} else {
			AccountActivity.startOAuthLogin(activity, "https://sns.global.example/v1/request_token?command=",
					"TwitterRequestToken");
			StatisticsReporter.getInstance().report(19, 4);
		}
	}
}
