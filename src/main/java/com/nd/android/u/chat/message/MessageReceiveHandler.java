/*
 * Takes incoming one-to-one, group, file, audio, headline and app JSON messages, drops duplicates
 * or unwanted ones, and passes the rest to the shared singletons. Those are the chat record DAOs
 * (storage), RecentContacts (conversation list), MessageQueue (pending messages), SendBroadcastMsg
 * (list-refresh broadcast) and NotificationMsg (user alert). msgHandler routes a message by its
 * group flag to A2AMsgHandler or groupMsgHandler, and these branch on numeric type codes. The file
 * and audio entry points build the ImsMessage themselves from a download URL. Each checks the DAO
 * for an existing record before storing or downloading, and only then queues and notifies.
 */
package com.nd.android.u.chat.message;

import com.nd.android.u.Configuration;
import com.nd.android.u.api.util.Log;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.audio.AudioDownloadManager;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.data.proxy.GroupMsgHandlerProxy;
import com.nd.android.u.chat.data.proxy.MessageHandlerProxy;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.data.proxy.UserMsgHandlerProxy;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.data.IMSGlobalVariable;

/**
 * 消息管理业务处理
 * ClassName:MessageReceiveHandler
 *
 */
public class MessageReceiveHandler {
	/**
	 * Used only for the error log written when a duplicate headline record is found.
	 */
	private static final String TAG = "MessageHandler";

	/**
	 * A flag of 0 goes to one-to-one handling and 1 goes to group handling. Any other value is
	 * ignored. Both calls request a notification, and their boolean results are discarded.
	 */
	public static void msgHandler(ImsMessage msg){
		if(msg.isGroupMsg == 0){
			A2AMsgHandler(msg,true);
		}else if(msg.isGroupMsg == 1){
			groupMsgHandler(msg,true);
		}
	}

	/**
	 * Convenience overload that always asks for a notification.
	 */
	public static boolean A2AMsgHandler(ImsMessage message)
	{
		return A2AMsgHandler(message,true);
	}

	/**
	 * Returns false only when filterA2AMessage rejects the message. Every message that passes
	 * returns true, even one whose type falls into default and is never queued, and with
	 * issendnotify set it still triggers notifyMsg.
	 */
	public static boolean A2AMsgHandler(ImsMessage message,boolean issendnotify)
	{
		long fid = message.getFriendId();
		if (!filterA2AMessage(message)) {
			return false;
		}
		switch (message.getType()) {
		// Types 0, 564 and 20480 share one path: recent contact keyed by friend id, then queue,
		// then broadcast. 20480 is also the type addAudioMsg assigns to audio messages.
		case 0:
		case 564:
		case 20480:
			//更新最近联系人
			RecentContacts.getInstance().updateRecentContactByUser(fid, message);
			MessageQueue.getInstance().addMessage(message);
			SendBroadcastMsg.getInstance().sendNotifyMsg();
			break;
		case 1:
			// For type 1 the message is recorded and queued only when addFriend(fid) returns true.
			// A false result drops it silently, yet the method still returns true.
			if(UserMsgHandlerProxy.getInstance().addFriend(fid))
			{
				RecentContacts.getInstance().updateRecentContactBySystemMsg(message);
				MessageQueue.getInstance().addMessage(message);
				SendBroadcastMsg.getInstance().sendNotifyMsg();
			}
			break;
		// Types 3, 4 and 65 update the recent contact as a system message and are queued, but no
		// broadcast is sent.
		case 3:
		case 4:
		case 65:
			RecentContacts.getInstance().updateRecentContactBySystemMsg(message);
			MessageQueue.getInstance().addMessage(message);
			break;
		// Type 100 is the only type filterA2AMessage lets through from a sender uid of 0. Its
		// recent-contact entry is built from the JSON content.
		case 100:
			RecentContacts.getInstance().updateRecentContactByJsonMsg(message);
			MessageQueue.getInstance().addMessage(message);
			SendBroadcastMsg.getInstance().sendNotifyMsg();
			break;
		default:
			break;
		}

		// The notification is sent after the switch, whichever branch ran.
		if(issendnotify){
			NotificationMsg.getInstance().notifyMsg();
		}
		return true;
	}

	/**
	 * Overload that always notifies and discards the result.
	 */
	public static void groupMsgHandler(ImsMessage msg){
		groupMsgHandler(msg,true);
	}

	/**
	 * Routes on getGroupMsgType. Returns false only when a helper rejects the message: a duplicate
	 * already in the queue, or a gid of 0 for type 10007. Unmatched types fall through and return
	 * true.
	 */
	public static boolean groupMsgHandler(ImsMessage msg,boolean issendnotify)
	{
		// Every group message gets a freshly generated id before routing.
		msg.setGenerateId(CommUtil.generate());
		//群消息处理
		if(msg!=null){
			// addGroupChatMsg always returns true, so this branch never returns false.
			if (msg.getGroupMsgType()==0){
				if(!addGroupChatMsg(msg))
					return false;
			}
			else if(msg.getGroupMsgType()==10001 ){
				if(!addGroupDismissMsg(msg))
					return false;
			}
			else if(msg.getGroupMsgType()==10002||msg.getGroupMsgType()==10003||msg.getGroupMsgType()==10004||msg.getGroupMsgType()==10005)
			{
				// Types 10002 to 10005 are stored, shown in recent contacts and broadcast, but
				// unlike the other branches they are not put in the MessageQueue.
				ChatRecord cr=MessageHelper.messageTOChatRecord(msg);
				ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
				RecentContacts.getInstance().updateRecentContactBySystemMsg(msg);
				SendBroadcastMsg.getInstance().sendNotifyMsg();//通知群列表等发送更新
			}else if(msg.getGroupMsgType()==10007){//申请入群消息
				if(!addGroupApproveMsg(msg))return false;
			}
			else if(msg.getGroupMsgType()==10008){//审核结果
				if(!addGroupapprovedMsg(msg))return false;
			}
			else if(msg.getGroupMsgType()==10006||msg.getGroupMsgType()==10009){
				// Types 10006 and 10009 are queued, stored and put in recent contacts, but no
				// broadcast is sent.
				MessageQueue.getInstance().addMessage(msg);
				ChatRecord cr=MessageHelper.messageTOChatRecord(msg);
				ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
				RecentContacts.getInstance().updateRecentContactBySystemMsg(msg);
			}
		}
		if(issendnotify){
			NotificationMsg.getInstance().notifyMsg();
		}
		return true;
	}

	//解散群
	private static boolean addGroupDismissMsg(ImsMessage msg) {
		// Duplicate check against the queue: a dismissal already queued returns false, so it
		// produces no second record or broadcast.
		if(MessageQueue.getInstance().contains(msg))return false;
		else
		{
			// The message data is replaced by localized text formatted with the group name (looked
			// up by gid) and the gid. This must happen before messageTOChatRecord so the stored
			// record carries the text.
			msg.setData(String.format(IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.group_dissolved), ObtainDetailProxy.getInstance().getGroupNameByGid(msg.getGid()), msg.getGid()));
			MessageQueue.getInstance().addMessage(msg);//加入队列，显示提示语
			ChatRecord cr=MessageHelper.messageTOChatRecord(msg);
			ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
			RecentContacts.getInstance().updateRecentContactBySystemMsg(msg);
			SendBroadcastMsg.getInstance().sendNotifyMsg();//广播发送更新群列表

			return true;
		}
	}

	//同意，拒绝入群.
	private static boolean addGroupapprovedMsg(ImsMessage msg) {
		// Same queue-based duplicate check as the dismissal helper.
		if(MessageQueue.getInstance().contains(msg))return false;
		else{
			// Approval type 1 uses the friend-first strings: user name and id, then group name and
			// gid. Any other type uses the group-first strings. An approval result of 1 picks the
			// agree text; any other value picks the reject text.
			if(msg.getApprovalType()==1){
				if(msg.getApprovalResult()==1)
					msg.setData(String.format(IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.your_friend_agree_joined_group),ObtainDetailProxy.getInstance().getUserName(msg.getFriendId()),msg.getFriendId(),
							ObtainDetailProxy.getInstance().getGroupNameByGid(msg.getGid()),msg.getGid()));
				else
					msg.setData(String.format(IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.your_friend_reject_joined_group),ObtainDetailProxy.getInstance().getUserName(msg.getFriendId()),msg.getFriendId(),
							ObtainDetailProxy.getInstance().getGroupNameByGid(msg.getGid()),msg.getGid()));
			}else
			{

				// Only this combination, approval type other than 1 with result 1, calls addGroup
				// to add the group locally.
				if(msg.getApprovalResult()==1){
					msg.setData(String.format(IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.manager_agree_you_joined_group),ObtainDetailProxy.getInstance().getGroupNameByGid(msg.getGid()),msg.getGid(),
							ObtainDetailProxy.getInstance().getUserName(msg.getFriendId()),msg.getFriendId()));
					GroupMsgHandlerProxy.getInstance().addGroup(msg.getGid());//加入群组
				}
				else
					msg.setData(String.format(IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.manager_reject_you_joined_group),ObtainDetailProxy.getInstance().getGroupNameByGid(msg.getGid()),msg.getGid(),
							ObtainDetailProxy.getInstance().getUserName(msg.getFriendId()),msg.getFriendId()));

			}
			// The message is queued only after its text is set, then stored and added to recent
			// contacts. No broadcast is sent here.
			MessageQueue.getInstance().addMessage(msg);

			ChatRecord cr=MessageHelper.messageTOChatRecord(msg);
			ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
			RecentContacts.getInstance().updateRecentContactBySystemMsg(msg);
			return true;
		}
	}

	//申请入群相关通知
	private static boolean addGroupApproveMsg(ImsMessage msg) {
		// Rejects the message when gid is 0 or an equal message is already queued. Either way
		// groupMsgHandler returns false without notifying.
		if(msg.getGid()==0||MessageQueue.getInstance().contains(msg))return false;
		else{
			// Here the message is queued before its data is formatted, the reverse of the order in
			// the other group helpers.
			MessageQueue.getInstance().addMessage(msg);//加入队列
			if(msg.getApprovalType()==1)
				msg.setData(String.format(IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.your_friend_ask_u_to_join_group),ObtainDetailProxy.getInstance().getUserName(msg.getFriendId()),msg.getFriendId(),
						ObtainDetailProxy.getInstance().getGroupNameByGid(msg.getGid()),msg.getGid()));
			else
				msg.setData(String.format(IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.your_friend_request_to_join_group),ObtainDetailProxy.getInstance().getUserName(msg.getFriendId()),msg.getFriendId(),
						ObtainDetailProxy.getInstance().getGroupNameByGid(msg.getGid()),msg.getGid()));
			// The record is built after setData, so the stored record holds the formatted request
			// text.
			ChatRecord cr=MessageHelper.messageTOChatRecord(msg);
			ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
			RecentContacts.getInstance().updateRecentContactBySystemMsg(msg);

			return true;
		}
	}

	//处理离线,或者在线消息 (讨论组,部门，普通组)消息
	public static boolean addGroupChatMsg(ImsMessage message) {
		// The group type is compared with three ChatGroup type getters in turn. A type matching
		// none is neither queued nor added to recent contacts, yet the broadcast below still fires
		// and true is returned.
		if(message.getGroupType()== ChatGroup.getNormalGroupType())
		{
			MessageQueue.getInstance().addMessage(message);//普通消息加入消息列表
			RecentContacts.getInstance().updateRecentContactByGroup(message.getGid(), message);//更新最近联系人
		}	
		else if(message.getGroupType()== ChatGroup.getDiscussionGroupType())
		{
			MessageQueue.getInstance().addMessage(message);//讨论组消息加入消息列表
			RecentContacts.getInstance().updateRecentContactByDiscussion(message.getGid(), message);//更新最近联系人
		}
		else if (message.getGroupType()== ChatGroup.getDepartGroupType()) {
			MessageQueue.getInstance().addMessage(message);//部门组消息加入消息列表
			RecentContacts.getInstance().updateRecentContactByDeptid(message.getGid(), message);
		}

		// Sent for every call, whichever branch matched.
		SendBroadcastMsg.getInstance().sendNotifyMsg();//广播发送更新最近联系人列表

		return true;
	}

	/**
	 * 接收未下载不显示，自动下载显示的语音消息
	 * @param fid 聊天对方
	 * @param msgid  消息id
	 * @param fileOwner 文件拥有者
	 * @param fkey 文件key
	 * @param time 时间
	 */
	public static boolean  addAudioMsg(long fid,long msgid,String fileOwner,String fkey,int time) {
		// Download URL: share-file base, then "ofs/down.php?uid=", the owner, "&k=" and the key.
		// For example, owner "42" and key "abc" give base + "ofs/down.php?uid=42&k=abc". The same
		// URL also serves as the duplicate key.
		String audioUrl = Configuration.SHARE_FILE_SERVICE_URL+"ofs"+"/down.php?uid="+fileOwner+"&k="+fkey;
		// A record matching time, msgid, fid and URL makes the method return false before anything
		// is downloaded.
		if (ChatDaoFactory.getInstance().getChatRecordDao().isExists(time,msgid,fid, audioUrl)) {
			return false;
		}
		else {
			ImsMessage message=new ImsMessage();
			message.setToUid(ChatConfiguration.mUid);
			message.setFromUid(fid);
			message.setType(20480);
			message.setTime(time);
			message.setMsgid(msgid);
			message.setAudioUrl(audioUrl);
			message.setData(audioUrl);
			// The download manager saves the record itself. On failure the method returns false
			// with no notification. On success it always notifies and broadcasts.
			if (!AudioDownloadManager.getInstance().doDownloadAudioAndSaveDB(message)) {
				return false;
			}
			NotificationMsg.getInstance().notifyMsg();
			SendBroadcastMsg.getInstance().sendNotifyMsg();
		}
		return true;
	}
	
	/**
	 * 接收文件消息
	 * @param fid 聊天对方
	 * @param multptId 多点id
	 * @param msgid  消息id
	 * @param fileOwner 文件拥有者
	 * @param fkey 文件key
	 * @param time 时间
	 * @param f_name 文件名称
	 * @param f_size 文件大小
	 */
	public static boolean  addFileMsg(long fid,long multptId,long msgid,String fileOwner,String fkey,int time,String f_name,long f_size) {
		// URL built the same way as for audio. The message is stored here directly, with no
		// download step.
		String fileUrl = Configuration.SHARE_FILE_SERVICE_URL+"ofs"+"/down.php?uid="+fileOwner+"&k="+fkey;
		if (ChatDaoFactory.getInstance().getChatRecordDao().isExists(time, msgid, fid, fileUrl)) {
			return false;
		}
		else {
			ImsMessage message=new ImsMessage();
			message.setToUid(ChatConfiguration.mUid);
			message.setFromUid(fid);
			// File messages use type 20481. f_name is set as both the audio file name and the file
			// name.
			message.setType(20481);
			message.setTime(time);
			message.setMsgid(msgid);
			message.setMulptid(multptId);
			message.setData(fileUrl);
			message.setAudioFileName(f_name);
			message.setFileName(f_name);
			message.setFileSize(f_size);
			ChatRecord cr=MessageHelper.messageTOChatRecord(message);
			long ret=ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
			// An insert result of -1 is treated as failure, so the message is neither queued nor
			// announced.
			if (ret == -1){
				return false;
			}
			// The recent contact is keyed by the sender uid just set from fid.
			RecentContacts.getInstance().updateRecentContactByUser(message.getFromUid(), message);
			MessageQueue.getInstance().addMessage(message);
			
			NotificationMsg.getInstance().notifyMsg();
			SendBroadcastMsg.getInstance().sendNotifyMsg();
		}
		return true;
	}


	/**
	 * 接收离线语音消息文件
	 * @param fid 聊天对方
	 * @param msgid  消息id
	 * @param fileOwner 文件拥有者
	 * @param fkey 文件key
	 * @param time 时间
	 * @param issendnotify 是否通知提醒
	 */
	public static boolean addOfflineAudioMsg(long fid,long msgid,String fileOwner,String fkey,int time,boolean issendnotify) {
		// Same flow as addAudioMsg, except the notification depends on issendnotify and no
		// broadcast is sent.
		String audioUrl = Configuration.SHARE_FILE_SERVICE_URL+"ofs"+"/down.php?uid="+fileOwner+"&k="+fkey;
		if (ChatDaoFactory.getInstance().getChatRecordDao().isExists(time,msgid,fid, audioUrl)) {
			return false;
		}
		else {
			ImsMessage message=new ImsMessage();
			message.setToUid(ChatConfiguration.mUid);
			message.setFromUid(fid);
			message.setType(20480);
			message.setTime(time);
			message.setMsgid(msgid);
			message.setAudioUrl(audioUrl);
			message.setData(audioUrl);
			if (!AudioDownloadManager.getInstance().doDownloadAudioAndSaveDB(message)) {
				return false;
			}
			if(issendnotify){
				NotificationMsg.getInstance().notifyMsg();
			}
		}
		return true;
	}

	/**
	 * 接收群语音消息
	 * @param gidStr 群组id
	 * @param groupType 群组类型
	 * @param msgid  消息id
	 * @param type 消息类型
	 * @param msgTime 发送时间
	 * @param fid 发送者
	 * @param fileOwner 文件拥有者
	 * @param fkey 文件key
	 * @param issendnotify 是否通知提醒
	 */
	public static boolean addGroupAudioMsg(String gidStr ,int groupType,long msgid,int type,int msgTime, long fid,String fileOwner,String fkey,boolean issendnotify) {
		String audioUrl = Configuration.SHARE_FILE_SERVICE_URL+"ofs"+"/down.php?uid="+fileOwner+"&k="+fkey;
		// Duplicates are checked against the group record DAO, not the one-to-one DAO.
		if (ChatDaoFactory.getInstance().getChatGroupRecordDao().isExists(msgTime,msgid,fid, audioUrl)) {
			return false;
		}
		else {
			ImsMessage message=new ImsMessage();
			message.setGroupKey(gidStr);
			message.setGroupType(groupType);
			message.setTime(msgTime);
			// The caller's type becomes the group message type. isGroupMsg 1 marks the message as
			// a group message for later readers.
			message.setGroupMsgType(type);
			message.setIsGroupMsg(1);

			message.setToUid(ChatConfiguration.mUid);
			message.setFromUid(fid);
			message.setType(20480);
			message.setMsgid(msgid);
			message.setAudioUrl(audioUrl);
			message.setData(audioUrl);
			// The group download saves the record. Then addGroupChatMsg queues the message,
			// updates recent contacts and broadcasts. Because that call always returns true,
			// issendnotify alone decides the notification.
			if (!AudioDownloadManager.getInstance().doDownloadGroupAudioAndSaveDB(message)) {
				return false;
			}
			if(addGroupChatMsg(message)){
				if(issendnotify)
					NotificationMsg.getInstance().notifyMsg();
			}
		}
		return true;
	}

	/**
	 * 接收离线群文件
	 * @param msgid  消息id
	 * @param msg_type 消息类型
	 * @param msg_time 消息时间
	 * @param sender_ptid  发送者Uid
	 * @param filename 文件名称
	 * @param filesize 文件大小
	 * @param filekey  文件key用来组装出下载地址
	 * @param uploadtime  文件上传时间
	 * @param issendnotify  是否提示
	 */
	public static boolean addGroupShareFileMsg(String gid,int groupType,long msgid,int msg_type,int msg_time, long sender_ptid,String filename,
											   long filesize,String filekey,int uploadtime,boolean issendnotify) {
		// Unlike the other builders, the URL uses sender_ptid as its uid, and the duplicate check
		// also uses sender_ptid.
		String fileUrl = Configuration.SHARE_FILE_SERVICE_URL+"ofs"+"/down.php?uid="+sender_ptid+"&k="+filekey;
		if (ChatDaoFactory.getInstance().getChatGroupRecordDao().isExists(msg_time,msgid,sender_ptid, fileUrl)) {
			return false;
		}
		else {
			ImsMessage message=new ImsMessage();
			message.setGroupKey(gid);
			message.setGroupType(groupType);
			message.setTime(msg_time);
			// Group message type and message type are both set to 20481, the file type.
			message.setGroupMsgType(20481);
			message.setIsGroupMsg(1);

			message.setToUid(ChatConfiguration.mUid);
			message.setFromUid(sender_ptid);
			message.setType(20481);//文件消息类型
			message.setMsgid(msgid);
			message.setData(fileUrl);
			message.setFileName(filename);
			message.setFileSize(filesize);
			ChatGroupRecord cg=MessageHelper.messageTOChatGroupRecord(message);
			// Storage happens before queueing. A -1 result aborts with false before any queue or
			// broadcast work.
			if (ChatDaoFactory.getInstance().getChatGroupRecordDao().insertChatGroupRecord(cg) ==-1){
				return false;
			}
			if(addGroupChatMsg(message)){
				if(issendnotify){
					NotificationMsg.getInstance().notifyMsg();
				}
			}
		}
		return true;
	}

	/**
	 * 接收离线群头条消息
	 * @param gid 群id
	 * @param group_type 群类型
	 * @param msgid  消息id
	 * @param msg_type 消息类型
	 * @param msg_time 消息时间
	 * @param ptid 发送者Uid
	 * @param content 内容
	 * @param issendnotify  是否提示
	 */
	public static boolean addHeadLineMsg(String gid,int group_type,long msgid,int msg_type,int msg_time, long ptid,long muid,String content,boolean issendnotify) {
		// The duplicate key uses the content text where the file methods use a URL. A match is
		// logged and rejected.
		if (ChatDaoFactory.getInstance().getChatGroupRecordDao().isExists(msg_time, msgid,ptid,content))
		{
			Log.e(TAG, "Receive duplicate group messages");
			return false;
		}
		else {
			// The record is built by hand: type 0, unread (ifRead 0) and a generated sequence
			// number.
			ChatGroupRecord cg = new ChatGroupRecord();
			cg.setGid(gid);
			cg.setType(0);
			cg.setGroupType(group_type);
			cg.setIfRead(0);
			cg.setUid(ChatConfiguration.mUid);
			cg.setMsgseq(CommUtil.generate());

			cg.setUidFrom(ptid);
			cg.setMessage(content);
			cg.setMsgid(msgid);
			cg.setCreatedAt(msg_time);
			if (ChatDaoFactory.getInstance().getChatGroupRecordDao().insertChatGroupRecord(cg) ==-1){
				return false;
			}
			// A separate ImsMessage is built for recent contacts and the queue, and only after
			// storage succeeded.
			ImsMessage message=MessageHelper.getHeadlineMessage(gid,group_type,msgid,ptid,msg_time,content);
			RecentContacts.getInstance().updateRecentContactByHeadLineMsg(message);
			MessageQueue.getInstance().addMessage(message);
			if(issendnotify){
				NotificationMsg.getInstance().notifyMsg();
			}
			SendBroadcastMsg.getInstance().sendNotifyMsg();
			return true;
		}
	}

	/**
	 * Only app messages that MessageHandlerProxy marks as promptable for their appid and code are
	 * recorded. The broadcast always follows, while the notification depends on the flag.
	 */
	public static boolean JSONMsgHandler(ImsMessage message,boolean issendnotify){
		if (!MessageHandlerProxy.getInstance().isPromptAppMessage(message.getAppid(), message.getCode())) {
			return false;
		}
		RecentContacts.getInstance().updateRecentContactByJsonMsg(message);
		MessageQueue.getInstance().addMessage(message);
		if(issendnotify){
			NotificationMsg.getInstance().notifyMsg();
		}
		SendBroadcastMsg.getInstance().sendNotifyMsg();
		return true;
	}

	/**
	 * 过滤无效消息
	 * @param msg
	 * @return
	 */
	public static boolean filterA2AMessage(ImsMessage msg) {
		// A nonzero sender loads the friend's user info if it is missing locally and always
		// passes. A sender of 0 passes only for type 100.
		if (msg.getFromUid() != 0) {
			//检查本地用户信息
			ObtainDetailProxy.getInstance().loadUserInfoIfMissing(msg.getFriendId(), msg);
		} else {
			//无发送者的消息只处理类型100
			if (msg.getType() != 100) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 客户端自己构造的消息的特殊处理
	 * @param message
	 */
	public static void clientMsgHandler(ImsMessage message) {
		// A null message is ignored. Otherwise the message skips filtering and is added to recent
		// contacts and the queue, with no broadcast or notification.
		if (message != null) {
			long fid = message.getFriendId();
			RecentContacts.getInstance().updateRecentContactByUser(fid, message);
			MessageQueue.getInstance().addMessage(message);
		}
	}
}
