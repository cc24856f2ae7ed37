/*
 * Tracks one API rate-limit quota locally. The constructor seeds a used-call count from the
 * server's limit and remaining values, and callers bump it with add and test it with
 * isLimitExceeded. A Handler timer zeroes the count when the server window ends, then again every
 * cycle: hourly, or daily for a daily quota.
 */
package com.nd.weibo.buss.sina.manager;

import android.os.Handler;
import android.os.Message;

import com.nd.weibo.buss.type.ApiRateLimit;

public class Limit {

	private static final long HOUR = 3600 * 1000l;
	private static final String TYPE_DAY = "DAYS";
	private ApiRateLimit mApiRateLimit;
	private int mCount = 0;
	private int mLimit;
	private String mExceedTime;
	private long mRemainMillis = 0;
	private long mCycle = 0;
	
	public Limit(ApiRateLimit apiRateLimit) {
		mApiRateLimit = apiRateLimit;
		mLimit = mApiRateLimit.getLimit();
		// Used calls are the limit minus what remains, e.g. limit 150 and remain 140 start the
		// count at 10.
		mCount = mLimit - mApiRateLimit.getRemain();
		mExceedTime = mApiRateLimit.getExceedTime();
		computeResetTimes();
		startTimer(mRemainMillis);
	}

	public boolean isLimitExceeded() {
		boolean result = false;
		result = mCount >= mLimit;
		if(!result) return false;
		return true;
	}

	public void add() {
		mCount++;
	}
	
	private void startTimer(long time){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mCount = 0;
				handler.sendEmptyMessage(0);
			}
		}, time);

	}

	/**
	 * 时间转为毫秒数
	 */
	private void computeResetTimes(){
		mRemainMillis = mApiRateLimit.getRemainSecond() * 1000L;
		mCycle = HOUR;
		if(mApiRateLimit.getLimitTimeUnit().equals(TYPE_DAY)){
			try {
				// Takes the hour from the second space-separated token of the exceed time, e.g. 15
				// from "15:30:00", and pushes the first reset 24 - 15 = 9 hours later; a parse
				// failure keeps the hourly values.
				int hour = Integer.parseInt(mExceedTime.split(" ")[1].split(":")[0]);
				mRemainMillis = (mRemainMillis + (24 - hour) * HOUR);
				mCycle = HOUR * 24;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Field initializers run before the constructor body, so this exists when the first timer
	 * fires; each message schedules the next reset one cycle later.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			startTimer(mCycle);
		}
	};

}
