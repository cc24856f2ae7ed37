/*
 * Handles an incoming one-to-one message. It drops null content, type 193, messages already
 * stored, and content containing the appid 200 marker. Any other message is written as a
 * ChatRecord addressed to the current user, converted, and passed to MessageReceiveHandler. The
 * static insert helpers build a ChatRecord from ChatConfiguration.mUid and the message fields and
 * write it through the chat record DAO. They return null when mUid is 0 or the write fails, and
 * callers treat null as nothing stored.
 */
package com.nd.android.u.chat.pro;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.message.MessageReceiveHandler;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.com.impl.CallPlatformIImpl;

/**
 * ClassName： ReceiveA2AMessagePro 
 * Description：  消息接收处理
 */
public class ReceiveA2AMessagePro {
	
	@SuppressWarnings("unused")
	private static final String TAG = "ReceiveA2AMessagePro";
	/**
	 * 消息 handler
	 * @param content  消息内容
	 * @param sender  发送者UID
	 * @param msgTime	消息时间
	 * @param msgtype 消息类型
	 * @param cmdid	确认ID
	 */
    public void  A2AMsgProcess(String content, long sender, int msgTime, int msgtype, long cmdid, long mulptid)
    {	
    	// Null content returns at once, before any database access or acknowledgement.
    	if(content == null) return;
    	
    	// Type 193 is discarded before the duplicate check, so it is neither stored nor
    	// acknowledged.
    	if(msgtype == 193)  return;
    	
    	// A message already stored with the same time, cmdid, sender and content is not stored or
    	// dispatched again, but it may still be acknowledged.
    	if(ChatDaoFactory.getInstance().getChatRecordDao().isExists(msgTime, cmdid, sender, content)) {
   		
    		// For a duplicate, the acknowledgement is sent only when both cmdid and mulptid are
    		// set. The new-message path below uses a looser test.
    		if(cmdid != -1 && mulptid != -1) {
    			//多点效果
    			CallPlatformIImpl.getInstance().wy_multpoint_msg_ack(sender, mulptid, cmdid);
    		}
    		
    		return;
    	}

    	// Content containing this JSON prefix is ignored entirely: nothing is stored, dispatched
    	// or acknowledged.
    	if(content.indexOf("{\"appid\":200") != -1){
    		return;
    	} else {
    		// Every stored message gets a freshly generated msgseq.
    		String msgseq = CommUtil.generate();
    		// cmdid is passed as backid and becomes the record's msgid. It is the same value the
    		// duplicate check above is given on a later delivery.
    		ChatRecord chat = insertmsg2database(sender, msgTime, content, msgtype,cmdid,msgseq);
    		// Null means no current user or a failed write, and then nothing is dispatched or
    		// acknowledged.
    		if(chat != null){
    			ImsMessage message = MessageHelper.convertMessage(chat);

    	    	// Both branches dispatch the message. The else branch also acknowledges whenever
    	    	// at least one id is not -1. For example, cmdid 7 with mulptid -1 still calls the
    	    	// acknowledgement, passing -1.
    	    	if(cmdid == -1 && mulptid == -1){
    	    	    MessageReceiveHandler.A2AMsgHandler(message);
    	        }else{
    	        	MessageReceiveHandler.A2AMsgHandler(message);
    	    		
    	    		//多点效果
    	    		CallPlatformIImpl.getInstance().wy_multpoint_msg_ack(sender, mulptid, cmdid);
    	    	}
    		}
    	}
    }
    
    /**
	  * 该函数是用来写数据库的内容
	  * @param sender 发送者UID
	  * @param msgTime	消息时间
	  * @param content 具体内容
	  * @param msgtype 消息类型
	* @param backid
	* @param msgseq
	  */
	 public static ChatRecord insertmsg2databasemuti(long sender,int msgTime,String content,int msgtype,long backid,String msgseq){
			// A uid of 0 means no current user, and the method returns null without writing.
			final long accept = ChatConfiguration.mUid;
			if(accept == 0)  return null;
			   
			// Here the current user is written as uidFrom and the given sender as uidTo, the
			// reverse of insertmsg2database.
			long sendUid = accept;
			   
			ChatRecord record = new ChatRecord();
			// backid is stored as msgid.
			record.setCreatedAt(msgTime);
			record.setMsgseq(msgseq);
			record.setUidFrom(sendUid);
			record.setUidTo(sender);
			record.setMessage(content);
			record.setType(msgtype);
			record.setIfRead(0);
			record.setUid(sendUid);
			record.setMsgid(backid);

		    
		    // The DAO returns -1 on failure. This variant then returns null without retrying or
		    // checking for an existing row.
		    long addstatus = ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(record);
				if(addstatus == -1) {
					record =null;
				}
		    return record;
	 }

	 
	 /**
	  * 该函数是用来写数据库的内容
	  * @param sender 发送者UID
	  * @param msgTime	消息时间
	  * @param content 具体内容
	  * @param msgtype 消息类型
	* @param backid
	* @param msgseq
	  */
	 public static ChatRecord insertmsg2database(long sender,int msgTime,String content,int msgtype,long backid,String msgseq){
		 // As in the other helpers, a uid of 0 aborts with null before any write.
		 final long  accept = ChatConfiguration.mUid;
		 if(accept == 0)  return null;
		ChatRecord record = new ChatRecord();
		record.setCreatedAt(msgTime); 
		record.setMsgseq(msgseq);
		// The given sender becomes uidFrom and the current user becomes uidTo and owner uid.
		record.setUidFrom(sender);
		record.setUidTo(accept);
		record.setMessage(content); 
		record.setType(msgtype); 
		record.setIfRead(0); 
		record.setUid(accept); 
		record.setMsgid(backid);
		long addstatus = ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(record);
		// On a failed first write, the code checks whether the row now exists. If it does, null is
		// returned, so A2AMsgProcess neither dispatches nor acknowledges. If it does not, the same
		// record is written once more and null is returned if that also fails.
		if(addstatus == -1){
			if(!ChatDaoFactory.getInstance().getChatRecordDao().isExists(msgTime, backid, sender, content)) {
			  addstatus = ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(record);
			  if(addstatus == -1){
				  record =null;
			  }
			}else{
				return null;
			}
		}
		return record;
	 }
	 
	 /**
	  * Same fields as insertmsg2database, plus the gid and group type, with a single write attempt
	  * and no existence check.
	  */
	 public static ChatRecord insertHeadlinemsg2database(long sender,int msgTime,String content,int msgtype,long backid,String msgseq,String gid,int groupType) {
		 final long  accept = ChatConfiguration.mUid;
		 if(accept == 0)  return null;
		ChatRecord record = new ChatRecord();
		record.setCreatedAt(msgTime); 
		record.setMsgseq(msgseq);
		record.setUidFrom(sender);
		record.setUidTo(accept);
		record.setMessage(content); 
		record.setType(msgtype); 
		record.setIfRead(0); 
		record.setUid(accept); 
		record.setMsgid(backid);
		record.setGid(gid);
		record.setGroupType(groupType);
		long addstatus = ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(record);
		if(addstatus == -1){
			record =null;
		}
		return record;
	 }
}
