/*
 * Registration form content: it inflates the account_register_view scroll layout, gives it the
 * list_bg background and adds it to the client view. The register activity is kept as its owner.
 */
package com.mx.garralia.account;

import android.view.LayoutInflater;
import android.widget.ScrollView;

import com.mx.garralia.appendix.R;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;

final class RegisterClientView extends MxClientView {
	final AccountRegisterActivity registerActivity;

	public RegisterClientView(
			final AccountRegisterActivity activity,
			final MxActivity mxActivity) {
		super(mxActivity);
		registerActivity = activity;
		ScrollView clientViewContent = (ScrollView) LayoutInflater.from(
				activity.getBaseContext()).inflate(R.layout.account_register_view, null);
		BackgroundHelper.setBackground(getResources(), R.drawable.list_bg,
				clientViewContent);
		addView(clientViewContent);
	}
}
