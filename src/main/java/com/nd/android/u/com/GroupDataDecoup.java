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
	 * @param msgtype 消息类型
	 * @param uid  用户uid
	 * @param fid 语音id
	 * @param msgID 回执id
	 * @param filename 语音名称
	 * @param fileSize 语音大小
	 * @param file_info 语音信息
	 */
	void audioMsgReceiveProcess(int msgtype, long uid, long fid,
			long msgID, String filename, String fd, int fileSize,
			String file_uid, long file_info) ;
	/**
	 * 群直播系统消息
	 */
	void business_65348_process(String gID,int magic_head,long UserID,int offline_cmd,
			int ext, long msgID,long sendTime,String msgContent,String fromArg,boolean flag,  int dataType);
	
	/**
	 * Same parameters as business_65348_process without fromArg and dataType. DataDecoup declares
	 * both methods with identical signatures.
	 */
	void business_65344_process(String gID,int magic_head,long UserID,int offline_cmd,
			int ext, long msgID,long sendTime,String msgContent,boolean flag );
	
	//群系统消息
	void headlineMsgprocess(String gid, int type, long msdid, int level, int offline_cmd, long userUid,
			long sendtime, String sendMsg, boolean flag);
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
	void groupShareFileProcess(String gid, int msdid, long userUid, int magic_head, int offline_cmd,
			long level, String filename, long filesize, String netfileid, int filetype, boolean flag);
	//群不存在
	void D_CMD_65360(String magic_head, long manage_cmd, int ext, int num, int extLen, long userUid, String type);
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
