package com.nd.android.u.chat.db.dao;

import com.nd.android.u.chat.bean.ChatRecord;

import java.util.List;

/**
 * Rows of uu_chatrecord. uid is the owning (logged-in) user and fid the other party.
 */
public interface ChatRecordDao {

	void clearSystemMessage(long uid);

	/**
	 * The page count depends on pageSize. Pass the same fid, uid and msgtype to
	 * findpageCompoundChatRecord so the pages line up.
	 */
	int getPageNum(int pageSize, long fid, long uid, int msgtype) ;

	List<ChatRecord> findpageCompoundChatRecord(int pageIndex, int pageSize, long fid, long uid, int msgtype) ;

	int findCountSystemMessage(long uid) ;

	ChatRecord findLastSystemMessage(long uid);

	void updateReadBySystemMsg(long uid) ;

	public List<ChatRecord> findChatRecords(long fid, long uid);

	public List<ChatRecord> findChatRecord();



	/**
	 * startindex is an offset and num is the most rows to return.
	 */
	List<ChatRecord> findSystemMessage(long uid, int startindex, int num) ;

	List<ChatRecord> findSystemMessage(long uid) ;

	/**
	 * 按 msgseq 把消息标为发送失败(extraflag 32768)
	 * @param msgseq
	 */
    void updateChatRecordBySeq(String msgseq);


	/**
	 * @param appId
	 * @param code
	 * @param uid
	 * @param start
	 * @param num
	 * @return 分页获取的应用消息列表
	 */
	List<ChatRecord> findAppMsg(int appId, String code, long uid, int start, int num);

	int findCountAppMsg(int appId, String code, long uid) ;

	List<ChatRecord> findFriendMsg(long uid, long fid, int start, int pageSize) ;

	int findCountFriendMsg(long uid, long fid) ;

	ChatRecord findLastMessage(long uid, long fid, int type) ;

	ChatRecord findLastMessageByAPP(long uid, int type, int appId, String code) ;

	void updateReadByApp(long uid, int type, int appId, String code) ;

	boolean deleteChartRecordGroupSystemMsg(long uid, long gid) ;

	/**
	 * 修改消息发送者
	 * @param chatRecord
	 */
	boolean updateChatRecord(ChatRecord chatRecord) ;

	boolean updateChatRecordByMsgSeq(ChatRecord msg) ;

	boolean deleteChatRecordById(String generateId) ;
	boolean deleteChatRecordByUid(long uid) ;
	/**
	 * Overloads: one takes uid alone, the other also takes fid.
	 */
	boolean deleteChatRecordByUid(long uid, long fid) ;
	boolean deleteReadByApp(long uid, int type, int appId, String code) ;
	boolean deleteAllChatRecord() ;

	long insertChatRecord(ChatRecord chatRecord);

    boolean isExists(int time, long msgid, long uidfrom, String message) ;
	
}
