/*
 * JUnit rule whose after step drains the app's TaskDispatcher pool and the main looper in turns.
 * It waits until the pool is quiet, idles the main looper, and repeats while that idle led to more
 * finished tasks. It reads the dispatcher's executor field reflectively and keeps no state of its
 * own.
 */
package com.mx.garralia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mx.braretro.TaskDispatcher;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * After each test: waits until the app's background tasks have ended and runs what they posted
 * to the main thread, so that none of it lands in the next test of the JVM.
 */
public final class BackgroundTasks extends ExternalResource {
	@Override
	protected void after() {
		ThreadPoolExecutor executor = ReflectionHelpers.getField(TaskDispatcher.getInstance(), "executor");
		// what the main thread runs may hand on new tasks: each run is followed by another wait, until
		// one hands on nothing
		long endedBeforeRun = -1;
		// endedBeforeRun starts at -1, which no count equals, so at least one idle runs. For
		// example: quiet at 4 completed, idle posts a task; quiet at 5 differs, so idle again;
		// quiet at 5 once more ends the loop.
		while (waitUntilQuiet(executor) && executor.getCompletedTaskCount() != endedBeforeRun) {
			endedBeforeRun = executor.getCompletedTaskCount();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits (10 s at most) until no task runs, waits or ends for a whole pause; false if interrupted. */
	private static boolean waitUntilQuiet(ThreadPoolExecutor executor) {
		try {
			for (int i = 0; i < 200; i++) {
				long ended = executor.getCompletedTaskCount();
				Thread.sleep(50);
				// quiet for a whole pause: a task handed on to a worker as another ends counts as neither
				// active nor queued for a moment, but then runs or ends within the pause
				if (executor.getActiveCount() == 0 && executor.getQueue().isEmpty()
						&& executor.getCompletedTaskCount() == ended) {
					break;
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
		// Also reached when 200 rounds pass without quiet, so after() idles the looper anyway.
		return true;
	}
}
