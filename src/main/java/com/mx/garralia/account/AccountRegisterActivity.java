/*
 * Screen for creating an account. setupUI builds a title panel, the RegisterClientView form and a
 * bottom toolbar with a return button. handleCommand takes command 32770 from the register button
 * and command 32769 from the return button. onCreateMxActivity installs the activity as
 * RegisterManager's callbacks, so results come back through showRegisterError,
 * toggleProgressDialog and finishWithAccount. The progress dialog is the managed dialog with id 0:
 * it is built in onCreateDialog, shown on action 43 and dismissed on action 44.
 */
package com.mx.garralia.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.account.RegisterCallbacks;
import com.mx.account.RegisterManager;
import com.mx.garralia.appendix.R;
import com.mx.garralia.statistics.StatisticsHelper;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxMenu;
import com.mx.braretro.MxToolBar;

public class AccountRegisterActivity extends MxActivity
		implements DialogInterface.OnCancelListener, RegisterCallbacks {
	/**
	 * Assigned only when onCreateDialog builds dialog 0 and stays null until then, which is why
	 * toggleProgressDialog checks it before dismissing.
	 */
	ProgressDialog progressDialog;

	protected void setupUI() {
		LinearLayout topView = (LinearLayout) LayoutInflater.from(
				getBaseContext()).inflate(R.layout.top_panel, null);
		((TextView) topView.findViewById(R.id.title)).setText(getText(
				R.string.account_register_title).toString());
		setTopContentView(topView);
		RegisterClientView clientView = new RegisterClientView(this, this);
		getViewManager().addClientView(clientView);
		// Command id 32770 must match the register case in handleCommand; the button is bound to
		// this activity as its handler.
		bindClickEvent(R.id.account_register_btn,
				findViewById(R.id.account_register_btn),
				32770, this);
		MxToolBar toolbar = (MxToolBar) View.inflate(this,
				R.layout.mx_tool_bar, null);
		// 32769 is the return button's command, which handleCommand answers by finishing the
		// activity.
		toolbar.addButton(32769,
				R.drawable.tb_btn_return, R.drawable.tb_btn_bg, this, 0.0F,
				getResources().getDimensionPixelSize(R.dimen.tools_bar_btn_width));
		setBottomContentView(toolbar);
	}

	protected void onCreateMxActivity(Bundle savedInstanceState) {
		// Setting the callbacks here, before any register call can be made, lets register results
		// reach this activity.
		RegisterManager.getInstance().setCallbacks(this);
		StatisticsHelper.forContext(getApplicationContext()).record(
				"registerAccountActivity");
	}

	protected void initMainMenu(MxMenu menu) {
	}

	public boolean handleCommand(int commandId, View view) {
		String username = null;
		String password = null;
		switch(commandId) {
		case 32770:
			EditText usernameEdit = (EditText)findViewById(R.id.account_register_username_edit);
			EditText passwordEdit = (EditText)findViewById(R.id.account_register_password_edit);
			// Both fields are trimmed and passed on even when empty; no validation happens in this
			// method.
			username = usernameEdit.getText().toString().trim();
			password = passwordEdit.getText().toString().trim();
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// Hides the soft keyboard of the window that holds the username field before the
			// register request starts.
			imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
			RegisterManager.getInstance().register(username, password);
			break;
		case 32769:
			finish();
			break;
		default: break;
		}
		// Returns false for every command, including the two it handles.
		return false;
	}

	/**
	 * Only id 0 yields a dialog and any other id returns null; with the managed dialog API the
	 * ProgressDialog is built once and reused by later showDialog(0) calls.
	 */
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch(id) {
		case 0:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.registering));
			progressDialog.setIndeterminate(true);
			// Back can cancel the dialog, but onCancel is empty, so cancelling only hides it and
			// does not stop the registration.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
			dialog = progressDialog;
			break;
		}
		return dialog;
	}

	public void onCancel(final DialogInterface dialog) {
	}

	@Override
	public final void showRegisterError(int code) {
		// Codes 16 and 17 share one message, code 40 shows a success toast, and codes not listed
		// here show nothing.
		switch(code) {
		case 10:
			Toast.makeText(this, R.string.account_no_username, Toast.LENGTH_LONG).show();
			break;
		case 11:
			Toast.makeText(this, R.string.account_no_pwd, Toast.LENGTH_LONG).show();
			break;
		case 12:
			Toast.makeText(this, R.string.account_no_username_no_pwd, Toast.LENGTH_LONG).show();
			break;
		case 13:
			Toast.makeText(this, R.string.account_no_email_username, Toast.LENGTH_LONG).show();
			break;
		case 17:
			Toast.makeText(this, R.string.pwd_len_more_than_8, Toast.LENGTH_LONG).show();
			break;
		case 16:
			Toast.makeText(this, R.string.pwd_len_more_than_8, Toast.LENGTH_LONG).show();
			break;
		case 15:
			Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
			break;
		case 42:
			Toast.makeText(this, R.string.email_exists, Toast.LENGTH_LONG).show();
			break;
		case 41:
			Toast.makeText(this, R.string.register_failed, Toast.LENGTH_LONG).show();
			break;
		case 40:
			Toast.makeText(this, R.string.register_success, Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	public final void toggleProgressDialog(int action) {
		switch(action) {
		case 43:
			showDialog(0);
			break;
		case 44:
			// Dismissing only an existing, visible dialog avoids calling dismissDialog on an id
			// that was never shown.
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissDialog(0);
			}
			break;
		}
	}

	@Override
	public final void finishWithAccount(String username, String password) {
		Intent intent = new Intent();
		intent.putExtra("account", username);
		intent.putExtra("pwd", password);
		// Result code 101 and the extras "account" and "pwd" are the contract with the launching
		// screen, so keys and code must stay in step with it.
		setResult(101, intent);
		finish();
	}
}
