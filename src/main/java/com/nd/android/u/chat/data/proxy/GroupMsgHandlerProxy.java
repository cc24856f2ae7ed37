/*
 * Singleton that reacts to joining a group. It asks ObtainDetailProxy to load the group's details
 * when they are not stored locally, then sends a group login so that group messages start
 * arriving. Both calls use the normal group type.
 */
package com.nd.android.u.chat.data.proxy;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;

/**
 * 群相关系统消息的处理
 */
public class GroupMsgHandlerProxy {

	private static GroupMsgHandlerProxy instance;

	public static synchronized GroupMsgHandlerProxy getInstance() {
		if (instance == null) {
			instance = new GroupMsgHandlerProxy();
		}
		return instance;
	}

	/**
	 * 加入了群：取群资料到本地并登录该群以收取群消息
	 */
	public void addGroup(long gid) {
		ObtainDetailProxy.getInstance().loadGroupInfoIfMissing(gid, ChatGroup.getNormalGroupType(), null);
		ImsSendGroupCommand.getInstance().groupLogin(String.valueOf(gid), ChatGroup.getNormalGroupType());
	}
}
