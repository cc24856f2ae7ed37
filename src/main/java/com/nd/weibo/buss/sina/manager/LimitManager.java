/*
 * Holds one shared set of six quota counters built from a server rate-limit status. Per request
 * type, it answers whether a call may go out and records the call afterwards. The IP and user
 * counters gate and count every type; comment, tweet and friend types also use their own counters,
 * and friend uses both the hourly and the daily one. Until a non-null status is set, checks report
 * not exceeded and counts are ignored.
 */
package com.nd.weibo.buss.sina.manager;

import com.nd.weibo.buss.type.RateLimitStatus;

public class LimitManager {

	public static final int TYPE_HIT = 0;
	public static final int TYPE_TWEET = 1;
	public static final int TYPE_COMMENT = 2;
	public static final int TYPE_FRIEND = 3;
	
	private Limit mLimitIp;
	private Limit mLimitUser;
	private Limit mLimitComment;
	private Limit mLimitUpdate;
	private Limit mLimitFriendDay;
	private Limit mLimitFriendHour;
	private boolean mbIsInitialized = false;
	
	private static LimitManager instance;
	
	public static LimitManager getInstance() {
		if (instance == null) {
			instance = new LimitManager();
		}
		return instance;
	}
	
	public void setRateLimitStatus(RateLimitStatus rateLimitStatus) {
		if(rateLimitStatus == null){
			// A null status only clears the flag; the previous counters are kept but no longer
			// consulted.
			mbIsInitialized = false;
		}else{
			mbIsInitialized = true;
			mLimitIp = new Limit(rateLimitStatus.getIpHit());
			mLimitUser = new Limit(rateLimitStatus.getUserHit());
			mLimitComment = new Limit(rateLimitStatus.getComment());
			mLimitUpdate = new Limit(rateLimitStatus.getUpdate());
			mLimitFriendDay = new Limit(rateLimitStatus.getFriendDay());
			mLimitFriendHour = new Limit(rateLimitStatus.getFriendHour());
		}
	}

	public boolean isInitialized() {
		return mbIsInitialized;
	}

	public boolean isLimitExceeded(int type) {
		boolean result = false;
		if (!mbIsInitialized) {
			return result;
		}
		result = mLimitIp.isLimitExceeded() || mLimitUser.isLimitExceeded();
		if (result) {
			return true;
		}
		switch (type) {
		case TYPE_HIT:
			break;
		case TYPE_COMMENT:
			result = mLimitComment.isLimitExceeded();
			break;
		case TYPE_TWEET:
			result = mLimitUpdate.isLimitExceeded();
			break;
		case TYPE_FRIEND:
			result = mLimitFriendHour.isLimitExceeded()
					|| mLimitFriendDay.isLimitExceeded();
			break;
		default:
			// An unknown type is treated as exceeded, while add still counts it against the IP and
			// user quotas.
			result = true;
		}
		return result;
	}

	public void add(int type) {
		if(!mbIsInitialized) return ;
		mLimitIp.add();
		mLimitUser.add();
		switch (type) {
		case TYPE_HIT:
			break;
		case TYPE_COMMENT:
			mLimitComment.add();
			break;
		case TYPE_TWEET:
			mLimitUpdate.add();
			break;
		case TYPE_FRIEND:
			mLimitFriendDay.add();
			mLimitFriendHour.add();
			break;
		}
	}
	
}
