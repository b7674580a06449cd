/*
 * Runs the vote prompt and its bookkeeping. Days of use are counted in the preferences, and once
 * enough have passed a server reply decides whether to show the prompt. A server answer of 1,
 * voting, cancelling or a second postponement marks the vote as done. The dialog's three buttons
 * are wired to listeners bound to this activity.
 */
package com.mx.garralia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.mx.garralia.appendix.R;
import com.mx.garralia.preferences.AppPreferences;
import com.mx.garralia.utils.CommonUtils;
import com.mx.garralia.utils.HttpUtils;
import com.mx.melrolin.DateUtil;

import java.io.IOException;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;

public class VoteDialogActivity extends Activity {
	// After the second postponement the prompt counts as answered;
	// otherwise the collected days are pushed back by the configured delay.
	static void postponeVote() {
		int laterCounts = Integer.parseInt(AppPreferences.getInstance().getString("browser_vote_later_counts", AppPreferences.getInstance().voteLaterCounts));
		int newCounts = laterCounts + 1;
		AppPreferences.getInstance().putString("browser_vote_later_counts", "" + newCounts);
		if (newCounts >= 2) {
			AppPreferences.getInstance().putInt("browser_is_voted", 1);
		} else {
			// For example, a stored total of 15 days and later-days "5" give a new total of 10.
			int laterDays = Integer.parseInt(AppPreferences.getInstance().getString("browser_vote_later_days", AppPreferences.getInstance().voteLaterDays));
			int totalDays = AppPreferences.getInstance().getInt("browser_vote_total_days", AppPreferences.getInstance().voteTotalDays) - laterDays;
			AppPreferences.getInstance().putInt("browser_vote_total_days", totalDays);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vote_dialog);

		findViewById(R.id.btn_to_vote).setOnClickListener(new VoteLaterClickListener(this));
		findViewById(R.id.btn_later_to_vote).setOnClickListener(new VoteLaterCountListener(this));
		findViewById(R.id.votecancle).setOnClickListener(new VoteCancelListener(this));
	}
	
	/**
	 * Marks the vote as done before the request is sent, so a failed request still leaves it
	 * marked. Request errors are printed and ignored.
	 */
	public static void markVoted() {
		AppPreferences.getInstance().putInt("browser_is_voted", 1);
		try {
			// The status placeholder in the submit address is replaced with 1.
			new HttpUtils().sendRequest(AppConfig.voteSubmitUrl.replaceAll("%status%", String.valueOf(1)));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back counts as an answer, sent off the UI thread by the cancel button's listener; default
		// handling still closes the activity.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			new VoteCancelListener(this).onClick(null);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Counts each new calendar day of use once, then asks the server only when the day count
	 * reaches the start threshold and the network is available. Any request or parse error returns
	 * false.
	 */
	public static boolean shouldShowVote(Context context) {
		int totalDays = AppPreferences.getInstance().voteTotalDays;
		String today = CommonUtils.getCurrentDate("yyyyMMdd");
		String lastUseDay = AppPreferences.getInstance().lastUseDay;
		// An empty date string skips the counting; a new yyyyMMdd value adds one day and stores
		// that date as the last day of use.
		if (!today.equals("")) {
			if (!today.equals(lastUseDay)) {
				totalDays++;
				AppPreferences.getInstance().putInt("browser_vote_total_days", totalDays);
				AppPreferences.getInstance().putString("browser_lastuse_day", today);
			}
		}
		// For example, with a start value of "7" and a stored total of 6, the first launch on a
		// new day makes 7 and starts the server query.
		if (totalDays >= Integer.parseInt(AppPreferences.getInstance().voteStartDays)
				&& AppConfig.getInstance().isNetworkAvailable()) {
			try {
				String reply = new HttpUtils().fetchString(AppConfig.voteGetUrl);
				// A non-numeric reply (an error page, an empty body) hides the prompt like an error.
				int result = Integer.parseInt(reply);
				// A reply of 0 shows the prompt, 1 marks the vote as done, and any other number
				// hides the prompt.
				if (result == 0) {
					return true;
				} else if (result == 1) {
					AppPreferences.getInstance().putInt("browser_is_voted", 1);
				}
				return false;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Returns whether the vote is due by date: never once voted or when the interval is negative,
	 * otherwise when the release date plus the interval has been reached.
	 */
	public static boolean isVoteDue() {
		if (AppPreferences.getInstance().isVoted == 1) {
			return false;
		}
		if (Integer.parseInt(AppPreferences.getInstance().voteIntervalDays) < 0) {
			return false;
		}
		Date releaseDate = DateUtil.parse(AppConfig.releaseDate, DateUtil.defaultFormat);
		int interval = Integer.parseInt(AppPreferences.getInstance().voteIntervalDays);
		Date canVoteDate = DateUtil.addDays(releaseDate, interval);
		Date today = new Date();
		// Any compare result other than -1 counts as due.
		if (DateUtil.compare(today, canVoteDate) != -1)
			return true;
		else {
			return false;
		}
	}
}
