package com.nd.android.u.chat.db.dao;

import com.nd.android.u.chat.bean.ChatGroupRecord;

import java.util.List;

/**
 * Rows of uu_chatgrouprecord. A group is passed by its key (String), stored in the text column gid;
 * uid is the owning (logged-in) user.
 */
public interface ChatGroupRecordDao {

    int getPageNum(int pageSize, String groupKey, long uid, int msgtype, int msgtype2, int msgtype3) ;

    List<ChatGroupRecord> findpageCompoundChatRecord(int pageIndex, int pageSize, String groupKey, long uid, int msgtype, int msgtype2) ;

    public List<ChatGroupRecord> findChatGroupRecords(String groupKey, long uid);

    public List<ChatGroupRecord> findChatGroupRecord();


    /**
     * @param uid
     * @param groupKey
     * @param start
     * @param pageSize
     * @return 分页获取的群消息列表
     */
    List<ChatGroupRecord> findGroupMsg(long uid, String groupKey, int start, int pageSize);

    int findCountGroupMsg(long uid, String groupKey) ;

    ChatGroupRecord findLastMessage(long uid, String groupKey, int type) ;

    boolean updateChatRecordByMsgSeq(ChatGroupRecord msg) ;

    /**
     * 修改消息发送者
      */
    boolean updateChatRecord(ChatGroupRecord chatRecord) ;

    /**
     * 把该 msgseq 的消息标为发送失败(extraflag 32768)
     * @param msgseq
     */
    void updateChatGroupRecordBySeq(String msgseq);
    boolean deleteChatRecordByMsgSeq(String msgseq) ;

    boolean deleteChatRecordByGroupKey(String groupKey, long uid) ;
    boolean deleteAllChatRecord(long uid) ;

    long insertChatGroupRecord(ChatGroupRecord chatRecord) ;

    boolean isExists(ChatGroupRecord chatRecord) ;

    /**
     * Two ways to check for a duplicate: the whole record, or the createdatnew, msgid, uidfrom and
     * message fields.
     */
    boolean isExists(int createdat, long msgid, long uidfrom, String message) ;
	
	


}
