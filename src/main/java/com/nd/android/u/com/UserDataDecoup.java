/*
 * Declares the user-channel callbacks the business layer implements: login success, failure and
 * stop flags, status and friend-status changes, signature and avatar changes, and processing of
 * offline, multi-point and push messages. DataDecoup.setUserDataDecoup accepts an implementation.
 */
package com.nd.android.u.com;

import android.os.Bundle;

/**
 * UAP 各种通道消息+上层业务回调接口
 */
public interface UserDataDecoup {
	/**
	 * Receiving side of the signature text that CallPlatformIImpl.signChange2C builds as command
	 * 30010.
	 */
	void business_30010_process(long uid, String signtxt);
	
	/**
	 * 登陆状态改变
	 * @param n_status
	 */
	void changeStatusNotify(int n_status);
	//登录成功
	void loginSucess(String my_multpt_id);
	//登录失败处理消息列表
	void loginFailDealMsglist();
	//获得ticket token
	String getTicket();
	//获得blowfish
	String getBlowfish();
	//设置好友状态
	void setFriendStatus(Bundle data);
	/**
	 * Argument types match DataDecoup.loginByUap, which names the last one loginType.
	 */
	boolean loginByUap(int type, String username, String pwd, int newLoginId) ;
	//清除登录停止标志
	void clearLoginStopFlag() ;
	//获得登录停止标志
	boolean getloginStopFlag() ;
	//tag:业务提供方法  连接状态校验
	byte[] re_verify_checkcode_cb()  ;
	
	/**
	 * Returns assembled command bytes instead of sending them; DataDecoup marks the _cb variant as
	 * the timed 70-71 login form.
	 */
	byte[] re_verify_checkcode();
	/**
	 * 头像改变
	 * @param uid 用户ID
	 * @param sysavatar 头像
	 */
	void business_30011_process(long uid, int sysavatar);
	
	/**
	 * 交友业务需要进行的操作
	 */
	void business_119_process(Bundle bundle, int msgtime, int statuscode, String data, long msg_id, long uidfrom);
	
	/**
	 * 处理群组提示
	 */
	void business_31_process(String data,long uinfrom,int time,int type,long ackid, long mulptid);
	
	/**
	 * 多端消息
	 */
	void business_36868_process(String data, long uinfrom, int time, int type);
	
	/***
	 * 推送消息
	 */
	void business_appjsondata(String groupKey,int groupType,long msgid,int msg_type,
			int msg_time,String content ,boolean issendnotify);
	
	
	
	/**
	 * 通用交友通道消息接口
	 */
	void businessoffline_20481_process(Bundle bundle, int msgtime, int statuscode,
			String fileowner, String fkey, long msg_id, long uidfrom);
	
	/**
	 * Unlike every other method here, DataDecoup declares no matching method.
	 */
	void dealNoAckMsg(String msg) ;
	
	
}
