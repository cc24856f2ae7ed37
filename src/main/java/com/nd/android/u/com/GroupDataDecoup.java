package com.nd.android.u.com;

import android.os.Bundle;

/**
 * 群业务封装数据
 */
public interface GroupDataDecoup {

	//群验证审批
	void groupApprovalMember(String gid, long userUid, int type, int role, int approval_type, String changeNotice);
	//接受消息
	void groupReceiveMsgHandler(Bundle data, int type);
	//推送群消息到通知中心
	void sendNotifyByGroupMsg();
	/**
	 * 接收语音消息
	 * @param fileType 消息类型
	 * @param fromUid  用户uid
	 * @param fromMultptid
	 * @param msgid 回执id
	 * @param fileOwner
	 * @param fkey
	 * @param time
	 * @param filename 语音名称
	 * @param filesize 语音大小
	 */
	void audioMsgReceiveProcess(int fileType, long fromUid, long fromMultptid,
			long msgid, String fileOwner, String fkey, int time,
			String filename, long filesize) ;
	/**
	 * 群直播系统消息
	 */
	void business_65348_process(String gid,int groupType,long msgid,int msg_type,
			int msgTime, long senderPtid,long multId,String fileOwner,String fkey,boolean issendnotify,  int cmd);
	
	/**
	 * DataDecoup declares both methods with identical signatures.
	 */
	void business_65344_process(String groupKey,int groupType,long msgid,int msg_type,
			int msg_time, long sender_ptid,long mult_id,String content,boolean issendnotify );
	
	//群系统消息
	void headlineMsgprocess(String gid, int groupType, long msgid, int msg_type, int msg_time, long sender_ptid,
			long mult_id, String content, boolean issendnotify);
	//群信息
	void groupLoginHandler(Bundle data, int type);
	//群添加成员
	void joinGroup(Bundle data, int type);
	//退出群
	void quitGroup(Bundle data, int type);
	//更新群简介
	void groupChangeInfo(String gid, int type, String changeNotice);
	//成员登录被刷新
	void groupMemberRefreshStatus(Bundle data);
	//登出
	void groupLogout(Bundle data, int type);
	//群添加成员
	void groupAddMember(String gid, long userUid, int type);
	//群更新成员 权限信息
	void groupUpdateMember(String gid, long userUid, long targetUid, int type, int role);
	//群主动将你移除
	void groupMsgQuit(String gid, long userUid, int removeuid);
	//群解散
	void groupDismissed(String gid, int noticeID);
	//删除该群
	void deleteGroupMemmber(int wseq) ;
	//群成员权限更新  
	void groupAuthUpdate(String gid, long userUid, int role);
	//文件分享
	void groupShareFileProcess(String gid, int groupType, long msgid, int msg_type, int msg_time,
			long sender_ptid, String filename, long filesize, String filekey, int uploadtime, boolean issendnotify);
	//群不存在
	void D_CMD_65360(String gid, long fid, int msgType, int approvalType, int approvalResult, long uid, String approvalStr);
	/**
	 * 通用离线消息数据 发送ack回执
	 * @param gid
	 * @param type
	 * @param frduid
	 * @param multptid
	 * @param ackid
	 */
	void sendgroupcmdn2cousidermsgAck(String gid,int type,long frduid,long multptid,long ackid);
	
	/**
	 * Same name and parameters as CallPlatformI.send_group_alive_check, so a class implementing
	 * both interfaces has a single method for both.
	 */
	void send_group_alive_check(String gid, int type);
	
	/**
	 * 删除离线消息回执
	 * @param lastid 消息id
	 */
	void sendOfflinemsgAck(long lastid);
		
	/**
	 * The acknowledgement parameters gid, type and msg_id match
	 * CallPlatformI.group_cmd_c2n_ack_sysmsg and group_cmd_c2n_ack_privsysmsg.
	 */
	void groupAckSysmsg(String gid, int type, long msg_id);
	void groupAckPrivsysmsg(String gid, int type, long msg_id);

	
}
