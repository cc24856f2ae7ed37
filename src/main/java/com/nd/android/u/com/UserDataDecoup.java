package com.nd.android.u.com;

import android.os.Bundle;

/**
 * UAP 各种通道消息+上层业务回调接口
 */
public interface UserDataDecoup {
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
	 * Parameter order is type, username, pwd, then login id, the same as DataDecoup.loginByUap,
	 * where the last parameter is named loginType.
	 */
	boolean loginByUap(int type, String username, String pwd, int newLoginId) ;
	//清除登录停止标志
	void clearLoginStopFlag() ;
	//获得登录停止标志
	boolean getloginStopFlag() ;
	//tag:业务提供方法  连接状态校验
	byte[] re_verify_checkcode_cb()  ;
	
	/**
	 * Counterpart of re_verify_checkcode_cb above; both return command bytes, as in DataDecoup.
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
	void business_119_process(Bundle bdl, int magic_head, int ext, String send_data, long s_file_id, long s_file_size);
	
	/**
	 * 处理群组提示
	 */
	void business_31_process(String gID,long mUserID,int offline_cmd,int ext,long msgID, long sendTime);
	
	/**
	 * 多端消息
	 */
	void business_36868_process(String multptid, long magic_head, int ext, int offPrense);
	
	/***
	 * 推送消息
	 */
	void business_appjsondata(String gID,int magic_head,long UserID,int offline_cmd,
			int ext,String msgContent ,boolean isGroupManage);
	
	
	
	/**
	 * 通用交友通道消息接口
	 */
	void businessoffline_20481_process(Bundle Bdl, int magic_head, int ext,
			String send_data, String s_url, long s_file_id, long s_file_size);
	
	void dealNoAckMsg(String msg) ;
	
	
}
