package com.nd.android.u.cloud;

import java.util.Map;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Between two tests, waits until the program's background threads (loaders, HTTP calls, the stand-ins' handlers)
 * have nothing left to run. Work a test leaves behind otherwise posts to the main looper while Robolectric sets up
 * the next test, when it has no application yet, and that test fails in its set-up. Threads that wait, sleep or
 * block in native I/O count as idle; a thread that stays busy is given up on after a few seconds.
 */
public class WaitForBackgroundWork extends RunListener {

	@Override
	public void testFinished(Description description) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			quiet = busy() ? 0 : quiet + 1;
			Thread.sleep(15);
		}
	}

	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = e.getValue();
			if (e.getKey() != Thread.currentThread() && e.getKey().getState() == Thread.State.RUNNABLE
					&& stack.length > 0 && !stack[0].isNativeMethod()) {
				return true;
			}
		}
		return false;
	}
}
