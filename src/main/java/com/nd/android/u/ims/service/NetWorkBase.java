/*
 * Creates the lose-line timer task and adds the two relogin entry points that use stored
 * credentials. The task runs 10 s after construction and then every 60 s. On each run it either
 * parks on its own monitor until startLoseLineRelogin notifies it, or increments loseLinecount and
 * asks datadecoup to relogin. Both relogin methods authenticate through UAP with command 502 and
 * then call LoginByIMS(false), which sends no broadcasts.
 */
package com.nd.android.u.ims.service;

import com.nd.android.u.api.util.Log;
import com.nd.android.u.helper.utils.IMSUtils;

import java.util.TimerTask;

public class NetWorkBase extends MessageSendClientSupport {
	private static final String TAG = "NetWorkBase";

	NetWorkBase() {
		loseLineTimerTask = new TimerTask() {

			boolean isLoseLineTimerwake = false;

			@Override
			public void run() {

				try {

					// Once more than 25 attempts have been counted, the task parks instead of
					// trying again.
					if (loseLinecount > 25) {
						loseLineTimerWaitFlag = true;
					}
					if (loseLineTimerWaitFlag
							|| !datadecoup.isReconetByLoseLine()) {
						synchronized (loseLineTimerTask) {
							try {
								Log.v(TAG, "loseLineTimer status is WAITING");
								// The condition is checked again inside the lock so the task does
								// not wait if it was woken between the first check and taking the
								// lock.
								if (loseLineTimerWaitFlag || !datadecoup.isReconetByLoseLine()) loseLineTimerTask.wait();
								isLoseLineTimerwake = true;
								Log.v(TAG, "loseLineTimer status is Start");
							} catch (InterruptedException e1) {
								Log.v(TAG, "heartTimer  WAITING exception");
							}
						}
					}

					// The run that was woken returns without attempting a relogin, so the first
					// attempt happens on the next 60 s tick.
					if (isLoseLineTimerwake) {
						isLoseLineTimerwake = false;
						return;
					}
					Log.e(TAG, "loseLineTimer.loseLinecount : " + loseLinecount);
					loseLinecount = loseLinecount + 1;

					if (datadecoup.isReconetByLoseLine() && loseLineFlag) {
						// The first 12 attempts run every tick; after that only every third tick
						// is used. For example, counts 13 and 14 return here and 15 (15 % 3 == 0)
						// attempts.
						if ((loseLinecount > 12) && (loseLinecount % 3) != 0) {
							return;
						}
						// The shared send thread is replaced if it has terminated, so the relogin
						// has a live sender.
						if (ReceiveMessageServiceBase.messageSendThread != null
								&& ReceiveMessageServiceBase.messageSendThread.getState() == Thread.State.TERMINATED) {
							Log.e(TAG, "Thread.State.TERMINATED");
							// a terminated thread cannot be restarted, so a new one is created
							ReceiveMessageServiceBase.messageSendThread = new Thread(ReceiveMessageServiceBase.messageSendClient);
							ReceiveMessageServiceBase.messageSendThread.start();
						}
						datadecoup.loseLineReLogin();
					} else {
						// Reconnecting is no longer wanted, so the counter is reset and the task
						// parks on its next run.
						loseLineTimerWaitFlag = true;
						loseLineFlag = false;
						loseLinecount = 0;
					}

				} catch (Exception e) {
					Log.e(TAG, "loseLineTimerTask is Exception");
					loseLineFlag = false;
					e.printStackTrace();
				}
			}

		};

		loseLineTimer.schedule(loseLineTimerTask, 10 * 1000, 60 * 1000);
	}

	/**
	 * Uses the lose-line login type and the supplied credentials, and marks the status as logining
	 * before authenticating.
	 */
	protected boolean reLoginByLoseLineTimer(String Blowfish, String Ticket) {
		int logintype = datadecoup.getLoseLinetype();

		datadecoup.clearLoginStopFlag();
		datadecoup.setStatusId(IMSUtils.STATUS_LOGINING, true);

		if (datadecoup.loginByUap(502, Blowfish, Ticket,
				logintype)) {
			return LoginByIMS(false);
		}
		return false;
	}

	/**
	 * Reuses the blowfish, ticket and login type stored in datadecoup after the resources are
	 * reset.
	 */
	protected boolean netAvailablereLogin() {
		Log.e(TAG, "Networks available is connectting");

		initResource();
		String Blowfish, Ticket;
		Blowfish = datadecoup.getBlowfish();
		Ticket = datadecoup.getTicket();

		int logintype = datadecoup.getlogintype();

		if (datadecoup.loginByUap(502, Blowfish, Ticket,
				logintype)) {
			return LoginByIMS(false);
		}

		return false;
	}

}
