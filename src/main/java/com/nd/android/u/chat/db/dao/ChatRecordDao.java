package com.nd.android.u.chat.db.dao;

import com.nd.android.u.chat.bean.ChatRecord;

import java.util.List;

/**
 * Rows of uu_chatrecord. appId is long in most methods but int in findAppMsg, findCountAppMsg and
 * findLastMessageByAPP.
 */
public interface ChatRecordDao {

	void clearSystemMessage(long appId);

	/**
	 * The page count depends on pagesize. Pass the same appId, uid and allread to
	 * findpageCompoundChatRecord so the pages line up.
	 */
	int getPageNum(int pagesize, long appId, long uid, int allread) ;

	List<ChatRecord> findpageCompoundChatRecord(int pageIndex, int pageSize, long appId, long uid, int allread) ;

	int findCountSystemMessage(long appId) ;

	ChatRecord findLastSystemMessage(long appId);

	void updateReadBySystemMsg(long appId) ;

	public List<ChatRecord> findChatRecords(long from, long to);

	public List<ChatRecord> findChatRecord();



	/**
	 * startindex is an offset and num is the most rows to return.
	 */
	List<ChatRecord> findSystemMessage(long appId, int startindex, int num) ;

	List<ChatRecord> findSystemMessage(long appId) ;

	/**
	 * 根据消息ID修改表内消息状态
	 * @param msgid
	 */
    void updateChatRecordBySeq(String msgid);


	/**
	 * @param appId
	 * @param uid
	 * @param time
	 * @param start
	 * @param num
	 * @return 分页获取的应用消息列表
	 */
	List<ChatRecord> findAppMsg(int appId, String uid, long time, int start, int num);

	int findCountAppMsg(int appId, String uid, long time) ;

	List<ChatRecord> findFriendMsg(long appId, long time, int start, int pageSize) ;

	int findCountFriendMsg(long appId, long time) ;

	ChatRecord findLastMessage(long appId, long gid, int type) ;

	ChatRecord findLastMessageByAPP(long uid, int appId, int type, String code) ;

	void updateReadByApp(long uid, int appId, int type, String code) ;

	boolean deleteChartRecordGroupSystemMsg(long appId, long time) ;

	/**
	 * 修改消息发送者
	 * @param chatRecord
	 */
	boolean updateChatRecord(ChatRecord chatRecord) ;

	boolean updateChatRecordByMsgSeq(ChatRecord msg) ;

	boolean deleteChatRecordById(String id) ;
	boolean deleteChatRecordByUid(long uid) ;
	/**
	 * Overloads: one takes uid alone, the other also takes gid.
	 */
	boolean deleteChatRecordByUid(long gid, long uid) ;
	boolean deleteReadByApp(long uid, int appId, int type, String code) ;
	boolean deleteAllChatRecord() ;

	long insertChatRecord(ChatRecord chatRecord);

    boolean isExists(int type, long uid, long msgid, String msgseq) ;
	
}
