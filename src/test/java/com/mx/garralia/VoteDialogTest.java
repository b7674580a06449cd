/*
 * Tests the vote prompt against a StubServer proxy, where UpdateStandIn answers the vote host. The
 * tests cover whether the prompt opens after the stored day count and what its later and vote
 * buttons store and send. They also check that back sends the answer without waiting for the
 * reply, and that an empty reply suppresses the prompt. Each test gets a fresh server, which is
 * stopped afterwards. The votes handler is kept so that tests can ask which device ids have voted.
 */
package com.mx.garralia;

import static com.mx.garralia.MxBrowserActivityTest.launch;
import static com.mx.garralia.MxBrowserActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.preference.PreferenceManager;

import com.mx.garralia.appendix.R;
import com.mx.garralia.preferences.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StubServer;
import standin.UpdateStandIn;

/** The vote prompt: asked of the vote server after the days of use, answered or postponed. */
@RunWith(RobolectricTestRunner.class)
public class VoteDialogTest {
	@Rule
	public final BackgroundTasks backgroundTasks = new BackgroundTasks();

	private StubServer server;
	private UpdateStandIn votes;

	@Before
	public void startServer() throws Exception {
		// Started before each test, so every request the app makes goes through this server.
		server = StubServer.start().useAsProxy();
		votes = new UpdateStandIn().registerOn(server);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void thePromptOpensWhenTheServerSaysThisDeviceHasNotVoted() throws Exception {
		// Seven days of use are stored before launch, which makes the start-up check go on to ask
		// the vote server.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("browser_vote_total_days", 7).commit();
		MxBrowserActivity a = launch();
		// Advances the main looper's clock by three seconds, so delayed start-up work runs.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		Intent prompt = null;
		// The prompt can start only after work off the main thread finishes. The loop polls up to
		// 100 times at 50 ms, about five seconds, before the assertion.
		for (int i = 0; i < 100 && prompt == null; i++) {
			Thread.sleep(50);
			prompt = shadowOf(a).getNextStartedActivity();
		}
		assertEquals(VoteDialogActivity.class.getName(), prompt.getComponent().getClassName());
	}

	@Test
	public void laterPostponesAndVoteSendsTheAnswer() throws Exception {
		((MxBrowser) RuntimeEnvironment.getApplication()).init();
		VoteDialogActivity dialog = Robolectric.buildActivity(VoteDialogActivity.class).setup().get();
		dialog.findViewById(R.id.btn_later_to_vote).performClick();
		// The first postponement stores the later count as the string 1 and closes the dialog.
		assertEquals("1", AppPreferences.getInstance().getString("browser_vote_later_counts", null));
		assertTrue(dialog.isFinishing());

		dialog = Robolectric.buildActivity(VoteDialogActivity.class).setup().get();
		dialog.findViewById(R.id.btn_to_vote).performClick();
		// The answer is sent in the background, so the loop polls for about five seconds before
		// asserting.
		for (int i = 0; i < 100 && !votes.hasVoted(AppConfig.deviceId); i++) {
			Thread.sleep(50);
		}
		assertTrue(votes.hasVoted(AppConfig.deviceId));
		assertEquals(1, AppPreferences.getInstance().isVoted);
	}

	@Test
	public void backSendsTheAnswerWithoutHoldingTheScreen() throws Exception {
		final CountDownLatch slow = new CountDownLatch(1);
		// Replaces the vote handler with one that holds each reply until the latch opens or three
		// seconds pass. It then answers as the votes handler would.
		server.register("mm.browser-cn.example", "/browser/vote.php", request -> {
			try {
				slow.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new java.io.IOException(e);
			}
			return votes.handle(request);
		});
		((MxBrowser) RuntimeEnvironment.getApplication()).init();
		VoteDialogActivity dialog = Robolectric.buildActivity(VoteDialogActivity.class).setup().get();
		// Back must return while the request is still held, which the next assertion checks.
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(votes.hasVoted(AppConfig.deviceId));
		// Releasing the latch lets the held reply finish, after which the vote is recorded.
		slow.countDown();
		waitFor(() -> votes.hasVoted(AppConfig.deviceId));
	}

	@Test
	public void anEmptyReplyHidesThePrompt() {
		// An empty body from the vote host makes shouldShowVote false, even after seven days of
		// use.
		server.register("mm.browser-cn.example", "/browser/vote.php", request -> StubServer.Response.text(""));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("browser_vote_total_days", 7).commit();
		assertFalse(VoteDialogActivity.shouldShowVote(launch()));
	}
}
