/*
 * Stores and reads group chat records in the uu_chatgrouprecord table, building each statement
 * with the Query builder and running most of them through one shared SqliteTemplate. Inserts first
 * check for a row with the record's _id and turn into an update by _id when one exists. Every list
 * read maps rows through the private ChatGroupRecordMapper, which prefers the numeric createdatnew
 * time and only falls back to parsing the older createdat text. Paged reads pass an "offset,count"
 * string to limit, newest _id first.
 */
package com.nd.android.u.chat.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.db.Query;
import com.nd.android.u.chat.db.RowMapper;
import com.nd.android.u.chat.db.SqliteTemplate;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.chat.db.dao.ChatGroupRecordDao;
import com.nd.android.u.chat.utils.DateTimeHelper;

import java.util.List;

/**
 * 群消息记录表(数据库操作接口实现类)
 *
 */
public class ChatGroupRecordDaoImpl implements ChatGroupRecordDao {

    /**
     * Shared by the insert, update, delete and list methods; isExists and
     * updateChatGroupRecordBySeq open the database through UDatabase instead.
     */
    private SqliteTemplate sqliteTemplate = new SqliteTemplate();
    private static final String TAG = "ChatGroupRecordDaoImpl";

    /**
     * Returns the value from sqliteTemplate.insert when a new row is written; when a row with this
     * _id already exists, it overwrites that row and returns -1, so callers can tell the update
     * path by the negative result.
     */
    public long insertChatGroupRecord(ChatGroupRecord chatrecord) {
        if (!isExists(chatrecord)) {
            Query query = new Query();
            query.into("uu_chatgrouprecord").values(chatGroupRecordToValues(chatrecord));
            long num = sqliteTemplate.insert(query);
            Log.d(TAG, "[insertChatGroupRecord]" + num);
            return num;
        } else {
            updateChatRecord(chatrecord);
            return -1;
        }

    }

    public boolean updateChatRecord(ChatGroupRecord chatrecord) {

        return updateChatRecord(chatrecord.getId(), chatGroupRecordToValues(chatrecord));
    }

    public boolean updateChatRecord(int id, ContentValues newValues) {
        Query query = new Query();
        query.setTable("uu_chatgrouprecord").where("_id=?", id + "").values(newValues);
        return sqliteTemplate.update(query) > 0;
    }

    public boolean isExists(ChatGroupRecord chatrecord) {
        boolean flg;
        // An id of 0 is treated as a record that was never stored, so no query runs and the caller
        // goes on to insert.
        if (chatrecord.getId() == 0) {
            return false;
        }
        Query query = new Query(UDatabase.getDb(false));
        query.from("uu_chatgrouprecord", null).where("_id = ?", chatrecord.getId() + "");
        Cursor cursor = query.select();
        flg = cursor != null && cursor.getCount() > 0;
        cursor.close();
        return flg;
    }

    /**
     * A row counts as a duplicate only when all four columns match at once, including the exact
     * message text.
     */
    public boolean isExists(int createdat, long msgid, long uidfrom, String message) {
        Query query = new Query(UDatabase.getDb(false));
        query.from("uu_chatgrouprecord", null).where("createdatnew = ?", createdat).where("msgid = ?", msgid)
                .where("uidfrom = ?", uidfrom).where("message = ?", message)
                .orderBy("_id DESC");
        Cursor cursor = query.select();

        boolean flg = cursor != null && cursor.getCount() > 0;
        cursor.close();
        return flg;
    }

    /**
     * The values never include _id, so updating with them keeps the row's key. createdat is
     * written as 0 and the time goes to createdatnew, which is the column the mapper checks first.
     */
    private ContentValues chatGroupRecordToValues(ChatGroupRecord chatrecord) {
        ContentValues v = new ContentValues();
        v.put("uidfrom", chatrecord.getUidFrom());
        v.put("grouptype", chatrecord.getGrouptype());
        v.put("gid", chatrecord.getGid());
        v.put("type", chatrecord.getType());
        v.put("message", chatrecord.getMessage());
        v.put("ifread", chatrecord.getIfRead());
        v.put("uid", chatrecord.getUid());
        v.put("msgseq", chatrecord.getMsgseq());
        v.put("extraflag", chatrecord.getExtraflag());
        v.put("msgid", chatrecord.getMsgid());
        v.put("filename", chatrecord.getFilename());
        v.put("filesize", chatrecord.getFilesize());
        v.put("createdat", 0);
        v.put("createdatnew", chatrecord.getCreatedAt());
        return v;
    }

    public boolean deleteChatRecordByGroupKey(String groupKey, long uid) {
        Query query = new Query();
        // Scoped to one user and one group, so other users' copies of the same group's history
        // stay.
        query.from("uu_chatgrouprecord").where("uid=?", uid).where("gid=?", groupKey);
        return sqliteTemplate.delete(query);
    }

    public boolean deleteAllChatRecord(long uid) {
        Query query = new Query();
        query.from("uu_chatgrouprecord").where("uid=?", uid);
        return sqliteTemplate.delete(query);
    }

    /**
     * Removes every row sharing this msgseq.
     */
    public boolean deleteChatRecordByMsgSeq(String msgseq) {
        Query query = new Query();
        // Not limited by uid, so rows from every user with this msgseq are removed.
        query.from("uu_chatgrouprecord").where("msgseq = ?", msgseq);
        return sqliteTemplate.delete(query);
    }

    public List<ChatGroupRecord> findChatGroupRecord() {

        Query query = new Query();
        // Covers all users and groups, with the newest createdatnew first.
        query.from("uu_chatgrouprecord", null).orderBy("createdatnew DESC");
        return sqliteTemplate.queryForList(query, new ChatGroupRecordMapper());
    }

    public List<ChatGroupRecord> findChatGroupRecords(String groupKey, long uid) {

        Query query = new Query();
        query.from("uu_chatgrouprecord", null).where("uid=?", uid).where("gid=?", groupKey).orderBy("createdatnew DESC");
        List<ChatGroupRecord> list = sqliteTemplate.queryForList(query, new ChatGroupRecordMapper());
        return list;
    }

    public List<ChatGroupRecord> findpageCompoundChatRecord(int pageID, int pageSize, String groupkey, long uid, int msgtype, int msgtype2) {
        // pageID is zero-based: pageID 2 with pageSize 20 gives "40,20", which skips 40 rows and
        // returns rows 41 to 60 in newest-_id-first order.
        StringBuilder limitpar = new StringBuilder();
        limitpar.append(pageID * pageSize);
        limitpar.append(",");
        limitpar.append(pageSize);
        Query query = new Query();
        // The two type values are concatenated into the SQL text rather than bound as arguments.
        query.from("uu_chatgrouprecord", null).where("uid=?", uid).where("gid=?", groupkey).where("(type = " + msgtype + " or type = " + msgtype2 + ")").orderBy("_id DESC").limit(limitpar.toString());
        return sqliteTemplate.queryForList(query, new ChatGroupRecordMapper());
    }

    public int getPageNum(int pageSize, String groupKey, long uid, int msgtype, int msgtype2, int msgtype3) {
        Query query = new Query();
        // The count covers three type values, and only _id is selected because only the row count
        // is used.
        query.from("uu_chatgrouprecord", new String[]{"_id"}).where("uid =?", uid).where("gid = ?", groupKey).where("(type = " + msgtype + " or type = " + msgtype2 + " or type = " + msgtype3 + ")");
        Cursor cursor = sqliteTemplate.queryForCursor(query);
        int num = 0;
        if (cursor != null) {
            num = cursor.getCount();
            cursor.close();
        }
        if (num > 0) {
            // Rounds up: 45 rows with pageSize 20 give temp 2 and remainder 5, so 3 pages; 40 rows
            // give exactly 2.
            int temp = num / pageSize;
            return (num % pageSize) == 0 ? temp : (temp + 1);
        }
        return 0;
    }
    
    /**
     * 找到群组最新一条聊天记录
     */
    public ChatGroupRecord findLastMessage(long uid, String gid, int type) {
    	// Offset 0 and count 1 with _id DESC take the most recently inserted row for this user and
    	// group.
    	String limitpar = "0,1";
        Query query = new Query();
        query.from("uu_chatgrouprecord", null).where("gid=?", gid).where("uid=?", uid).orderBy("_id DESC").limit(limitpar);
        List<ChatGroupRecord> list = sqliteTemplate.queryForList(query, new ChatGroupRecordMapper());
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * 将指定msgseq的消息的extraflag设为32768
     */
    public void updateChatGroupRecordBySeq(String seq) {
        // Runs through the writable database handle with msgseq bound as an argument, and touches
        // every row with that msgseq regardless of uid.
        String querySql = "update uu_chatgrouprecord set extraflag=32768 where msgseq=?";
        SQLiteDatabase sd = UDatabase.getDb(true);
        sd.execSQL(querySql, new Object[]{seq});
    }

    @Override
    public List<ChatGroupRecord> findGroupMsg(long uid, String groupKey, int start,
            int size) {

        List<ChatGroupRecord> mChatRecordList = null;
        // A negative start is clamped, so start -5 with size 20 becomes "0,20".
        start = start < 0 ? 0 : start;
        StringBuilder limitpar = new StringBuilder();
        limitpar.append(start);
        limitpar.append(",");
        limitpar.append(size);
        Query query = new Query();
        try {
            query.from("uu_chatgrouprecord", null).where("uid = ?", uid).where("gid = ?", groupKey)
                    .where("(type = 0 or type = 20480 or type = 20481)")
                    .orderBy("_id DESC").limit(limitpar.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mChatRecordList = sqliteTemplate.queryForList(query, new
                ChatGroupRecordMapper());
        return mChatRecordList;
    }

    @Override
    public int findCountGroupMsg(long uid, String groupKey) {

        List<ChatGroupRecord> mChatRecordList = null;         
        Query query = new Query();
        try {
            query.from("uu_chatgrouprecord", null).where("uid = ?", uid).where("gid = ?", groupKey)
                    .where("(type = 0 or type = 20480 or type = 20481)");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The count is taken by loading and mapping every matching row, then reading the list
        // size; a null list counts as 0.
        mChatRecordList = sqliteTemplate.queryForList(query, new
                ChatGroupRecordMapper());
        return null != mChatRecordList ? mChatRecordList.size() : 0;
    }
    
    private static final class ChatGroupRecordMapper implements RowMapper<ChatGroupRecord> {

        @Override
        public ChatGroupRecord mapRow(Cursor cursor, int rowNum) {
            ChatGroupRecord chatrecord = new ChatGroupRecord();
            // When the cursor is null or empty, the record comes back with default field values
            // instead of failing.
            if (cursor != null && cursor.getCount() > 0) {
                chatrecord.setGroupType(cursor.getInt(cursor.getColumnIndex("grouptype")));
                chatrecord.setGid(cursor.getString(cursor.getColumnIndex("gid")));
                chatrecord.setUidFrom(cursor.getInt(cursor.getColumnIndex("uidfrom")));
                chatrecord.setType(cursor.getInt(cursor.getColumnIndex("type")));
                chatrecord.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                chatrecord.setIfRead(cursor.getInt(cursor.getColumnIndex("ifread")));
                chatrecord.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                chatrecord.setMsgseq(cursor.getString(cursor.getColumnIndex("msgseq")));
                chatrecord.setExtraflag(cursor.getInt(cursor.getColumnIndex("extraflag")));

                chatrecord.setMsgid(cursor.getLong(cursor.getColumnIndex("msgid")));
                chatrecord.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
                chatrecord.setFilesize(cursor.getLong(cursor.getColumnIndex("filesize")));
                int iTime = cursor.getInt(cursor.getColumnIndex("createdatnew"));
                // A positive createdatnew wins. When it is 0, as a row with no stored createdatnew
                // would read, the createdat text is parsed with DateTimeHelper; an empty or null
                // string leaves the time unset.
                if (iTime > 0){
                    chatrecord.setCreatedAt(iTime);
                }
                else{
                    String timeStr = cursor.getString(cursor.getColumnIndex("createdat"));
                    if(null != timeStr && !"".equals(timeStr))
                        chatrecord.setCreatedAt(DateTimeHelper.parseDateTimeFromSqlite(timeStr).getTime());
                }
            }

            return chatrecord;
        }
    }

    @Override
    public boolean updateChatRecordByMsgSeq(ChatGroupRecord chatrecord) {
        // A null or empty msgseq returns false before any database call is made.
        if (chatrecord.getMsgseq() == null || "".equals(chatrecord.getMsgseq()))
            return false;
        return updateChatGroupRecordByMsgseq(chatrecord.getMsgseq(), chatGroupRecordToValues(chatrecord));
    }

    public boolean updateChatGroupRecordByMsgseq(String msgseq, ContentValues newValues) {
        Query query = new Query();
        // Updates every row sharing this msgseq, and because the values come from
        // chatGroupRecordToValues, each matched row also gets createdat reset to 0.
        query.setTable("uu_chatgrouprecord").where("msgseq=?", msgseq).values(newValues);
        return sqliteTemplate.update(query) > 0;
    }

}
