/*
 * Lazily created, process-wide queue of outgoing byte arrays. setMessage appends an array and
 * signals the UserSignal; getMessage waits on that signal while the queue is empty and then polls.
 * The queue and signal are static but assigned in the constructor, which the double-checked
 * getInstance runs once.
 */
package com.nd.android.u.ims.service;

import com.nd.android.u.api.util.Log;
import com.nd.android.u.ims.helper.UserSignal;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SendMessagePool {
	private static final String TAG = "SendMessagePool";
	private static volatile SendMessagePool _instance = null;
	private static Queue<byte[]> aryltMessagePool = null;
	private static UserSignal signal = null;

	SendMessagePool() {
		aryltMessagePool = new ConcurrentLinkedQueue<byte[]>();
		signal= new UserSignal();
	}

	public static SendMessagePool getInstance() {
		if (_instance == null) {
			synchronized (SendMessagePool.class) {
				if (_instance == null) {
					_instance = new SendMessagePool();
				}
			}
		}
		return _instance;
	}

	public synchronized void setMessage(byte[] btaryInput) {

		// Null or empty arrays are dropped without signalling any waiter.
		if (btaryInput == null || btaryInput.length < 1) {
			Log.i(TAG, "SendMessagePool setMessage is null");
			return;
		}
		
		aryltMessagePool.add(btaryInput);
		signal.notifyTheWait();
	}

	public Object getMessage() {
		if (aryltMessagePool.isEmpty()) {
			try {
				// If the wait is interrupted, the exception is logged and the poll below runs
				// anyway.
				signal.waitForNotify();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.e(TAG, "SendMessagePool getMessage InterruptedException");
			}
		}
		// Returns null if the queue is still empty after the wait ends, for example after an
		// interruption.
		Object objMsg = aryltMessagePool.poll();
		
		return objMsg;
	}
	
	public void clearMessagePool() {
		aryltMessagePool.clear();
	}
	
	public int getSize() {
		return aryltMessagePool.size();
	}
	
	public UserSignal getSignal(){
		return signal;
	}
}
