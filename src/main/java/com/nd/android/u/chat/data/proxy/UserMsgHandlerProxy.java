/*
 * Singleton handling the system message that a friend request was accepted. It loads the friend's
 * details if they are missing, adds the id to friend group 0, and broadcasts a friend-list
 * refresh.
 */
package com.nd.android.u.chat.data.proxy;

import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.cloud.data.GlobalVariable;

/**
 * 好友相关系统消息的处理
 */
public class UserMsgHandlerProxy {

	private static UserMsgHandlerProxy instance;

	public static synchronized UserMsgHandlerProxy getInstance() {
		if (instance == null) {
			instance = new UserMsgHandlerProxy();
		}
		return instance;
	}

	/**
	 * 对方通过了好友请求：取对方资料到本地，对方放进好友分组 0（服务器把他记在那里），通知好友页；返回是否提示该消息
	 */
	public boolean addFriend(long fid) {
		// An id of zero or below is treated as invalid: nothing is stored, and false tells the
		// caller not to show the message.
		if (fid <= 0) {
			return false;
		}
		ObtainDetailProxy.getInstance().loadUserInfoIfMissing(fid, null);
		GlobalVariable.getInstance().getFriendGroups().addFriend(0, fid, null);
		SendBroadcastMsg.getInstance().sendFriendRefreshBroadCast();
		return true;
	}
}
