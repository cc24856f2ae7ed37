package com.nd.android.u.com;

import android.os.Bundle;

/**
 * 业务接受数据并进行解耦
 * 业务只需要将cmd转换并填充到传输对象body中
 * 
 *
 */
public interface DataDecoup {
	
    //-------------------------------用户ims数据解耦方法



	/**
	 * 状态修改
	 * @param status 修改成什么状态
	 */
	void changeStatusNotify(int status);

	
	/**
	 * 获得Blowfish
	 * @return
	 */
	String getBlowfish();
	
	/**
	 * 获得ticket
	 * @return
	 */
	String getTicket();
	
	/**
	 * 删除离线消息回执
	 * @param lastid 消息id
	 */
	void sendOfflinemsgAck(long lastid);
	
	/**
	 * 通知其他端登录另一端会自动下线
	 */
	void checkmsglogout();
	
	/**
	 * 登录失败处理消息列表
	 */
	void loginFailDealMsglist();
	
	boolean checkmsgsuccess();
	
	/**
	 * 登录成功
	 * @param my_multpt_id
	 */
	void loginSucess(String my_multpt_id);
	
	
	/**
	 * 再次心跳检测失败
	 */
	void loseLineReLogin();
	
	
	
	
	int getLoseLinetype();
	
	/**
	 * 开启心跳检测
	 */
	void startKeepAlives();
	/**
	 * 停止心跳检测
	 */
	void stopKeepAlives();
	
	/**
	 * screenOn checkConnect
	 */
	void screenonCheckConnet();
	
	/**
	 * 获取Oap信息
	 * @return
	 */
	boolean getOapImformation(int opentype);
	
	/**
	 * 个人信息
	 */
	public void sendOrderProcess();
	
	
	/**
	 * login UAP
	 */
	 boolean loginByUap(int type ,String username,String password,int loginType);
	 
	 /**
	  * 签名改变
	  * @param uid
	  * @param signtxt
	  */
	 void business_30010_process(long uid, String signtxt);
	/**
	 * 头像改变
	 * @param uid
	 * @param sysavatar
	 */
	void business_30011_process(long uid, int sysavatar);
	/**
	 * @param w_status
	 * @param w_protocol
	 */
	void business_32_process(int w_status, boolean w_protocol);
	
	void business_117_process(boolean flag);
	
	/**
	 * 处理群组提示
	 */
	void business_31_process(String data, long uinfrom, int time, int type, long ackid, long mulptid);
	
	void business_36864_process(String data);
	
	/**
	 * 组合数据cmd 发送信息
	 */
	byte[] re_verify_checkcode();
	
	/**
	 * 70-71登录  定时
	 * @return
	 */
	byte[] re_verify_checkcode_cb();

	
	void business_119_process(Bundle bundle, int time, int statuscode,
			String data, long msg_id, long uidfrom);
	
	/**
	 * Returns packed command bytes, like the other byte[] methods in this interface.
	 */
	byte[] lbs_cb();
	
	/**
	 * 心跳定时
	 * @return
	 */
	byte[] heartbeat_cb();
	
	byte[] logoff_cb();
	
	/**
	 * 发送多端消息
	 * @param data
	 * @param uinfrom
	 * @param time
	 * @param type
	 */
	void business_36868_process(String data, long uinfrom, int time, int type);
	
	
	/**
	 * 直播消息处理 
	 * @param gid
	 * @param groupType
	 * @param msgid
	 * @param msg_type
	 * @param msg_time
	 * @param sender_ptid
	 * @param mult_id
	 * @param fileOwner
	 * @param fkey
	 * @param issendnotify
	 * @param cmd
	*/
	public void business_65348_process(String gid,int groupType,long msgid,int msg_type,
			int msg_time, long sender_ptid,long mult_id,String fileOwner,String fkey,boolean issendnotify,  int cmd);
	
	/**
	 * The signature matches GroupDataDecoup's, so a call can be forwarded unchanged.
	 */
	public void business_65344_process(String gid,int groupType,long msgid,int msg_type,
			int msg_time, long sender_ptid,long mult_id,String content,boolean issendnotify );
	
	/**
	 * 推送消息
	 * @param gid
	 * @param type
	 * @param msgid
	 * @param msg_type
	 * @param msg_time
	 * @param content
	 * @param issendnotify
	 */
	public void business_appjsondata(String gid,int type,long msgid,int msg_type,
			int msg_time,String content ,boolean issendnotify);
	
	
	
	/**
	 * 通用交友通道消息接口
	 */
	void businessoffline_20481_process(Bundle bundle, int time,
			int statuscode, String fileowner,String fkey, long msg_id,long uidfrom);
	
	//群信息
	void groupLoginHandler(Bundle data, int type);
	
	//加入群
	void joinGroup(Bundle data, int type);
	//群成员退出
	void quitGroup(Bundle data, int type);

	//更新群简介
	void groupChangeInfo(String gid, int type, String changeNotice);
	//成员登录被刷新
	void groupMemberRefreshStatus(Bundle data);
	//接受消息
	void groupReceiveMsgHandler(Bundle data, int type);
	//退出群房间
	void groupLogout(Bundle data, int type);
	
	/**
	 * 群接受消息提到通知中心
	 */
	void sendNotifyByGroupMsg();
	
	/**
	 * 群添加成员
	 */
	void groupAddMember(String gid, long userUid, int type);
	//群验证审批
	void groupApprovalMember(String gid, long userUid, int type, int role, int approval_type, String changeNotice);
	/**
	 * Signature matches GroupDataDecoup.groupUpdateMember. It carries both userUid and targetUid,
	 * while groupAuthUpdate carries only userUid.
	 */
	void groupUpdateMember(String gid, long userUid, long targetUid, int type, int role);
	//被移除
	void groupMsgQuit(String gid, long userUid, int removeuid);
	//群解散
	void groupDismissed(String gid, int noticeID);
	
	
	//需要删除该群目录
	void deleteGroupMemmber(int wseq) ;
	
	//权限更新
	void groupAuthUpdate(String gid, long userUid, int role);
	
	/**
	 * 群系统消息
	 */
	void headlineMsgprocess(String gid, int groupType, long msgid, int msg_type, int msg_time, long sender_ptid,
			long mult_id, String content, boolean issendnotify);
	//私聊消息
	void business_65088_process(int msdid, boolean flag);
	
	/**
	 * 群远程文件
	 */
	void groupShareFileProcess(String gid, int groupType, long msgid, int msg_type, int msg_time,
			long sender_ptid, String filename, long filesize, String filekey, int uploadtime, boolean issendnotify);
	
	
	//群不存在
	void D_CMD_65360(String gid, long fid, int msgType, int approvalType, int approveResult, long uid, String approvalStr);
	/**
	 * These hooks repeat CommDataDecoup's notification methods with the same names and no
	 * arguments, so each can be passed straight through.
	 */
	void cancelNotify() ;
	
	void sendNotifyStatus();
	
	void sendNotifyWrite2ServerError();
	
	void sendNotifyNetworkError();
	
	void sendNotifyWaitOutTimeError();
    
	/**
	 * 上层需提供接口
	 * @return 登录停止标志
	 */
	boolean getloginStopFlag();
	/**
	 * 清除登录停止标志
	 */
	void clearLoginStopFlag();
	
	/**
	 *登陆状态改变
	 * @param pre_status
	 * @param simpleStatus
	 */
	void savePreStatus(int pre_status, boolean simpleStatus);
    /**
     * 设置状态id
     * @param logineStatusid
     * @param bool
     */
	void setStatusId(int logineStatusid, boolean bool);
	/**
	 * 断开链接
	 * @return
	 */
	boolean isReconetByLoseLine();
	/**
	 * 需要重连标志
	 * @return
	 */
	boolean isReconetBynetNormal();
	
	
	/**
	 * 接收语音消息
	 */
	void audioMsgReceiveProcess(int fileType, long fromUid, long fromMultptid,
			long msgid, String uapSid, String fkey, int time,
			String filename, long filesize);
	int getlogintype();

	/**
	 * 通用离线消息数据 发送ack回执
	 * @param gid
	 * @param type
	 * @param frduid
	 * @param multptid
	 * @param ackid
	 */
	public void sendgroupcmdn2cousidermsgAck(String gid,int type,long frduid,long multptid,long ackid);
	
	
	/**
	 * Same name and parameters as CallPlatformI.send_group_alive_check, so a class implementing
	 * both interfaces has one method serving both. The same holds for netWorkAvailable,
	 * netWorkUnAvailable, notifyException and notifyLogout below.
	 */
	public void send_group_alive_check(String gid, int type);
	
	/**
	 * Same signatures as the acknowledgement hooks in GroupDataDecoup.
	 */
	void groupAckSysmsg(String gid, int type, long msg_id);
	void groupAckPrivsysmsg(String gid, int type, long msg_id);

	//网络打开
	void netWorkAvailable();
	
	//网络不可用
	void netWorkUnAvailable();
	
	//异常通知
	void notifyException();
	
	//退出登录
	void notifyLogout();
	
	//网络链接成功
	void recoveryService();
	
	//发送IMS心跳
	void sendIMSheart();
	
	//发送UAP心跳
	int sendUAPheart(int count);
	
	//设置好友状态
	void setFriendStatus(Bundle data);
	
	//设置登录中标志
	boolean setLogginingFlag(boolean flag);
	
	//设置心跳丢失回复次数
	void setLostheartReplyCount();
	
	//根据LBS结果设置SFS服务器地址
	void setSFSFromLBS(String lbs_data);
	
	/**
	 * These setters receive the three narrower interfaces whose methods this one repeats. The
	 * matching signatures let calls be forwarded without conversion.
	 */
	void setCommDataDecoup(CommDataDecoup commDataDecoup);
	
	void setGroupDataDecoup(GroupDataDecoup groupDataDecoup);
	
	void setUserDataDecoup(UserDataDecoup userDataDecoup);

}
