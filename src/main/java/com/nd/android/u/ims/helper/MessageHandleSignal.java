/*
 * Each notify sets a flag that the next waitForNotify consumes, so one notify lets one wait
 * return.
 */
package com.nd.android.u.ims.helper;

/**
 * 线程等待与唤醒；先唤醒后等待时不再等待
 */
public class MessageHandleSignal {

	private boolean signalled = false;

	public synchronized void waitForNotify() throws InterruptedException {
		while (!signalled) {
			wait();
		}
		signalled = false;
	}

	public synchronized void notifyTheWait() {
		signalled = true;
		notifyAll();
	}
}
