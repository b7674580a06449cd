/*
 * Switches the activity's view manager between a login view and a user info view, and routes their
 * buttons through handleCommand by command id. Every login path stores credentials in
 * AccountManager and runs a LoginTask through TaskDispatcher: typed, after registration, or from
 * the sns_callback URL. The result arrives in handTaskExcuteEvent as task id 8388620. On success,
 * updateLoginState swaps the view, sets the login preference and may finish with a result. Export
 * and import go to sdcardHandler.
 */
package com.mx.garralia.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.account.AccountManager;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxMenu;
import com.mx.braretro.TaskDispatcher;
import com.mx.garralia.appendix.R;

/**
 * The account screen: the login view for the guest, the user info view for a signed-in user.
 * Started with "callback" (after a login another screen waits for: "mx://tab" gives result 19,
 * anything else 18), or with "sns_callback", the mx://account URL an SNS login ended on.
 */
public class AccountActivity extends MxActivity {
	/**
	 * One per activity; it holds this activity for its toasts.
	 */
	final SdcardHandler sdcardHandler = new SdcardHandler(this);

	@Override
	protected void initMainMenu(MxMenu menu) {
	}

	@Override
	protected void onCreateMxActivity(Bundle savedInstanceState) {
	}

	@Override
	protected void setupUI() {
		View topView = View.inflate(this, R.layout.top_panel, null);
		((TextView) topView.findViewById(R.id.title)).setText(R.string.account_title);
		setTopContentView(topView);
		// The view is chosen before the sns_callback extra is handled, so the login view is
		// already shown while that login runs.
		showAccountView(!AccountManager.getInstance().isGuest());
		String snsCallback = getIntent().getStringExtra("sns_callback");
		if (snsCallback != null) {
			Uri uri = Uri.parse(snsCallback);
			String account = uri.getQueryParameter("account");
			String token = uri.getQueryParameter("token");
			// Both query parameters are required. A callback missing either is ignored, and the
			// login view stays.
			if (account != null && token != null) {
				// The account and token are stored before the login task is queued.
				AccountManager.getInstance().setAccountToken(account, token);
				startLogin(account);
			}
		}
	}

	/** The login view (bound to its listeners) or the user info view. */
	private void showAccountView(boolean loggedIn) {
		if (loggedIn) {
			// The lookups by id follow replaceActiveView, since they expect the views of the
			// layout just installed.
			getViewManager().replaceActiveView(new UserInfoClientView(this, this));
			((TextView) findViewById(R.id.account_user_name)).setText(
					AccountManager.getAccount().userName);
			findViewById(R.id.account_sync_btn).setOnClickListener(new SyncClickListener(this));
			// These buttons reach handleCommand with ids 32774 and 32773, while the sync button
			// has its own listener.
			bindClickEvent(0, findViewById(R.id.account_sdcard_btn), 32774, this);
			bindClickEvent(0, findViewById(R.id.account_logout_btn), 32773, this);
		} else {
			getViewManager().replaceActiveView(new LoginClientView(this, this));
			((EditText) findViewById(R.id.account_login_username_edit))
					.addTextChangedListener(new UsernameTextWatcher(this));
			((EditText) findViewById(R.id.account_login_password_edit))
					.setOnEditorActionListener(new PasswordEditorActionListener(this));
			// The login and register buttons map to 32772 and 32770 in handleCommand.
			bindClickEvent(0, findViewById(R.id.account_login_btn), 32772, this);
			bindClickEvent(0, findViewById(R.id.account_register_entry_btn), 32770, this);
			findViewById(R.id.account_sns_first_btn).setOnClickListener(
					new SinaFacebookLoginListener(this));
			findViewById(R.id.account_sns_second_btn).setOnClickListener(
					new QQTwitterLoginListener(this));
		}
	}

	@Override
	public boolean handleCommand(int commandId, View view) {
		switch (commandId) {
		case 32772: {
			// Only the user name is trimmed; spaces in the password are kept.
			String user = ((EditText) findViewById(R.id.account_login_username_edit)).getText()
					.toString().trim();
			String password = ((EditText) findViewById(R.id.account_login_password_edit))
					.getText().toString();
			// Picks the most specific message: both fields empty, only the name empty, or only the
			// password empty. No login starts in these cases.
			if (user.length() == 0) {
				Toast.makeText(this, password.length() == 0 ? R.string.account_no_username_no_pwd
						: R.string.account_no_username, Toast.LENGTH_LONG).show();
			} else if (password.length() == 0) {
				Toast.makeText(this, R.string.account_no_pwd, Toast.LENGTH_LONG).show();
			} else {
				// The credentials go to AccountManager before startLogin queues the task.
				AccountManager.getInstance().setLoginPassword(user, password);
				startLogin(user);
			}
			// Returns true even after a validation toast, because the command was handled.
			return true;
		}
		case 32770:
			// Request code 101 is checked in onActivityResult, where a 101 result with data logs
			// in the new account.
			startActivityForResult(new Intent(this, AccountRegisterActivity.class), 101);
			return true;
		case 32773: {
			// The checkbox is handed to LogoutClickListener together with this activity.
			CheckBox forget = new CheckBox(this);
			forget.setText(R.string.account_forget_password);
			new AlertDialog.Builder(this).setTitle(R.string.account_logout).setView(forget)
					.setPositiveButton(R.string.account_logout, new LogoutClickListener(this, forget))
					.setNegativeButton(android.R.string.cancel, null).show();
			return true;
		}
		case 32774:
			// SdcardChoiceListener gets the chosen position: 0 for export and 1 for import, in
			// this array's order.
			new AlertDialog.Builder(this).setItems(new CharSequence[] {
					getString(R.string.account_export), getString(R.string.account_import)},
					new SdcardChoiceListener(this)).show();
			return true;
		default:
			// Ids not handled here go to MxActivity's handling.
			return super.handleCommand(commandId, view);
		}
	}

	private void startLogin(String user) {
		TaskDispatcher.getInstance().execute(
				new LoginTask(this, getNotifyHandler(), user));
	}

	@Override
	protected void handTaskExcuteEvent(int id, int state, int process, Object result) {
		// Events of other tasks are ignored. Only a result equal to Boolean.TRUE counts as
		// success; null or any other object shows the failure toast.
		if (id == 8388620) {
			if (Boolean.TRUE.equals(result)) {
				updateLoginState(true);
			} else {
				Toast.makeText(this, R.string.account_login_failed, Toast.LENGTH_LONG).show();
			}
		}
	}

	/** Shows the view of the state; a login is stored and ends a screen waiting for it. */
	public void updateLoginState(boolean loggedIn) {
		showAccountView(loggedIn);
		if (loggedIn) {
			// commit writes the flag synchronously, before any finish below.
			PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit()
					.putBoolean("login", true).commit();
			String callback = getIntent().getStringExtra("callback");
			if (callback != null) {
				setResult("mx://tab".equals(callback) ? 19 : 18);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The registration screen must return 101 with the account and pwd extras. The fields are
		// filled and the login command reused, so its empty-field checks still apply.
		if (requestCode == 101 && resultCode == 101 && data != null) {
			String user = data.getStringExtra("account");
			((EditText) findViewById(R.id.account_login_username_edit)).setText(user);
			((EditText) findViewById(R.id.account_login_password_edit)).setText(
					data.getStringExtra("pwd"));
			// A null view is fine, because case 32772 never reads it.
			handleCommand(32772, null);
		}
	}

	/** Opens the SNS login page (prefix + command) in a browser tab; it ends on mx://account. */
	static void startOAuthLogin(AccountActivity activity, String prefix, String command) {
		Intent intent = new Intent("com.mx.garralia.OPEN_IN_NEW", Uri.parse(prefix + command));
		intent.putExtra("appid", "com.mx.garralia.local");
		intent.setClassName(activity, "com.mx.garralia.MxBrowserActivity");
		activity.startActivity(intent);
		// The account screen closes right after the tab is started.
		activity.finish();
	}
}
