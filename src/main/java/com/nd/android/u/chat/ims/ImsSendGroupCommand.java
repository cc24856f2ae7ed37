/*
 * Sends group commands to CallPlatformIImpl through an eagerly built singleton: group session
 * login and logout, message receiving, group messages, join approval, info edits, member removal,
 * role change, joining, quitting and dismissing. GroupVariable is the shared record of keys
 * already logged in or receiving. Login and receive requests are skipped for keys it holds, and
 * logout removes keys before the platform call. One sendGroupMsg overload stores a ChatGroupRecord
 * before sending. The ImsMessage overload stores it after applying the same offline queue and
 * reconnect rules as ImsSendCommand. Other variants only send. A per-group counter limits how
 * often permission-error handling reports a group.
 */
package com.nd.android.u.chat.ims;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.chat.data.GroupVariable;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.ims.utils.impl.AssemblyIMSCmdImpl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ImsSendGroupCommand {
	
	private static final String TAG = "ImsSendGroupCommand";
	private static ImsSendGroupCommand instance = new ImsSendGroupCommand();

	/**
	 * Counts permission errors per group key for validateSendGErrorHandler. The map lives as long
	 * as the singleton and is emptied only by clearGroupCount.
	 */
	HashMap<String, Integer> groupKeyErrorCountMap = new HashMap<String, Integer>();

	public static ImsSendGroupCommand getInstance(){
		return instance;
	}
	
	private ImsSendGroupCommand(){
		
	}
	
	/**
	 * 登录群
	 * @param groupKey  群消息输出的唯一键
	 * @param type 群类型
	 */
	public void groupLogin(String groupKey, int type){
		// The key is not added to GroupVariable here. That set is only consulted.
		if(!GroupVariable.contain(groupKey)) {
			CallPlatformIImpl.getInstance().group_cmd_c2n_login(groupKey, type);
		}
	}
	
	/**
	 * 登出群
	 * @param groupKey 群消息输出的唯一键
	 * @param type 群类型
	 */
	public void groupLogout(String groupKey, int type){
		// The key is dropped locally first, whatever the platform call then does.
		GroupVariable.removeGroupKey(groupKey);
		CallPlatformIImpl.getInstance().group_cmd_c2n_logout(groupKey, type);
	}
	
	/**
	 * 此端收取群消息
	 * @param groupKey 群消息输出的唯一键
	 * @param type 群类型
	 */
	public void groupReceiveMsg(String groupKey, int type){
		if(!GroupVariable.containReceive(groupKey)) {
			CallPlatformIImpl.getInstance().group_cmd_c2n_start_receiving_msgs(groupKey, type, 20);
		}
	}
	
	/**
	 * 登录功能群和用户所在的群
	 */
	public void groupsLogin(){
		// Does nothing while offline. Otherwise the unit group is logged in first, then every user
		// group whose key is non-null.
		if(IMSGlobalVariable.getInstance().isOnline()){
			ImsSendCommand.getInstance().sendLoginUnitGroup();
			ArrayList<ChatGroup> groups=ObtainDetailProxy.getInstance().getUserGroups();
			if(groups!=null&&groups.size()!=0){
				for(ChatGroup group:groups){			
					String groupKey = group.getGroupKey();
					if(groupKey != null){
						groupLogin(groupKey, group.getGroupType());
					}
				}
			}
		}
	}
	
	/**
	 * 登出所有群
	 */
	public void groupsLogout(){
		// The local key set is cleared even when offline. The logout commands go out only while
		// online.
		GroupVariable.clearGroupKeys();
		if(IMSGlobalVariable.getInstance().isOnline()){
			ArrayList<ChatGroup> groups = ObtainDetailProxy
					.getInstance().getUserGroups();
			if(groups!=null&&groups.size()!=0){
				for(ChatGroup group : groups){
					String groupKey = group.getGroupKey();
					groupLogout(groupKey, group.getGroupType());
				}
			}
		}
	}
	
	/**
	 * 向群发消息
	 * @param groupKey
	 * @param groupType
	 * @param groupMsgType
	 * @param msgLevel
	 * @param msgData
	 */
	public void sendGroupMsg(String groupKey,int groupType,int groupMsgType, int msgLevel, String msgData){
		// Stored as unread, without msgseq or extraflag, before the message is sent.
		ChatGroupRecord cgr=new ChatGroupRecord();		
		cgr.setUid(ChatConfiguration.mUid);
		cgr.setGid(groupKey);
		cgr.setGroupType(groupType);
		cgr.setMessage(msgData);
		cgr.setCreatedAt(System.currentTimeMillis());
		cgr.setUidFrom(ChatConfiguration.mUid);
		cgr.setIfRead(0);
		ChatDaoFactory.getInstance().getChatGroupRecordDao().insertChatGroupRecord(cgr);
		
		CallPlatformIImpl.getInstance().group_cmd_c2n_send_sysmsg(groupKey, groupType, groupMsgType, msgLevel, msgData);
	}
	
	/**
	 * Sends only. No local record and no wseq mapping are created.
	 */
	public void onlySendGroupMsg(String groupKey,int groupType,int groupMsgType, int msgLevel, String msgData){
		
		CallPlatformIImpl.getInstance().group_cmd_c2n_send_sysmsg(groupKey, groupType, groupMsgType, msgLevel, msgData);
	}
	
	/**
	 * 群消息发送，该方法不对消息做存入到本地记录中处理
	 * @param groupKey
	 * @param groupType
	 * @param groupMsgType
	 * @param msgLevel
	 * @param msgData
	 * @param generateId
	 */
	public void sendGroupMsg(String groupKey,int groupType,int groupMsgType, int msgLevel, String msgData, String generateId){
		
		// The wseq is mapped to generateId before sending, so the sequence number can be matched
		// back to this message.
		int wseq=AssemblyIMSCmdImpl.getInstance().getWseq();
		IMSGlobalVariable.getInstance().getWsqMap().put(wseq, generateId);
		
		CallPlatformIImpl.getInstance().group_cmd_c2n_send_sysmsg(groupKey, groupType, groupMsgType, msgLevel, msgData, wseq);
	}
	
	/**
	 * 向群发消息
	 * @param groupKey
	 * @param groupType
	 * @param groupMsgType
	 * @param msgLevel
	 * @param msg
	 */
	public boolean sendGroupMsg(String groupKey,int groupType,int groupMsgType, int msgLevel, ImsMessage msg){
		// Returns false only when offline with no network. In that case extraflag 32768 is set
		// before the record copies it. Queued and sent messages both return true.
		boolean flag=true;
		if(!IMSGlobalVariable.getInstance().isOnline()){
			if(CommUtil.JudgeNetWorkStatus()){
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
			CallPlatformIImpl.getInstance().group_cmd_c2n_send_sysmsg(groupKey, groupType, groupMsgType, msgLevel, msg.toString(), wseq);
		}
		
		// The record is written in every branch. It carries generateId as msgseq and the message's
		// current extraflag.
		ChatGroupRecord cgr=new ChatGroupRecord();		
		cgr.setUid(ChatConfiguration.mUid);
		cgr.setGid(groupKey);
		cgr.setGroupType(groupType);
		cgr.setMessage(msg.toString());
		cgr.setCreatedAt(System.currentTimeMillis());
		cgr.setUidFrom(ChatConfiguration.mUid);
		cgr.setIfRead(0);
		cgr.setMsgseq(msg.getGenerateId());
		cgr.setExtraflag(msg.getExtraflag());
		ChatDaoFactory.getInstance().getChatGroupRecordDao().insertChatGroupRecord(cgr);
		
		return flag;
	}
	
	/**
	 * 同意添加群
	 * @param groupKey 
	 * @param groupType
	 * @param uid 申请人id
	 * @param approval_type
	 */
	public void sendAgreeAddGroup(String groupKey, int groupType, long uid, int approval_type){
		// Approves with result 1 and an empty reason, then logs this client into the group unless
		// GroupVariable already has the key.
		CallPlatformIImpl.getInstance().group_cmd_c2n_approve(groupKey, groupType, uid, approval_type, 1, "");
		groupLogin(groupKey, groupType);
	}
	
	/**
	 * 拒绝添加群
	 * @param groupKey 
	 * @param groupType
	 * @param client
	 * @param reason
	 * @param approval_type
	 */
	public void sendRejectAddGroup(String groupKey, int groupType, long client, String reason, int approval_type){
		// Rejection passes result 0 with the caller's reason, and no group login follows.
		CallPlatformIImpl.getInstance().group_cmd_c2n_approve(groupKey, groupType, client, approval_type, 0, reason);
	}
	
	/**
	 * 编辑群公告
	 * @param gid 
	 * @param type
	 * @param notice
	 */
	public void sendModifyGroupNotice(long gid, int type, String notice)
	{	JSONObject json=new JSONObject();
		// Builds a body like {"gid":42,"notice":""} for gid 42 and a null notice, since null is
		// replaced by an empty string. A JSONException is only printed, and the request is still
		// sent.
		try {
			json.put("gid", gid);
			if(notice!=null)
				json.put("notice", notice);
			else
				json.put("notice", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CallPlatformIImpl.getInstance().group_cmd_c2n_modify_group_info(String.valueOf(gid), type, json.toString());
	}
	
	/**
	 * 编辑群介绍
	 * @param gid 群ID
	 * @param type
	 * @param introduction 新介绍
	 */
	public void sendModifyIntroduction(long gid, int type, String introduction)
	{	JSONObject json=new JSONObject();
		// Same shape as the notice edit, with the key "introduction". Null is sent as an empty
		// string.
		try {
			json.put("gid", gid);
			if(introduction!=null)
				json.put("introduction", introduction);
			else
				json.put("introduction", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CallPlatformIImpl.getInstance().group_cmd_c2n_modify_group_info(String.valueOf(gid), type, json.toString());
	}
	
	/**
	 * 删除用户
	 * @param gid
	 * @param GroupType
	 * @param fid
	 * @param wseq
	 */
	public void sendDeleteGroupMemeber(long gid, int GroupType,long fid,int wseq){
		CallPlatformIImpl.getInstance().group_cmd_c2n_remove_member(String.valueOf(gid), GroupType, fid, wseq);
	}
	
	/**
	 * 修改加入群的状态
	 * @param gid
	 * @param joinperm
	 */
	public void sendModifyJoinperm(long gid, int joinperm)
	{	JSONObject json=new JSONObject();
		// This edit goes through the two-argument modify call, which passes no group type.
		try {
			json.put("gid", gid);
			json.put("joinperm", joinperm);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CallPlatformIImpl.getInstance().group_cmd_c2n_modify_group_info(String.valueOf(gid), json.toString());
	}
	
	public void sendGetGroupMemberStatus(String groupKey, int groupType){
		CallPlatformIImpl.getInstance().group_cmd_c2n_refresh_group_member_status(groupKey, groupType);
	}
	
	/**
	 * 转让群
	 * @param groupKey
	 * @param groupType
	 * @param fid
	 */
	public void sendTransferGroup(String groupKey, int groupType,long fid){
		CallPlatformIImpl.getInstance().group_cmd_c2n_change_member_role(groupKey,groupType,16,fid);
	}
	
	/**
	 * 申请入群(注意,现在的入群功能限制于普通群)
	 * @param gid 群ID
	 * @param auth_msg 附带消息(入群理由)
	 */
	public void addGroupRequest(long gid,String auth_msg)
	{
		// The gid is sent as a string, and the type is always ChatGroup's normal group type.
		CallPlatformIImpl.getInstance().group_cmd_c2n_join(String.valueOf(gid), ChatGroup.getNormalGroupType(), auth_msg);
	}
	
	/**
	 * 退群
	 * @param groupKey
	 * @param groupType
	 */
	public void quitGroup(String groupKey, int groupType){
		CallPlatformIImpl.getInstance().group_cmd_c2n_quit(groupKey, groupType);
	}
	
	/**
	 * 解散群
	 * @param groupKey
	 * @param groupType
	 */
	public void dimssGroup(String groupKey, int groupType){
		CallPlatformIImpl.getInstance().group_cmd_c2n_dismiss(groupKey, groupType);
	}
	
	/**
	 * 发送群语音消息
	 * @param gid
	 * @param type
	 * @param msg_type
	 * @param filename
	 * @param filesize
	 * @param fkey
	 * @param file_owner
	 * @param duration
	 */
	public void sendGroupAudioMsg(String gid, int type, int msg_type, String filename, long filesize,
			String fkey, String file_owner, int duration){
		// The duration is converted to a string before forwarding.
		CallPlatformIImpl.getInstance().sendGroupAudioMsg(gid, type, msg_type, filename, filesize, fkey, file_owner, String.valueOf(duration));
	}
	
	/**
	 * 清除群权限错误记录表
	 */
	public void clearGroupCount(){
		// Resets every group's error count, so validateSendGErrorHandler starts returning false
		// again.
		groupKeyErrorCountMap.clear();
	}
	
	private static final int VALIDATESENDCOUNT = 10;
	/**
	 * 防止同一个群权限错误，在一段时间内出现大量被踢出群的消息次数
	 * @param groupKey
	 * @return
	 */
	public boolean validateSendGErrorHandler(String groupKey){
		// The first call for a key stores 1. Each later call reads the stored count, sets the
		// result to true if it is at least 10, then stores count + 1. Traced, calls one to ten
		// return false and store 1 to 10. The eleventh reads 10 and returns true, as does every
		// call after it until clearGroupCount.
		boolean flag=false;
		int count=1;
		if(groupKeyErrorCountMap.containsKey(groupKey)){
			count=groupKeyErrorCountMap.get(groupKey);
			if(count>=VALIDATESENDCOUNT){
				flag=true;
			}
			count+=1;
			groupKeyErrorCountMap.put(groupKey, count);
		}else{
			groupKeyErrorCountMap.put(groupKey, count);
		}
		return flag;
	}
	
}
