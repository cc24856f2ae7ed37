/*
 * Wraps the one-to-one IM commands of CallPlatformIImpl behind an eagerly built singleton: login
 * variants, reconnect, status change, online-status queries, logout notices, text and audio
 * messages, and the unit group login. Most methods forward their arguments straight to the
 * platform layer. The ImsMessage send checks IMSGlobalVariable's online flag. Offline with a
 * network, it starts a reconnect or flags the pending list, then queues the message in
 * ChatGlobalVariable's OMS list. Offline without a network, it marks the message. In every branch
 * the message is then stored as a local ChatRecord. Sends that carry a wseq first put the
 * wseq-to-generateId pair into IMSGlobalVariable's wsq map.
 */
package com.nd.android.u.chat.ims;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.chat.data.GroupVariable;
import com.nd.android.u.chat.data.LastMessageCache;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.ims.utils.impl.AssemblyIMSCmdImpl;

import java.util.List;

public class ImsSendCommand {
	private static final String TAG = "ImsSendCommand";
	
	private static ImsSendCommand instance=new ImsSendCommand();
	
	public static ImsSendCommand getInstance(){
		return instance;
	}
	
	private ImsSendCommand(){
		
	}
	/**
	 * 多点登录
	 * @param friends_count
	 * @param friends_list
	 */
	public void wy_srv_multi_online(int friends_count, List<Integer> friends_list) {
		// Copies the boxed ids into a long array of the list's size. friends_count is passed on as
		// given and is not checked against that size.
		long[] friends=new long[friends_list.size()];
		int index=0;
		for(int friendid : friends_list){
			friends[index++]=friendid;
		}
		CallPlatformIImpl.getInstance().wy_multpoint_get_frds_online_list(friends_count, friends);
	}
	
	/**
	 * 多点登录
	 * @param friends_count
	 * @param friends
	 */
	public void wy_srv_multi_online(int friends_count, long[] friends) {		
		CallPlatformIImpl.getInstance().wy_multpoint_get_frds_online_list(friends_count, friends);
	}

	public void wy_change_status(int status, String statusdesc) {
		CallPlatformIImpl.getInstance().wy_change_status(status, statusdesc);
	}
	
	/**
	 * 查询在线状态，数量超过ARRAYLENGTH时分批发送
	 * @param count
	 * @param fids
	 */
	private static final int ARRAYLENGTH = 100;
	/**
	 * Splits requests above 100 ids into calls of at most 100. For count 250 the loop runs for i =
	 * 0, 1 and 2, sending 100, 100 and 250 - 200 = 50 ids. For count 100 or less the caller's
	 * array is passed unchanged. When splitting, fids must hold at least count entries.
	 */
	public void wy_search_condition_ims(int count, long[] fids) {
		if(count > ARRAYLENGTH) {
			for(int i=0; i*ARRAYLENGTH<count;i++) {
				int max;
				if(count > (i+1)*ARRAYLENGTH) {
					max = ARRAYLENGTH;
				}
				else {
					max = count-i*ARRAYLENGTH;
				}
				long[] fidarray = new long[max];
				for(int j=0; j<max; j++) {
					fidarray[j]=fids[i*ARRAYLENGTH+j];
				}
				CallPlatformIImpl.getInstance().wy_search_condition_ims(max, fidarray);
			}
		}
		else {
			CallPlatformIImpl.getInstance().wy_search_condition_ims(count, fids);
		}
	}
	
	/**
	 * 消息
	 * @param msgtype
	 * @param uidto
	 * @param msg
	 * @param generateId 
	 */
	public void s_wy_msg(int msgtype, long uidto, String msg, String generateId){
		// The generateId is registered under the new wseq before the platform send is issued.
		int wseq = AssemblyIMSCmdImpl.getInstance().getWseq();
		IMSGlobalVariable.getInstance().getWsqMap().put(wseq, generateId);
		CallPlatformIImpl.getInstance().s_wy_msg(msgtype, uidto, msg, wseq);
	}
	
	/**
	 * 使用此方法只发送消息，未存入到本地数据库中；
	 * @param msgtype
	 * @param uidto
	 * @param msg
	 */
	public void s_wy_msg(int msgtype, long uidto, String msg){
		// No wseq is assigned here, so nothing is added to the wsq map.
		CallPlatformIImpl.getInstance().s_wy_msg(msgtype, uidto, msg);
	}
	
	/**
	 * 消息
	 * @param msgtype
	 * @param uidto
	 * @param msg
	 * @return
	 */
	public boolean s_wy_msg(int msgtype, long uidto, ImsMessage msg) {
		return s_wy_msg(msgtype, uidto, msg, true);
	}
	
	/**
	 * 消息
	 * @param msgtype
	 * @param uidto
	 * @param msg
	 * @return
	 */
	public boolean s_wy_msg(int msgtype, long uidto, ImsMessage msg, boolean isAddRecentContact) {
		// Stays true when the message is sent or queued. It becomes false only when offline with
		// no network.
		boolean flag=true;
		if(!IMSGlobalVariable.getInstance().isOnline()){
			if(CommUtil.JudgeNetWorkStatus()){
				// If a login is already running, no second reconnect is started. The flag is set
				// instead, and the message is still queued below.
				if(!IMSGlobalVariable.getInstance().isLoginingFlag()){ //当前没有在登录
					ImsSendCommand.getInstance().sendDoReconnectLogin();
				}else{
					IMSGlobalVariable.getInstance().setDealMsglist(true);
				}
				ChatGlobalVariable.getInstance().getOmsMsgList().add(msg);
			}else{
				msg.setExtraflag(32768);
				flag=false;
			}
		}else{
			int wseq=AssemblyIMSCmdImpl.getInstance().getWseq();
			IMSGlobalVariable.getInstance().getWsqMap().put(wseq, msg.getGenerateId());
			CallPlatformIImpl.getInstance().s_wy_msg(msgtype, uidto, msg.toString(), wseq);
		}
		// Built in every branch, so even queued or flagged messages get a local record. It is
		// marked read, and its msgseq is the message's generateId.
		ChatRecord chat=new ChatRecord();		
		chat.setCreatedAt(System.currentTimeMillis());
		chat.setUidFrom(ChatConfiguration.mUid);
		chat.setUidTo(uidto);
		chat.setMessage(msg.toString());
		chat.setType(msgtype);
		chat.setIfRead(1);
		chat.setUid(ChatConfiguration.mUid);
		chat.setMsgseq(msg.getGenerateId());
		chat.setExtraflag(msg.getExtraflag());
		ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(chat);
		// The caller chooses whether the send updates the recent-contact list or only the
		// last-message cache for this uid.
		if (isAddRecentContact) {
			RecentContacts.getInstance().updateRecentContactByUser(uidto, chat);
		} else {
			LastMessageCache.getInstance().putMessageByFid(uidto, msg);
		}
		
		return flag;
	}
	
	/**
	 * 退出
	 */
	public void sendDoExitCode(){
		CallPlatformIImpl.getInstance().notifyExitout();
	}
	
	/**
	 * 系统注销
	 */
	public void sendInitLogOffCode(){
		CallPlatformIImpl.getInstance().notifyLogout();
	}

	/**
	 * 告知其他模块注销
	 */
	public void sendTellLogoutCode(){
		CallPlatformIImpl.getInstance().notifyLogoff();
	}
	
	/**
	 * 通知注销
	 */
	public void sendDoLogoutCode(){
		CallPlatformIImpl.getInstance().wy_logout_cb();
	}
	
	/**
	 * 使用密码登录
	 * @param username
	 * @param password
	 * @param statusId
	 * @param logintype
	 * @return
	 */
	public boolean sendDoLoginCodeByPawssWord(String username, String password, int statusId, int logintype){
		// Returns true whatever the platform call does.
		CallPlatformIImpl.getInstance().login_by_username(username, password, statusId,logintype);
		return true;
	}
	
	/**
	 * 使用票据登录
	 * @param blowfish 
	 * @param ticket 
	 * @param statusId
	 * @return
	 */
	public boolean sendDoLoginCodeByTicket(String blowfish, String ticket, int statusId){
		// Ticket login passes login type 1. The identity variant passes 2 with the same argument
		// order.
		CallPlatformIImpl.getInstance().login_by_type(blowfish, ticket, statusId, 1);
		return true;
	}
	
	/**
	 * 使用用户名或者身份证号登录
	 * @param blowfish
	 * @param ticket
	 * @param statusId
	 * @return
	 */
	public boolean sendDoLoginCodeByIdentity(String blowfish, String ticket, int statusId){
		CallPlatformIImpl.getInstance().login_by_type(blowfish, ticket, statusId, 2);
		return true;
	}
	
	/**
	 * 重连登录
	 */
	public void sendDoReconnectLogin(){
		// If the minute gap between now and the SID start time is above 25, a full inner login
		// runs with empty credentials. Otherwise imsLogin is used. A gap of 30 takes the first
		// branch; 25 or 10 take the second.
		if(CommUtil.getMinutesTween(System.currentTimeMillis(), IMSGlobalVariable.getInstance().getSidStartValidTime())>25){
			CallPlatformIImpl.getInstance().innerlogin("", "", 1);
		}else{
			CallPlatformIImpl.getInstance().imsLogin();
		}
	}
	
	/**
	 * 发送语音消息，文件所有者为当前登录者
	 * @param fid 接收者
	 * @param filename 文件名
	 * @param filesize 文件大小
	 * @param fkey 文件的下载主键id
	 * @param duration 长度
	 */
	public void sendAudioMsg(long fid, String filename, long filesize,
			String fkey, int duration){
		// The file owner sent is the current user's mUapUid. Both it and the duration are
		// converted to strings.
		CallPlatformIImpl.getInstance().sendAudioMsg(
				fid, filename, filesize, fkey,
				String.valueOf(ChatConfiguration.mUapUid),
				String.valueOf(duration));
	}
	
	/**
	 * 登录功能群
	 */
	public void sendLoginUnitGroup() {
		// The key is the unit id with "-u" appended, so unit id 123 gives "123-u". It is logged in
		// with type 20, and only if GroupVariable does not already hold it.
		String unitGroupId=String.format("%s-u", ChatConfiguration.mUnitid);
		if(!GroupVariable.contain(unitGroupId)){
			CallPlatformIImpl.getInstance().group_cmd_c2n_login(unitGroupId, 20);
		}
	}

}
