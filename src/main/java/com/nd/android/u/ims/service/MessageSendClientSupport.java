/*
 * Logs the client into the IMS server and restores that login after the connection drops.
 * loginSystem parses a login request held in a byte array and authenticates with
 * datadecoup.loginByUap. If that succeeds, LoginByIMS opens the socket, starts the receive thread
 * and the oap timer, and runs loginVerification. loginVerification is a two-step handshake: each
 * step writes a request, making up to three attempts, then blocks in
 * messageSendClientWaitForNotify and reads checkResult to see whether a reply arrived. The flags
 * checkResult, outTimeTimerWaitFlag and loginVerifiFlag are shared with the waiting and receiving
 * code, and every caller of loginVerification resets them in a finally block. imsRelogin
 * reconnects and resends the message that was pending, and startLoseLineRelogin wakes the
 * lose-line timer task.
 */
package com.nd.android.u.ims.service;

import com.nd.android.u.api.util.Log;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.ims.helper.DataNarrow;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class MessageSendClientSupport extends MessageSendClientBase {
	private static final String TAG = "MessageSendClientSupport";
	protected Timer loseLineTimer = new Timer();
	protected TimerTask loseLineTimerTask = null;

	/**
	 * Request layout: the status id is at byte 28 and the login type at byte 29. Bytes 30–31 hold
	 * a short giving the blowfish length, the blowfish string starts at 32, and the ticket follows
	 * it. For example, a length of 8 gives blowfish bytes 32–39 and a ticket read from offset 40.
	 */
	protected boolean loginSystem(int cmd, byte[] aryObjMsgByte) {

		boolean b=false;
		datadecoup.clearLoginStopFlag();

		int statusId = aryObjMsgByte[28];
		int logintype = aryObjMsgByte[29];

		int blowfishLen = DataNarrow.bytesToShort(aryObjMsgByte, 30);
		String strBlowfish = DataNarrow.bytesTostr(blowfishLen, aryObjMsgByte, 32);
		String strTicket = DataNarrow.bytes2Tostr(aryObjMsgByte, 32 + blowfishLen);

		// Resources are initialised with the requested status before any network call is made.
		initResource(statusId);

		try {

			if (datadecoup.loginByUap(cmd, strBlowfish, strTicket,logintype)) {
				// After a successful UAP login, login types 2 and 3 are rewritten to 6 inside the
				// caller's array, so the caller sees the changed value.
				if (logintype == 3||logintype == 2) {
					aryObjMsgByte[29] = 6;
				}
			} else {
				return b;
			}

		} catch (RuntimeException e) {
			Log.e(TAG, "requested runtime exceptions");
			e.printStackTrace();
			return b;
		}

		// The stop flag cleared at the start may be set again while UAP login runs; if it is, the
		// IMS step is skipped and false is returned.
		if (!datadecoup.getloginStopFlag()) {
			b = LoginByIMS(true);
		}
		return b;
	}

	protected boolean loginVerification(boolean sendborodcastflag)
			throws IOException {

		boolean blnloginflag=false;

		loginVerifiFlag = true;
		byte[] cmdbyte;
		// The exception timer is started before the first write, so it also covers the retries and
		// the wait.
		startexceptionTimer();

		cmdbyte = datadecoup.re_verify_checkcode();

		ByteBuffer bytebuf = ByteBuffer.wrap(cmdbyte);

		// A failed write is retried up to three times, and the IOException is rethrown only on the
		// third failure; the order processing runs only after a write succeeds.
		for (int i = 0; i < 3; i++) {
			try {
				socketChannel.write(bytebuf);
				datadecoup.sendOrderProcess();

				break;
			} catch (IOException e) {
				if (i == 2) {
					Log.e(TAG, "Send 117message error");
					throw e;
				}
				continue;
			}
		}

		Log.v(TAG, "Sending  117message successfully");

		Log.v(TAG, "wait for service's 117message");
		messageSendClientWaitForNotify();
		Log.v(TAG, "wait for service's 117message end");
		// If checkResult is still false after the wait, no reply arrived, so the timeout flag is
		// set and a broadcast is sent only when the caller asked for one.
		if (!checkResult) {
			Log.v(TAG, "wait for service's 117message Timeout");
			outTimeTimerWaitFlag = true;
			if (sendborodcastflag) {
				datadecoup.sendNotifyWaitOutTimeError();
			}
			return blnloginflag;
		}
		// The flag is cleared before the second step so that the first step's success cannot
		// satisfy the second wait.
		checkResult = false;
		bytebuf = ByteBuffer.wrap(datadecoup.re_verify_checkcode_cb());
		for (int i = 0; i < 3; i++) {
			try {
				socketChannel.write(bytebuf);
				break;
			} catch (IOException e) {
				if (i == 2) {
					Log.e(TAG, "Send 36864message error");
					throw e;
				}
				continue;
			}
		}

		Log.v(TAG, "Sending  36864message successfully");

		Log.v(TAG, "wait for service's 36864message");
		messageSendClientWaitForNotify();

		Log.v(TAG, "wait for service's 36864message end");
		if (!checkResult) {
			Log.v(TAG, "wait for service's 36864message Timeout");
			outTimeTimerWaitFlag = true;
			if (sendborodcastflag) {
				datadecoup.sendNotifyWaitOutTimeError();
			}
		}else {
			blnloginflag=true;
		}
		return blnloginflag;
	}

	/**
	 * Returns true while a lose-line relogin is in progress, or for any of four specific commands.
	 */
	protected boolean ignoreException(int cmd) {
		return loseLineFlag || cmd == 65025
				|| cmd == 65027
				|| cmd == 119
				|| cmd == 65281;
	}

	protected boolean imsRelogin(int cmd, ByteBuffer resendBytebuf) {
		boolean isconn = true;
		if (!IMSUtils.JudgeNetWorkStatus()) {
			failExcepOption(120);
		} else {

			if (IMSGlobalVariable.getInstance().isOnline()) {
				// The previous status is saved before the socket is closed.
				datadecoup.savePreStatus(-1, false);
				Log.v(TAG, "imsRelogin(" + cmd + ")");
				closeSocketChannel();

				try {
					// Pauses one second before reconnecting; if interrupted, it only logs the
					// interruption and reconnects anyway.
					Thread.sleep(1000);
					Log.v(TAG, "sleep 1000ms");
				} catch (InterruptedException e1) {
					Log.v(TAG, "InterruptedException");
				}

				boolean conn = reConnectedService(); // 重新连接
				if (conn) {
					Log.v(TAG, "imsRelogin success");
					startReceiveThread();
					try {

						boolean loginV = loginVerification(true);
						if (!loginV) {
							isconn = false;
						}else {
							// Commands 505 and 17 are not resent after reconnecting; every other
							// command rewrites the buffer it was given.
							if( cmd != 505
									&& cmd != 17	){ //重登陆IMS后重新发送
								try {
									socketChannel.write(resendBytebuf);
								} catch (IOException e) {
									e.printStackTrace();
									// Rethrown so that the outer catch broadcasts the write error
									// and returns false.
									throw e;
								}
							}
							isconn = true;
						}
					} catch (IOException e) {

						Log.v(TAG, "To write messages to the server failed");
						datadecoup.sendNotifyWrite2ServerError();
						isconn = false;
					}  finally {
						Log.v(TAG, "finally imsRelogin");
						outTimeTimerWaitFlag = true;
						checkResult = false;
						loginVerifiFlag = false;
					}
				} else {
					isconn = false;
				}

			} else {
				Log.e(TAG, "offline reccive cmd=" + cmd);
				isconn = false;
			}

		}

		return isconn;
	}

	/**
	 * Does nothing when the network is down. Otherwise it sets loseLineFlag, clears the wait flag
	 * and notifies on the task's own monitor, which is the lock that the timer task in NetWorkBase
	 * waits on.
	 */
	public void startLoseLineRelogin() {
		if (!IMSUtils.JudgeNetWorkStatus()) {
			return;
		}
		loseLineFlag = true;

		if (loseLineTimer != null && loseLineTimerTask != null) {

			synchronized (loseLineTimerTask) {
				Log.v(TAG, "loseLineTimer Status is Notify");
				loseLineTimerWaitFlag = false;
				loseLineTimerTask.notify();
			}
		} else {
			Log.e(TAG, "Failed to start loseLineTimer");
		}
	}
	

	protected boolean LoginByIMS(boolean sendborodcastflag) {
		boolean b =false;
		if (this.startSocketChannel(sendborodcastflag)) {
			startReceiveThread();
			this.startOapTimer();
			try {
				boolean loginV = this.loginVerification(sendborodcastflag);
				if (!loginV) {
					// Returning from inside the try still runs the finally block, so the flags are
					// reset on this path too.
					return b;
				}
				b = true;

			} catch (IOException e) {
				Log.v(TAG, "To write messages to the server failed");
				if (sendborodcastflag) {
					datadecoup.sendNotifyWrite2ServerError();
				}
			} finally {
				outTimeTimerWaitFlag = true;
				checkResult = false;
				loginVerifiFlag = false;
			}
			// timers start only after the verification flags are reset
			if (b) {
				// The heartbeat timers start only after a verified login.
				startTimer();
				startAlarmTimer();
			}
		}
		return b;
	}

}
