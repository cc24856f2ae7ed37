/*
 * Stores a received group message in one of two tables, chosen by message_type. Type 0 goes
 * through the group record DAO as a ChatGroupRecord, and any other value goes through the chat
 * record DAO as a ChatRecord. Each path skips the write when non-null msgData is already stored
 * for the same time, msgID and sender. After a failed write it checks existence again and retries
 * once. The method returns true only when a write succeeded.
 */
package com.nd.android.u.chat.pro;

import android.util.Log;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.utils.CommUtil;

import java.util.Calendar;

/**
 * ClassName： ReceiveGroupMessagePro 
 * Description：  组消息收发处理
 */
public class ReceiveGroupMessagePro {
	
	private static final String 	TAG = "ReceiveGroupMessagePro";
	
	/**	 
	 *保存接收到的群消息
	 */
	public static boolean saveGroupMsgToDB(String gid,int type,long msgID,int message_type,int cmd_time,
			              long uidFrom,String msgData)
	{
		Calendar calendar = Calendar.getInstance();
		// cmd_time is in seconds. The 1000l literal makes the product a long, so 1,700,000,000 s
		// becomes 1,700,000,000,000 ms without int overflow.
		calendar.setTimeInMillis(cmd_time*1000l);
		if(message_type == 0){
			// When msgData is null the duplicate check is skipped, so such a message is always
			// written.
			if(msgData != null && ChatDaoFactory.getInstance().getChatGroupRecordDao().isExists(cmd_time,msgID,uidFrom,msgData)){
				Log.e(TAG, "Receive duplicate group messages");
				return false;
			} else {
				ChatGroupRecord cg = new ChatGroupRecord();
				cg.setGid(gid);
				cg.setType(message_type);
				cg.setGroupType(type);
				cg.setIfRead(0);
				cg.setUid(ChatConfiguration.mUid);
				// Each saved record gets a newly generated msgseq, not one from the sender.
				cg.setMsgseq(CommUtil.generate());
				cg.setUidFrom(uidFrom);
				cg.setMessage(msgData);
				cg.setMsgid(msgID);
				cg.setCreatedAt(cmd_time);
				//插入数据到数据库
    	        long addstatus = ChatDaoFactory.getInstance().getChatGroupRecordDao().insertChatGroupRecord(cg);
				// If the row exists after the failure, false is returned because nothing new was
				// written. Otherwise a second write is tried and its outcome is returned.
				if(addstatus == -1){
					boolean result = !ChatDaoFactory.getInstance().getChatGroupRecordDao().isExists(cmd_time, msgID, uidFrom,msgData);
					if(result){
						Log.e(TAG, "addgroupmsg failure");
						//插入数据到数据库
	    	        	return ChatDaoFactory.getInstance().getChatGroupRecordDao().insertChatGroupRecord(cg) != -1;
					} else {
						return false;
					}
				} 
			}
		} else {
			// Non-zero types use the chat record table for both the duplicate check and the write.
			if(msgData != null && ChatDaoFactory.getInstance().getChatRecordDao().isExists(
					cmd_time,msgID,uidFrom, msgData)){
				Log.e(TAG, "Receive duplicate group messages");
				return false;
			} else {
				ChatRecord cr = new ChatRecord();
				cr.setMsgseq(CommUtil.generate());
				cr.setGid(gid);
				cr.setType(message_type);
				cr.setGroupType(type);
				cr.setMsgid(msgID);
				cr.setIfRead(0);
				cr.setUid(ChatConfiguration.mUid);
				cr.setUidFrom(uidFrom);
				cr.setMessage(msgData);
				cr.setCreatedAt(cmd_time);
				//插入数据到数据库
	        	long addstatus = ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
				// Same recovery as the type-0 branch: check for the row, then retry the write once
				// if it is still missing.
				if(addstatus == -1){
					Log.e(TAG, "addgroupmsg failure");
					boolean result = !ChatDaoFactory.getInstance().getChatRecordDao().isExists(
							cmd_time, msgID,uidFrom,msgData);
					if(result){
						//插入数据到数据库
			        	return ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr) != -1;
					} else {
						return false;
					}
				}
			}
		}		
		
		//保存成功
		return true;
	}
}
