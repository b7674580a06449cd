/*
 * Account details content: it inflates the account_user_info_view scroll layout, gives it the
 * list_bg background and adds it to the client view. It also records an "accountDetailActivity"
 * statistics event on every construction.
 */
package com.mx.garralia.account;

import android.view.LayoutInflater;
import android.widget.ScrollView;

import com.mx.garralia.appendix.R;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.statistics.StatisticsHelper;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;

final class UserInfoClientView extends MxClientView {
	final AccountActivity accountActivity;

	public UserInfoClientView(
			final AccountActivity activity,
			final MxActivity mxActivity) {
		super(mxActivity);
		accountActivity = activity;
		ScrollView clientViewContent = (ScrollView) LayoutInflater.from(
				activity.getBaseContext()).inflate(R.layout.account_user_info_view, null);
		BackgroundHelper.setBackground(getResources(), R.drawable.list_bg,
				clientViewContent);
		addView(clientViewContent);
		StatisticsHelper.forContext(activity.getApplicationContext()).record(
				"accountDetailActivity");
	}
}
