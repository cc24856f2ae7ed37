/*
 * A lazily created singleton that sends broadcasts with the action "<package name>.msg". Each
 * broadcast carries an int "cmd" code and sometimes one payload extra, for receivers such as
 * BaseMsgBroadCastReceiver. Every send clears the shared Bundle, fills it, merges it into the one
 * shared Intent and broadcasts. All of this happens while holding the Bundle's lock, so sends on
 * this instance do not interleave. The video methods also put an ImsMessage of type 564 on
 * MessageQueue before broadcasting cmd 31. ChatConfiguration.mContext must be non-null before the
 * first getInstance, because the constructor calls getPackageName on it.
 */
package com.nd.android.u.chat.service;

import android.content.Intent;
import android.os.Bundle;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageQueue;

import java.util.Calendar;

/**
 * 发送广播消息
 *
 */
public class SendBroadcastMsg {
	private static final String TAG = "SendBroadcastMsg";
	/**
	 * Created by the first getInstance call and reused by every later one.
	 */
	private static SendBroadcastMsg instance = null;
	/**
	 * The one Intent object reused for every broadcast this instance sends.
	 */
	private Intent intent;
	/**
	 * Both the scratch payload for each send and the lock object that serializes sends.
	 */
	private Bundle bundle;
	
	public SendBroadcastMsg() {
		intent = null;
		bundle = new Bundle();
		// The action is built from the package name, for example "com.example.app" gives
		// "com.example.app.msg".
		intent = new Intent(ChatConfiguration.mContext.getPackageName() + ".msg"); 
	}
	
	public static SendBroadcastMsg getInstance(){
		if(instance == null){
	    	instance = new SendBroadcastMsg();
		}
		return instance;
	} 
	
	public void sendNotifyIdentityExpired(){
		// All methods share one Intent. putExtras merges into it, so keys written by earlier calls
		// such as "str", "gid" or "code" stay on later broadcasts, and only "cmd" is replaced
		// (sendNotifyGroupMemberRefreshStatus drops "gid").
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", 5502);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * 写数据到服务器出错
	 */
	public  void sendNotifyWrite2ServerError() {
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", 403);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * 等待超时提示
	 */
	public  void sendNotifyWaitOutTimeError() {
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", 404);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * 发送消息失败
	 */
	public  void sendNotifySendMsgFail() {
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", 405);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * 通知网络错误
	 */
	public  void sendNotifyNetworkError() {
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", 505);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	
	
	/**
	 * 刷新好友在线状态
	 */
	public  void sendNotifyStatus() {
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", 9);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * 刷新自己状态
	 */
	public  void sendNotifyChangeMyStatus() {
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", 16);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	
	
	
	/**
	 * 通知网络不可用
	 */
	public void sendnetWorkUnAvailableBroadcast() {
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", 506);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * 通知网络可用
	 */
	public  void sendnetWorkAvailableBroadcast() {
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", 507);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * 处理完成通知
	 * @param cmd
	 */
	public  void sendNotifyProcessComplete(int cmd) {
		// Sends any caller-chosen code, and the receiver routes it by its switch like the fixed
		// codes.
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", cmd);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * 通知视频消息
	 * @param uid
	 */
	public  void sendNotifyVideoMsg(long uid) {
		synchronized (bundle) {
			// Unlike the invite and hang-up methods, no time or video status is set on this
			// message.
			ImsMessage msg = new ImsMessage();
			msg.setFromUid(uid);
			msg.setToUid(ChatConfiguration.mUid);
			msg.setType(564);
			// The message is queued before the cmd 31 broadcast goes out, so it is already in
			// MessageQueue when that command is sent.
			MessageQueue.getInstance().addMessage(msg);
			bundle.clear();
			bundle.putInt("cmd", 31);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	/**
	 * 通知手机号码修改
	 */
	public void sendNotifyPhoneChangeMsg() {
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", 85674);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	
	
	/**
	 * 通知视频邀请消息
	 * @param uid
	 */
	public  void sendNotifyVideoInvite(long uid) {
		synchronized (bundle) {
			ImsMessage msg = new ImsMessage();
			msg.setFromUid(uid);
			msg.setToUid(ChatConfiguration.mUid);
			// Seconds since the epoch, cast to int; for example, 1,700,000,000,000 ms gives
			// 1,700,000,000.
			int cmdTime = (int) (Calendar.getInstance().getTimeInMillis()/1000);
			msg.setTime(cmdTime);
			msg.setType(564);
			// Video status 0 marks an invite, and sendNotifyVideoHandUp uses 1 for a hang-up.
			msg.setVideoMsgSataus(0);
			MessageQueue.getInstance().addMessage(msg);
			bundle.clear();
			bundle.putInt("cmd", 31);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * 通知视频挂断消息
	 * @param uid
	 */
	public  void sendNotifyVideoHandUp(long uid) {
		synchronized (bundle) {
			// Existing queued video messages for this uid are updated first, then the hang-up
			// entry is added.
			MessageQueue.getInstance().updateVideoMsgStatus(uid);
			ImsMessage msg = new ImsMessage();
			msg.setFromUid(uid);
			msg.setToUid(ChatConfiguration.mUid);
			int cmdTime = (int) (Calendar.getInstance().getTimeInMillis()/1000);
			msg.setTime(cmdTime);
			msg.setType(564);
			msg.setVideoMsgSataus(1);
			MessageQueue.getInstance().addMessage(msg);
			bundle.clear();
			bundle.putInt("cmd", 31);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}	
	}
	
	
	public  void sendFriendRefreshBroadCast(){
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", 89);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}

	public void sendNotifyUploadImage(){
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", 12000);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	
	public void sendGroupInfoChange(String modifyStr) {
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", 10003);
			// The receiver passes this "str" value on to
			// handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED.
			bundle.putString("str", modifyStr);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	public void sendNotifygroupAddMember(String gidstr) {
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", 10005);
			bundle.putString("str", gidstr);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	
	public void showToast(String msgData) {
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", 2000);
			// BaseMsgBroadCastReceiver shows this text as a toast without going through its
			// callback.
			bundle.putString("msgData", msgData);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	
	public void sendGroupJoin(int result) {
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", 65060);
			// The join result travels as the int "code" extra.
			bundle.putInt("code", result);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	
	
	public  void sendNotifyMsg() {
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", 31);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	
	public void sendNotifyDeleteGroupMember() {
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", 65063);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	
	public void sendNotifyRemoveGroup(long gid) {
		synchronized (bundle) {
			bundle.clear();
			bundle.putInt("cmd", 11009);
			// The group id is sent as a long, not the String form used by the other group methods.
			bundle.putLong("gid", gid);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * 通知群成员刷新群信息
	 */
	public void sendNotifyGroupMemberRefreshStatus() {
		synchronized (bundle) {
			bundle.clear();
			// Uses the same code as sendNotifyRemoveGroup, but a "gid" left on the shared Intent
			// by an earlier send is removed first, so the receiver sees no gid.
			bundle.putInt("cmd", 11009);
			intent.removeExtra("gid");
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent); 
		}
	}
	/*发送通知签到次数*/
	public void sendNotifySignChance() {
		synchronized (bundle) {
			bundle.clear();
			// The receiver routes this code to handler_CMD_30010.
			bundle.putInt("cmd", 30010);
			intent.putExtras(bundle);
			ChatConfiguration.mContext.sendBroadcast(intent); 
		}
	}
	
}
