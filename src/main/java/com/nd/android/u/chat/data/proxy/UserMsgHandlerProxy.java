package com.nd.android.u.chat.data.proxy;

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
	 * 对方通过了好友请求：取对方资料到本地；返回是否提示该消息
	 */
	public boolean addFriend(long fid) {
		if (fid <= 0) {
			return false;
		}
		ObtainDetailProxy.getInstance().hasLocalUserInfo(fid, null);
		return true;
	}
}
