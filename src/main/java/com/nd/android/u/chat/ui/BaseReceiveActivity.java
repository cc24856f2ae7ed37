/*
 * Base activity that listens for the app's message broadcast and maps server command codes to
 * callback methods. While resumed it holds one BaseMsgBroadCastReceiver, registered for the
 * package name plus ".msg" and built with this activity as its ReceiveCallback, and it drops that
 * receiver on pause. Most handlers are empty hooks or forward to handler_CMD_MyStatus and
 * handler_CMD_UserStatus, which are also empty here. Real refresh work therefore happens only in
 * subclasses that override them. A few handlers act directly: join-result toasts and the
 * force-offline or session-expired dialogs.
 */
package com.nd.android.u.chat.ui;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.service.BaseMsgBroadCastReceiver;
import com.nd.android.u.chat.service.ReceiveCallback;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.data.IMSGlobalVariable;

public class BaseReceiveActivity extends Activity implements ReceiveCallback {
	
	/**
	 * 消息广播接收
	 */
	protected BaseMsgBroadCastReceiver baseMsgBroadCastReceiver = null;
	
	/**
	 * 是否已被注册
	 */
	protected boolean registerBroadCast = false;
	
	@Override
	public void onResume() {
		super.onResume();
		
		
		this.registerReceiverBroad();  
		
		/**设置持续监听状态**/
        this.handler_CMD_MyStatus();  
        this.handler_CMD_UserStatus();
	        
        // The force-offline and identity-expired checks are independent, so if both flags are set,
        // both dialogs are requested on the same resume.
        if(IMSGlobalVariable.getInstance().isForceOffline() == true) {
            //如果ForceOffline标志设置了, 说明是服务器发来的强制下线提示
			CommUtil.dialogForceOffline(this);
        }
        
        if(IMSGlobalVariable.getInstance().isIdentityExpired()){
        	CommUtil.dialogIdentityExpired(this);
        }
		
        CommUtil.isStartService(this);//是否需要启动服务
    
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.unRegisterReceiverBroad();  
	}
	

	/**
	 * 取消注册广播
	 */
	protected void unRegisterReceiverBroad(){
		if(registerBroadCast){
			unregisterReceiver(baseMsgBroadCastReceiver);
			registerBroadCast = false;
		}
	}
	
	/**
	 * 注册广播
	 */
	protected void registerReceiverBroad(){
		if(!registerBroadCast){
			baseMsgBroadCastReceiver = new BaseMsgBroadCastReceiver(this, this);
			IntentFilter filter = new IntentFilter();
			// Only broadcasts whose action is exactly the package name followed by ".msg" reach
			// the receiver.
			filter.addAction(ChatConfiguration.getPackageName()+".msg"); 
			registerReceiver(baseMsgBroadCastReceiver, filter);
			registerBroadCast = true;
		}
	}

	/**
	 * 建议
	 */
	@Override
	public void handler_CMD_Suggest() {
		 
		
	}

	/**
	 * 系统通知
	 */
	@Override
	public void handler_CMD_635() {
		
		
	}

	/**
	 * 对方将你移除出群 
	 * @param msginfo 
	 */
	@Override
	public void handler_CMD_RemoveGroup(Bundle  msginfo) {
		// Removal from a group is handled as a group-details refresh, so overriding handler_CMD_31
		// covers both events.
		this.handler_CMD_31();
		
	}

	/**
	 * 加入群组/频道结果
	 * @param msginfo 
	 */
	@Override
	public void handler_CMD_65060(Bundle msginfo) {
		
		// With no "code" key nothing is shown; 200 shows the wait-for-manager-check toast, 201 the
		// success toast, and any other value, for example 403, falls to the default failure toast.
		if(msginfo.containsKey("code")){
			int code = msginfo.getInt("code");
			switch (code) {
			case 200:
				ToastUtils.display(this, R.string.wait_for_group_manager_check);
				break;
			case 201:
				ToastUtils.display(this, R.string.add_to_group_success);
				break;
			default:
				ToastUtils.display(this, R.string.add_to_group_fail);
				break;
			}

		}
		
	}

	/**
	 * 文件已过期「屏蔽提示信息」
	 */
	@Override
	public void handler_CMD_631() {
		
		
	}


	/**
	 * 群主把群主转让给成员 
	 */
	@Override
	public void handler_CMD_12000() {
		
		
	}

	/**
	 * 群组成员变更提示  
	 */
	public void handler_CMD_GROUP_MEMBER_REFRESH() {
		
		
	}


	/**
	 * 对方将你加为好友
	 */
	@Override
	public void handler_CMD_39() {
		
		
	}


	/**
	 * 用消息过滤
	 */
	@Override
	public void handler_CMD_85674() {
		
		
	}


	/**
	 * 刷新群组详细信息
	 */
	@Override
	public void handler_CMD_31() {
		
		
	}


	/**
	 * 收到群组/频道新增部门或者联系人的消息
	 */
	@Override
	public void handler_CMD_65063() {
		
		
	}

	/**
	 * 持续登录
	 */
	public void handler_CMD_MyStatus(){
		
		
	}

	/**
	 * 持续刷新
	 */
	public void handler_CMD_UserStatus(){
		
		
	}

	/**
	 * 创建群组结果
	 */
	@Override
	public void handler_CMD_506() {
		
		
	}

	/**
	 * 申请进入群组结果
	 */
	@Override
	public void handler_CMD_507() {
		
		
	}

	/**
	 * Shows the same dialog that onResume raises when the force-offline flag is already set.
	 */
	@Override
	public void handler_CMD_33() {
		// 被强制下线通知
		CommUtil.dialogForceOffline(this);
		
	}

	@Override
	public void handler_CMD_404() {
		
		//持续登录
        this.handler_CMD_MyStatus();  
        //持续刷新
        this.handler_CMD_UserStatus();
		
	}

	@Override
	public void handler_CMD_403() {
		
		//持续登录
        this.handler_CMD_MyStatus();  
        //持续刷新
        this.handler_CMD_UserStatus();
	}

	/**
	 * The Bundle is not read; like 403 and 404, this command only reruns both status hooks.
	 */
	@Override
	public void handler_CMD_402(Bundle code) {
		
		//持续登录
        this.handler_CMD_MyStatus();  
        //持续刷新
        this.handler_CMD_UserStatus();
	}
 
	@Override
	public void handler_CMD_405() {
		
		
	}

	/**
	 * 系统通知
	 */
	@Override
	public void handler_CMD_630() {
		
		
	}

	/**
	 * 客户端已连上
	 */
	public void handler_CMD_401() {
		
		
	}

	/**
	 * 删除好友
	 */
	@Override
	public void handler_CMD_505() {
		
        //刷新群组表
        this.handler_CMD_MyStatus();
        
		//刷新用户表
     	this.handler_CMD_UserStatus();
		
	}

	@Override
	public void handler_CMD_9() {
		
        //刷新群组表
        this.handler_CMD_MyStatus();
        
		//刷新用户表
     	this.handler_CMD_UserStatus();
	}

	@Override
	public void handler_CMD_36864() {
		
		
		// Unlike the other refresh commands, only the my-status hook runs here.
		this.handler_CMD_MyStatus();
		
	}

	@Override
	public void handler_CMD_16() {
		
        //刷新群组表
        this.handler_CMD_MyStatus();
        
		//刷新用户表
     	this.handler_CMD_UserStatus();
		
	}

	/**
	 * Commands 51 and 53 run only the user-status hook.
	 */
	@Override
	public void handler_CMD_51() {
		//刷新用户表
     	this.handler_CMD_UserStatus();
		
	}

	@Override
	public void handler_CMD_53() {
		//刷新用户表
     	this.handler_CMD_UserStatus();
	}
	
	/**
	 * session过期了
	 */
	@Override
	public void handler_CMD_5502(){
		//退出当前用户，并显示提示
		CommUtil.dialogIdentityExpired(this);
	}

	/**
	 * 拉取群组资料成功
	 */
	@Override
	public void handler_CMD_119() {
		//刷新群组表
        this.handler_CMD_MyStatus();  
        
        //刷新用户表
     	this.handler_CMD_UserStatus();
		
	}

	/**
	 * 语音返回结果  
	 * @param msginfo
	 */
	@Override
	public void handler_CMD_49156(Bundle msginfo) {
		
        //刷新用户表
     	this.handler_CMD_UserStatus(); 
		//刷新群组表
        this.handler_CMD_MyStatus();  
		
	}

	/**
	 * 群投票  
	 */
	@Override
	public void handler_CMD_30010() {
		
		//持续登录
        this.handler_CMD_MyStatus();  
        //持续刷新
        this.handler_CMD_UserStatus();
		
	}

	/**
	 * 群组资料变更  
	 * @param msginfo
	 */
	@Override
	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(Bundle msginfo) {
		
		
		// A null Bundle or a missing "str" key is passed on as an empty string.
		if(msginfo != null && msginfo.containsKey("str")){
			//修改内容
			String modifystr = msginfo.getString("str");
			
			this.handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(modifystr);//修改内容
		}else{
			this.handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED("");//修改内容
		}
		
	}
	
	/**
	 * Empty hook for subclasses to react to the change text; the Bundle overload always funnels
	 * into it.
	 */
	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(String modifystr) {
		
		
	}

	/**
	 * 消息提醒  
	 */
	@Override
	public void handler_CMD_GETAPPINFO() {
		
		
	}

	/**
	 * 群组添加成员  
	 * @param msginfo  
	 * 
	 */
	@Override
	public void handler_CMD_GroupAddMember(Bundle msginfo) {
		
		
		// Same pattern as the group-info handler: the "str" value, or an empty string when the
		// Bundle or key is absent, goes to the string overload, which is an empty hook here.
		if(msginfo != null && msginfo.containsKey("str")){
			String gidstr = msginfo.getString("str");
			
			this.handler_CMD_GroupAddMember(gidstr);
		}else{
			this.handler_CMD_GroupAddMember("");
		}
		
	}
	
	public void handler_CMD_GroupAddMember(String gidstr) {
		
		
	}

	/**
	 * 用户资料或权限发生变更  
	 */
	@Override
	public void handler_CMD_30011() {
		
		//持续登录
        this.handler_CMD_MyStatus();  
        //持续刷新
        this.handler_CMD_UserStatus();
        //刷新群组
        this.handler_CMD_31();
		
	}

	/**
	 * 通知左面板  
	 */
	@Override
	public void handler_CMD_SHOWLEFT() {
		
		
	}

	/**
	 * 收到离线消息提醒  
	 */
	@Override
	public void handler_CMD_SHOWRIGHT() {
		
		
	}

	/**
	 * 离线消息处理完成
	 */
	@Override
	public void handler_CMD_89() {   
		
		
	}

}
