/*
 * Two process-wide sets of group keys: groups that are logged in, and groups whose messages are
 * being received. Every access takes the class lock, so the sets can be read and changed from
 * several threads. clearGroupKeys empties both sets in one locked step.
 */
package com.nd.android.u.chat.data;

import java.util.HashSet;
import java.util.Set;

/**
 * 已登录的群、已开始收取消息的群(按群key)
 */
public class GroupVariable {

	private static final Set<String> groupKeys = new HashSet<String>();
	private static final Set<String> receiveGroupKeys = new HashSet<String>();

	public static synchronized boolean contain(String groupKey) {
		return groupKeys.contains(groupKey);
	}

	public static synchronized void addGroupKey(String groupKey) {
		groupKeys.add(groupKey);
	}

	public static synchronized void removeGroupKey(String groupKey) {
		groupKeys.remove(groupKey);
	}

	public static synchronized boolean containReceive(String groupKey) {
		return receiveGroupKeys.contains(groupKey);
	}

	public static synchronized void addReceiveGroupKey(String groupKey) {
		receiveGroupKeys.add(groupKey);
	}

	public static synchronized void removeReceiveGroupKey(String groupKey) {
		receiveGroupKeys.remove(groupKey);
	}

	public static synchronized void clearGroupKeys() {
		groupKeys.clear();
		receiveGroupKeys.clear();
	}
}
