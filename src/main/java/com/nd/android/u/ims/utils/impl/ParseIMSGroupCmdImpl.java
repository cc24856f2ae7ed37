/*
 * Decodes group-related server packets and passes the decoded fields to a DataDecoup handler or
 * stores them in a Bundle. Each D_CMD handler loads the body into the shared ParseCmdUtil cursor
 * with setSrc and reads a header, usually group id, group type and a message count. Each
 * sub-message is then marked with setChildindex, routed by groupMsgSwitch to a private parser that
 * reads with getChild* calls, and skipped with moveIndex. Every read depends on the exact wire
 * order, and all handlers share one cursor, so two parses running at once would read from the same
 * source.
 */
package com.nd.android.u.ims.utils.impl;

import android.os.Bundle;

import com.nd.android.u.api.util.Log;
import com.nd.android.u.com.DataDecoup;
import com.nd.android.u.ims.bean.MsgData;
import com.nd.android.u.ims.helper.DataNarrow;
import com.nd.android.u.ims.helper.ParseCmdUtil;
import com.nd.android.u.ims.utils.ParseIMSGroupCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *  解析群消息数据包
 */
public class ParseIMSGroupCmdImpl implements ParseIMSGroupCmd{	
	
	private static final String TAG="ParseIMSGroupCmdImpl";

    public static final int GROUP_MSG_TYPE_CHAT = 0;
	public static final int SUCCESSSTATUSCODE =200;
	
	/**
	 * One ParseCmdUtil instance per parser; setSrc replaces its source, so every handler must call
	 * setSrc before any read.
	 */
	private ParseCmdUtil cmdutil= ParseCmdUtil.getInstance();
	private static ParseIMSGroupCmdImpl _instance=null;
	
	private ParseIMSGroupCmdImpl(){
		
	}
	
	public static ParseIMSGroupCmdImpl getInstance(){
		// Creates the instance on the first call; later calls return that same object.
		return _instance==null?(_instance=new ParseIMSGroupCmdImpl()):_instance;
	}

	@Override
	public void D_CMD_65025(MsgData msgdata, Bundle bundle) {
		// Commands 65025 and 65027 carry the same body layout, so both use parseMsgGroupKey.
		parseMsgGroupKey(msgdata, bundle);
	}
	
	@Override
	public void parseMsgGroupKey(MsgData msgdata, Bundle bundle){
		byte[] body=msgdata.getBody();
		cmdutil.setSrc(body);
		// The group id string is read first and the type short second; swapping them would misread
		// the body.
		String gid=cmdutil.getString();
		int type=cmdutil.getShort();
		// With a null bundle the fields are still read but are discarded.
		if(null!=bundle){
			bundle.putString("groupKey", gid);
			bundle.putInt("groupType", type);
		}
	}
	
	@Override
	public void D_CMD_65027(MsgData msgdata, Bundle bundle) {
		parseMsgGroupKey(msgdata, bundle);
	}
	
	@Override
	public void D_CMD_65088(MsgData msgdata, DataDecoup datadecoup){
    	// Only status 200 counts as sent; any other status reports failure for the same sequence
    	// number and logs an error.
    	if(msgdata.getwStatusCode()==SUCCESSSTATUSCODE){
    		datadecoup.business_65088_process(msgdata.getDwSeq(), true);
    	}else{
    		datadecoup.business_65088_process(msgdata.getDwSeq(), false);
    		Log.e(TAG, "群消息发送失败");
    	}
	}
	
	/** 获取群成员是否存活 */
	@Override
	public void D_CMD_65281(MsgData msgdata, DataDecoup datadecoup){
		byte[] body=msgdata.getBody();
		cmdutil.setSrc(body);
		// Same group id plus type layout as parseMsgGroupKey, but the values go to the alive check
		// instead of a Bundle.
		String gid=cmdutil.getString();
		int type=cmdutil.getShort();
		datadecoup.send_group_alive_check(gid, type);
	}

	
	@Override
	public void D_CMD_65285(MsgData msgdata, Bundle bundle, DataDecoup datadecoup){
		byte[] body=msgdata.getBody();
		cmdutil.setSrc(body);
		// Group id and type are read only to move the cursor to the member count.
		cmdutil.getString();
		cmdutil.getShort();
		int count=cmdutil.getShort();
		// A count of zero or less leaves the bundle untouched and sends no refresh.
		if(count>0){
			ArrayList<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
			for(int i=0;i<count;i++){
				Map<String,Object> map=new HashMap<String,Object>();
				// Each member map holds the id as a boxed long and the status as a boxed int.
				map.put("frd_id", cmdutil.getLong());
				map.put("frd_status", cmdutil.getShort());
				// This string is skipped, but it must still be read to reach the endpoint count.
				cmdutil.getString();
				// Each endpoint record (a long id and a description string) is read in full so
				// that the cursor lands on the next member.
				int mutipoint_count=cmdutil.getShort();
				String mutipoint[][]=new String[mutipoint_count][2];
				for(int j=0;j<mutipoint_count;j++){
					long point_id=cmdutil.getLong();
				    mutipoint[j][0]=point_id+"";
					String point_desc=cmdutil.getString();
				    mutipoint[j][1]=point_desc;
				}
				list.add(map);
			}
			// The list is stored under the key "list_65285" before the bundle is handed to
			// groupMemberRefreshStatus.
			bundle.putSerializable("list_65285", list);
			datadecoup.groupMemberRefreshStatus(bundle);
		}
	}
	
	@Override
	public void D_CMD_65344(MsgData msgdata, DataDecoup datadecoup){
		byte[] body=msgdata.getBody();
		cmdutil.setSrc(body);
		String gid=cmdutil.getString();
		int group_type=cmdutil.getShort();
		int msgcount=cmdutil.getShort();
		boolean isalert=false;
		for(int k=0;k<msgcount;k++){
			long msgid=cmdutil.getLong();
			int	msgtype=cmdutil.getShort();
			// Only the last message in the batch is flagged for alert. For example, with msgcount
			// 3, k=0 and k=1 pass false and k=2 passes true.
			if(k==msgcount-1){
				isalert=true;
			}
			int msgTime=cmdutil.getInt();
			int data_len=cmdutil.getShort();
			// Marks where this message body starts; the getChild* reads in the sub-parsers begin
			// from this mark.
			cmdutil.setChildindex();
			// Passes 65344 as cmd so that file messages can tell which command delivered them. The
			// sender is 0 because this layout has no sender field.
			groupMsgSwitch(msgtype, datadecoup, gid, 0l, data_len, group_type, 
					msgid, msgTime, isalert, 65344);
			// Moves the cursor by the declared body length so the next header is read past this
			// body, even when the sub-parser read fewer bytes or none.
			cmdutil.moveIndex(data_len);
		}
	}
	
	@Override
	public void D_CMD_65346(MsgData msgdata, DataDecoup datadecoup) {
		byte[] body=msgdata.getBody();
		cmdutil.setSrc(body);
		String gid=cmdutil.getString();
		int group_type=cmdutil.getShort();
		int msgcount=cmdutil.getShort();
		for(int k=0;k<msgcount;k++){
			long msgid=cmdutil.getLong();
			int	msgtype=cmdutil.getShort();
			int msgTime=cmdutil.getInt();
			int msglen=cmdutil.getShort();
			cmdutil.setChildindex();
			// Messages in this command never raise an alert.
			groupMsgSwitch(msgtype, datadecoup, gid, 0l, msglen, group_type, msgid, 
					msgTime, false, 0);
			cmdutil.moveIndex(msglen);
			// Each message is acknowledged by its id right after it is parsed, one ack per loop
			// pass.
			datadecoup.groupAckSysmsg(gid, group_type, msgid);
		}
	}
	
	@Override
	public void D_CMD_65348(MsgData msgdata, DataDecoup datadecoup){
		byte[] body=msgdata.getBody();
		cmdutil.setSrc(body);
		String gid=cmdutil.getString();
		int group_type=cmdutil.getShort();
		int msgcount=cmdutil.getShort();
		boolean isalert=false;
		for(int k=0;k<msgcount;k++){
			// The alert flag is set before the header is read, unlike 65344, but the result is the
			// same: only the final message gets true.
			if(k==msgcount-1){
				isalert=true;
			}
			long msgid=cmdutil.getLong();
			int	msgtype=cmdutil.getShort();
			int msgTime=cmdutil.getInt();
			int msg_len=cmdutil.getShort();
			cmdutil.setChildindex();
			// cmd 65348 goes through to parseFileChatdata and on to business_65348_process.
			groupMsgSwitch(msgtype, datadecoup, gid, 0L, msg_len, group_type, msgid, 
					msgTime, isalert, 65348);
			cmdutil.moveIndex(msg_len);
		}
	}
	
	@Override
	public void D_CMD_65360(MsgData msgdata, DataDecoup datadecoup){
		byte[] body=msgdata.getBody();
		cmdutil.setSrc(body);
		String gid=cmdutil.getString();
		int group_type=cmdutil.getShort();
		// A single message follows, with its sender and endpoint ids, so there is no count loop
		// and no moveIndex.
		long sender_uid=cmdutil.getLong();
		long mutli_pt_id=cmdutil.getLong();
		long ack_msgid=cmdutil.getLong();
		int msgtype=cmdutil.getShort();
		int msgTime=cmdutil.getInt();
		int msg_len=cmdutil.getShort();
		cmdutil.setChildindex();
		// sender_uid is passed as fid; only type 10008 uses it.
		groupMsgSwitch(msgtype, datadecoup, gid, sender_uid, msg_len, group_type, ack_msgid, msgTime, false, 0);
		//回复群消息n to 1确认回复
		datadecoup.sendgroupcmdn2cousidermsgAck(gid, group_type, sender_uid, mutli_pt_id, ack_msgid);
	}
	
	@Override
	public void D_CMD_65350(MsgData msgdata, DataDecoup datadecoup){
		byte[] body=msgdata.getBody();
		cmdutil.setSrc(body);
		String gid=cmdutil.getString();
		int group_type=cmdutil.getShort();
		int msgcount=cmdutil.getShort();
		int msgtype,msg_len,msgTime;
		for(int k=0;k<msgcount;k++){
			long msgid=cmdutil.getLong();
			msgtype=cmdutil.getShort();
			msgTime=cmdutil.getInt();
			msg_len=cmdutil.getShort();
			cmdutil.setChildindex();
			groupMsgSwitch(msgtype, datadecoup, gid, 0L, msg_len, group_type, msgid,
					msgTime, false, 0);
			cmdutil.moveIndex(msg_len);
			// The private ack is skipped when the group id is empty or the message id is 0.
			if(!"".equals(gid) && msgid != 0){
				datadecoup.groupAckPrivsysmsg(gid, group_type, msgid);
			}
		}
	}
	
	@Override
	public void D_CMD_65352(MsgData msgdata, DataDecoup datadecoup) {
		byte[] body=msgdata.getBody();
		cmdutil.setSrc(body);
		String gid=cmdutil.getString();
		int group_type=cmdutil.getShort();
		int count=cmdutil.getShort();
		int msg_type,msg_len,msgTime;
		for(int k=0;k<count;k++){
			// These entries have no message id field, so 0 is passed as msgid and nothing is
			// acknowledged.
			msg_type=cmdutil.getShort();
			msgTime=cmdutil.getInt();
			msg_len=cmdutil.getShort();
			cmdutil.setChildindex();
			groupMsgSwitch(msg_type, datadecoup, gid, 0L, msg_len, group_type, 0L,
					msgTime, false, 0);
			cmdutil.moveIndex(msg_len);
		}
	}
	
	/**
	 * 对群消息Notify子包处理
	 * @param msgtype 消息类型
	 * @param datadecoup 
	 * @param gid 群id
	 * @param fid 发送者id
	 * @param txtlen 子包数据长度
	 * @param group_type 群类型
	 * @param msgid 消息id
	 * @param timeStamp 
	 * @param isalert 
	 * @param cmd 
	 */
	public void groupMsgSwitch(int msgtype, DataDecoup datadecoup, String gid, long fid, int txtlen, 
			int group_type, long msgid, int timeStamp, boolean isalert, int cmd){
		// Routes a sub-message body by type. Types with no case, including 3, are only logged, and
		// the caller's moveIndex skips their bytes.
		switch(msgtype){
			case GROUP_MSG_TYPE_CHAT://单聊文本消息
				parseMsgChatdata(gid, group_type, msgid, msgtype, timeStamp, datadecoup, isalert);
				break;
			case 1://单聊文件消息
				parseFileChatdata(gid, group_type, msgid, msgtype, timeStamp, datadecoup, isalert,cmd);
				break;
			case 2://群公告
				parseHeadlinedata(gid, group_type, msgid, msgtype, timeStamp, datadecoup, isalert);
				break;
			case 4://群分享
				parseMsgSharedata(gid, group_type, msgid, msgtype, timeStamp, datadecoup, isalert);
				break;
			case 100: //JSON 业务消息
				parseAppChatdata(gid, group_type, msgid, msgtype, timeStamp, datadecoup, isalert);
				break;
			case 10001://群解散
				// Dissolution reads no body bytes; the group id and type code are enough.
				datadecoup.groupDismissed(gid, msgtype);
				break;
			case 10003:  //群修改信息
				// The whole body of txtlen bytes is read as one string rather than as separate
				// fields.
				String notify_data = cmdutil.getChildString(txtlen);
				datadecoup.groupChangeInfo(gid, group_type, notify_data);
				break;
			case 10004: //群成员退出
				parseMsgQuitdata(gid,group_type,datadecoup);
				break;
			case 10005://群成员添加
				// The flag tells the shared parser what happened: 0 marks members added and 1
				// marks members kicked out.
				parseMsgAddRemdata(gid, 0, group_type, datadecoup);
				break;
			case 10006://群成员踢出
				parseMsgAddRemdata(gid, 1, group_type, datadecoup);
				break;
			case 10007://管理员审核用户加群请求
				parMsgApprovalMember(gid, msgtype, datadecoup);
				break;
			case 10008://管理员审核成员加群请求后通知发起群组请求人
				parMsgApprovedMember(datadecoup, gid, msgtype,fid);
				break;
			case 10009://群权限更改
				parseMsgAuthorityRoleUpdata(gid,datadecoup);
				break;
			default:
				Log.d(TAG, "no deal message:" + msgtype);
				break;
		}
	}
	
	/* 群分享消息解析 */
	private void parseMsgSharedata(String gid, int group_type,
			long msgid, int msgtype, int timeStamp, DataDecoup datadecoup, boolean isalert){
		// Fields are read in wire order. Sender, group and source are read even when unused,
		// because the file fields come after them.
		long sender_ptid=cmdutil.getChildLong();
		long child_groupid=cmdutil.getChildLong();
		String sourceId=cmdutil.getChildString();
		String filename=cmdutil.getChildString();
		long filesize=cmdutil.getChildLong();
		String filekey=cmdutil.getChildString();
		int uploadtime=cmdutil.getChildInt();
		
		datadecoup.groupShareFileProcess(gid, group_type, msgid, msgtype, timeStamp, 
				sender_ptid, filename, filesize, filekey, uploadtime, isalert);
	}
	
	/* 管理员审核用户加群请求解析 */
	private void parMsgApprovalMember(String gid,int msgtype, DataDecoup datadecoup){
		/**管理员申请群请求类型 0为申请入群请求，1为邀请加群审核***/
		int approval_type=cmdutil.getChildShort();
		/****详情text**/
		String notify_data=cmdutil.getChildString();
		/**人数**/
		int uidCount = cmdutil.getChildShort();
		// With a count of 0, no groupApprovalMember call is made.
		Log.v(TAG, "uidCount:"+uidCount);
		/****申请加群人ID**/
		for(int j = 0; j < uidCount; ++j){
			long uid = cmdutil.getChildLong();
			// The approval result is fixed at 1 here, because this message is the request awaiting
			// review and has no outcome yet.
			datadecoup.groupApprovalMember(gid, uid, approval_type, 1, msgtype, notify_data);
		}
	}
	
	/**  管理员审核成员加群请求后通知发起群组请求人 */
	private void parMsgApprovedMember(DataDecoup datadecoup, String gid, int msgtype,long fid){
		/** 管理员申请群请求类型 0为申请入群请求，1为邀请加群审核*/
		int approval_type = cmdutil.getChildShort();
		/** 审批结果 0为失败，1为成功*/
		int approval_result = cmdutil.getChildByte();
		/** 拒绝原因 二进制数组，长度为0则为无拒绝原因*/
		String approvalReason = cmdutil.getChildString();
		/** 人数*/
		int uidCount = cmdutil.getChildShort();
		for(int j = 0; j < uidCount; ++j){
			long uid = cmdutil.getChildLong();
			// The same type, result and reason are reported once for each user id in the list.
			datadecoup.groupApprovalMember(gid, uid, 
					approval_type, approval_result, msgtype, approvalReason);
		}
	}
	
	/* 群头条解析 */
	private void parseHeadlinedata(String gid, int group_type,
			long msgid, int msgtype, int timeStamp, DataDecoup datadecoup, boolean isalert){
		// The same prefix as chat messages comes first: sender, sub-group id and source id. Only
		// then does the headline text follow.
		long sender_ptid=cmdutil.getChildLong();
		long child_groupid=cmdutil.getChildLong();
		String sourceId=cmdutil.getChildString();
		String content=cmdutil.getChildString();
		datadecoup.headlineMsgprocess(gid, group_type, msgid,msgtype, timeStamp, sender_ptid, 
				child_groupid, content, isalert);
	}
	
	// 群单聊
	private void parseMsgChatdata(String gid, int group_type,
			long msgid, int msgtype, int timeStamp, DataDecoup datadecoup,boolean isalert){
		long sender_ptid=cmdutil.getChildLong();
		long child_groupid=cmdutil.getChildLong();
		String sourceId=cmdutil.getChildString();
		String content=cmdutil.getChildString();
		// The content string is the last field of a chat text body.
		datadecoup.business_65344_process(gid, group_type, msgid, msgtype,
				timeStamp, sender_ptid, child_groupid, content, isalert);
	}
	
	/** 采用聚合关系包 */
	private void parseFileChatdata(String gid, int  group_type, long msgid, int msgtype, 
			int timeStamp, DataDecoup datadecoup,boolean isalert, int cmd){
		long sender_ptid=cmdutil.getChildLong();//发送者id
		long child_groupid=cmdutil.getChildLong();
		String sourceId=cmdutil.getChildString();//源id,这里用不到
		String file_name=cmdutil.getChildString();
		/**文件属性：1：emotionicon 2：voicemsg 3：file 4：mixed5.cetc8*/
		int filetype=cmdutil.getChildByte();
		// Only type 3 reads the file detail fields and notifies the handler; other types stop
		// after this byte, and the caller skips the rest of the body.
		if(filetype==3){
			int iCategory=cmdutil.getChildByte();
			String szFileKey=cmdutil.getChildString();
			long ddwTotalFileSize=cmdutil.getChildLong();//文件大小
			String szFileUrl=cmdutil.getChildString();
			String fileowner=cmdutil.getChildString();
			// Two key strings are read; the one read last, together with the owner, is what gets
			// passed on.
			String filekey=cmdutil.getChildString();
			datadecoup.business_65348_process(gid,group_type, msgid,msgtype, timeStamp,
					sender_ptid,child_groupid, fileowner, filekey, isalert, cmd);
		}
	}
	
	private void parseAppChatdata(String gid, int group_type, long msgid, int msgtype, 
			int timeStamp, DataDecoup datadecoup,boolean isalert){
		long sender_ptid=cmdutil.getChildLong();//发送者id
		long child_groupid=cmdutil.getChildLong();
		String sourceId=cmdutil.getChildString();//源id,这里用不到
		String content=cmdutil.getChildString();//正文
		// The body string goes on whole, with no parsing here; the sender and sub-group ids are
		// read only to reach it.
		datadecoup.business_appjsondata(gid,group_type,msgid,msgtype,timeStamp,content,isalert);
	}
	
	/**群成员退出解析*/
	private void parseMsgQuitdata(String gid, int group_type, DataDecoup datadecoup){
		int count=cmdutil.getChildShort();//人数
		// Each departing user id triggers its own groupMsgQuit call.
		for(int i=0;i<count;i++){
			long uid=cmdutil.getChildLong();
			datadecoup.groupMsgQuit(gid,uid, group_type);
		}
	}
	
	/*群成员增加或踢出消息解析*/
	private void parseMsgAddRemdata(String gid, int flag, int group_type, DataDecoup datadecoup){
		long op_uid=cmdutil.getChildLong();
		int mulcount=cmdutil.getChildShort();
		// An empty list still produces one update with user id 0, so the operator's action is
		// reported even with no affected users.
		if(mulcount==0){
			datadecoup.groupUpdateMember(gid, op_uid, 0, flag, group_type);
		}else{
			for(int i=0;i<mulcount;i++){
				long uid=cmdutil.getChildLong();
				datadecoup.groupUpdateMember(gid, op_uid, uid, flag, group_type);
			}
		}
	}

/*群权限角色改变解析*/
	private void parseMsgAuthorityRoleUpdata(String gid, DataDecoup datadecoup){
		long uid=cmdutil.getChildLong();
		int userroletype=cmdutil.getChildShort();//角色数
		// The roles are nested, each with its own user list. For example, 2 roles holding 3 users
		// and 1 user give 4 groupAuthUpdate calls. The uid read first is not passed on.
		for(int i=0;i<userroletype;i++){
			int role=cmdutil.getChildShort();//角色id
			int frdcount=cmdutil.getChildShort();//好友数
			for(int j=0;j<frdcount;j++){
				long frd_uid=cmdutil.getChildLong();//好友id
				datadecoup.groupAuthUpdate(gid, frd_uid, role);
			}
		}
	}
	
	//公司代表经组织权限转移消息解析
	private void parseMsgTransfereddata(Bundle bundle, byte[] msg_data){
		// The raw bytes are read directly rather than through cmdutil: the first long starts at
		// offset 0 and the second at offset 8, so msg_data needs at least 16 bytes.
		long uid_transfered_from=DataNarrow.bytesToLong(msg_data, 0);
		bundle.putLong("uid_transfered_from", uid_transfered_from);
		long uid_transfered_to=DataNarrow.bytesToLong(msg_data, 8);
		bundle.putLong("uid_transfered_to", uid_transfered_to);
	}
	
}
