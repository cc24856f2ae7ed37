package com.nd.android.u.chat.db.dao;

import com.nd.android.u.chat.bean.ChatGroupRecord;

import java.util.List;

/**
 * Rows of uu_chatgrouprecord. Group ids appear as long or String, and the table stores gid as
 * text.
 */
public interface ChatGroupRecordDao {

    int getPageNum(int pagesize, String sql, long uid, int allread, int type, int subjectId) ;

    List<ChatGroupRecord> findpageCompoundChatRecord(int pageIndex, int pageSize, String sql, long uid, int allread, int type) ;

    public List<ChatGroupRecord> findChatGroupRecords(String sql, long uid);

    public List<ChatGroupRecord> findChatGroupRecord();


    /**
     * @param gid
     * @param uid
     * @param start
     * @param pageSize
     * @return 分页获取的群消息列表
     */
    List<ChatGroupRecord> findGroupMsg(long gid, String uid, int start, int pageSize);

    int findCountGroupMsg(long gid, String uid) ;

    ChatGroupRecord findLastMessage(long gid, String uid, int type) ;

    boolean updateChatRecordByMsgSeq(ChatGroupRecord msg) ;

    /**
     * 修改消息发送者
      */
    boolean updateChatRecord(ChatGroupRecord chatRecord) ;

    /**
     * 修改群消息 为已读
     * @param gid
     */
    void updateChatGroupRecordBySeq(String gid);
    boolean deleteChatRecordByGroupId(String gid) ;

    boolean deleteChatRecordByGroupKey(String uid, long gid) ;
    boolean deleteAllChatRecord(long gid) ;

    long insertChatGroupRecord(ChatGroupRecord chatRecord) ;

    boolean isExists(ChatGroupRecord chatRecord) ;

    /**
     * Two ways to check for a duplicate: the whole record, or the type, uid, msgid and msgseq
     * fields.
     */
    boolean isExists(int type, long uid, long msgid, String msgseq) ;
	
	


}
