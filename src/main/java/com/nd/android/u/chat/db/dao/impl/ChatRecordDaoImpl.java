/*
 * Reads and writes chat records in the uu_chatrecord table. ChatRecord beans become ContentValues
 * through chatRecordToValues, and rows come back as beans through ChatRecordMapper. Most queries
 * filter on an owner uid, a peer id matched against either uidfrom or uidto, and a set of type
 * codes; some bind values through ? placeholders and others put the numbers straight into the
 * where text. Paged reads turn a page index or a start offset into an "offset,count" limit string
 * and put the newest rows first by _id or createdatnew. isExists and updateChatRecordBySeq go to
 * UDatabase directly, and every other method goes through the shared SqliteTemplate.
 */
package com.nd.android.u.chat.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.db.Query;
import com.nd.android.u.chat.db.RowMapper;
import com.nd.android.u.chat.db.SqliteTemplate;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.chat.db.dao.ChatRecordDao;
import com.nd.android.u.chat.utils.DateTimeHelper;

import java.util.List;

public class ChatRecordDaoImpl implements ChatRecordDao {
	
	private static final String TAG = "ChatRecordDAOImpl";
	
	/**
	 * Shared by every template-based method; each call builds a fresh Query and hands it to this
	 * instance.
	 */
	private SqliteTemplate sqliteTemplate =new SqliteTemplate();
	
	/**
	 * Copies the cursor's current row into a ChatRecord by column name; an empty cursor gives back
	 * a ChatRecord with every field left at its default, never null.
	 */
	private static final class ChatRecordMapper implements RowMapper<ChatRecord>{

		@Override
		public ChatRecord mapRow(Cursor cursor, int rowNum) {
			ChatRecord chatrecord = new ChatRecord();
			if (cursor !=null && cursor.getCount()>0) {
				
				chatrecord.setUidTo(cursor.getInt(cursor.getColumnIndex("uidto")));
				chatrecord.setUidFrom(cursor.getInt(cursor.getColumnIndex("uidfrom")));
				chatrecord.setType(cursor.getInt(cursor.getColumnIndex("type")));
				chatrecord.setMessage(cursor.getString(cursor.getColumnIndex("message")));
				chatrecord.setIfRead(cursor.getInt(cursor.getColumnIndex("ifread")));
				chatrecord.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
				chatrecord.setMsgseq(cursor.getString(cursor.getColumnIndex("msgseq")));
				chatrecord.setExtraflag(cursor.getInt(cursor.getColumnIndex("extraflag")));
				chatrecord.setGid(cursor.getString(cursor.getColumnIndex("gid")));
				chatrecord.setGroupType(cursor.getInt(cursor.getColumnIndex("grouptype")));    // 群组类型
				// 10001以上为审核
				chatrecord.setApprovalResult(cursor.getInt(cursor.getColumnIndex("approvalResult")));   // 审核结果
			    chatrecord.setApprovalStr(cursor.getString(cursor.getColumnIndex("approvalStr")));  // 审核信息
			    chatrecord.setApprovalType(cursor.getInt(cursor.getColumnIndex("approvalType")));  // 审核类型  待审核还是已审核过
				
			    chatrecord.setMsgid(cursor.getLong(cursor.getColumnIndex("msgid")));    // 消息id
			    chatrecord.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
			    chatrecord.setFilesize(cursor.getLong(cursor.getColumnIndex("filesize")));
			    
			    // A createdatnew above 0 is used as is. At 0 or below, the createdat string is
			    // parsed and its Date converted with getTime. Example: createdatnew 0 with a
			    // non-empty createdat takes the parsed value, while createdatnew 0 with a null or
			    // "" createdat leaves createdAt at the bean's default.
			    int iTime = cursor.getInt(cursor.getColumnIndex("createdatnew"));
			    if(iTime > 0){
			    	chatrecord.setCreatedAt(iTime);
			    }else{
			    	// 旧记录只有 createdat 字符串时间
			    	String timeStr = cursor.getString(cursor.getColumnIndex("createdat"));
					if (timeStr!=null&&(!"".equals(timeStr))) {
						chatrecord.setCreatedAt(DateTimeHelper.parseDateTimeFromSqlite(timeStr).getTime());
					}
			    }
			    
			}
			return chatrecord;
		}
		
	}
	
	/**
	 * No where clause, so rows of every owner uid are removed.
	 */
	@Override
	public boolean deleteAllChatRecord() {
		Query query = new Query();
		query.from("uu_chatrecord");

		return sqliteTemplate.delete(query);	
	}

	/**
	 * Returns whatever SqliteTemplate.insert reports for the new row.
	 */
	@Override
	public long insertChatRecord(ChatRecord chatrecord) {		
		Query query =new Query();
		query.into("uu_chatrecord").values(chatRecordToValues(chatrecord));
		long res =	sqliteTemplate.insert(query);
		return res;
	}

	/**
	 * Matches on the bean's _id and writes every column from chatRecordToValues, so all stored
	 * fields are overwritten, createdat included.
	 */
	@Override
	public boolean updateChatRecord(ChatRecord chatrecord) {
		return updateChatRecord(chatrecord.getId(), chatRecordToValues(chatrecord));
	}

	@Override
	public boolean updateChatRecordByMsgSeq(ChatRecord chatrecord) {
		// A null or empty msgseq returns false without running any update.
		if(chatrecord.getMsgseq()!=null&&!"".equals(chatrecord.getMsgseq())){
			return updateChatRecordByMsgseq(chatrecord.getMsgseq(), chatRecordToValues(chatrecord));
		}else{
			return false;
		}
	}
	
	@Override
	public void updateChatRecordBySeq(String msgseq) {
		 // Replaces the whole extraflag value with 32768 on each row with this msgseq; it runs raw
		 // SQL on the database from getDb(true), so nothing reports how many rows changed.
		 String querySql="update uu_chatrecord set extraflag=32768 where msgseq=?";		
           SQLiteDatabase db =UDatabase.getDb(true);
           db.execSQL(querySql, new Object[]{msgseq});
        	
	}

	/**
	 * True only when at least one row changed; the int id is bound as its string form.
	 */
	public boolean updateChatRecord(int id, ContentValues newValues){
		Query query = new Query();

        query.setTable("uu_chatrecord").where("_id=?", id+"").values(newValues);

		return sqliteTemplate.update(query)>0;
	}

	public boolean updateChatRecordByMsgseq(String msgseq, ContentValues newValues){
		Query query = new Query();

        query.setTable("uu_chatrecord").where("msgseq=?", msgseq).values(newValues);

		return sqliteTemplate.update(query)>0;
	}

	/**
	 * Deletes each row where the id is the sender or the receiver, for any owner uid and any type.
	 */
	public boolean deleteChatRecord(long uidfrom) {
		
		Query query =new Query();
		query.from("uu_chatrecord").where("(uidfrom = "+uidfrom+" or uidto="+uidfrom+")");
			
       return sqliteTemplate.delete(query);
	}
	
	@Override
	public boolean deleteChatRecordById(String generateId) {
		Query query =new Query();
		query.from("uu_chatrecord").where("msgseq = ?", generateId);
       return sqliteTemplate.delete(query);
	}

	public ChatRecord findChatRecord(int id) {
		Query query=new 	Query();
		query.from("uu_chatrecord",null).where("_id =?", id+"");		
		return sqliteTemplate.queryForObject(query, new ChatRecordMapper())	;	
	}

	@Override
	public List<ChatRecord> findChatRecord() {
		
		Query query = new Query();
		query.from("uu_chatrecord", null).orderBy("createdatnew DESC");
		List<ChatRecord> chatRecordList=sqliteTemplate.queryForList(query, new ChatRecordMapper());
		
		return chatRecordList;
	}
	
	/**
	 * 分页查询聊天记录
	 * @param pageID  页id
	 * @param pageSize 取多少条
	 * @param uidfrom 聊天记录的from
	 * @param uidto 聊天记录的to
	 */
	public List< ChatRecord> findpageChatRecord(int pageID, int pageSize, long uidfrom, long uidto,int msgtype) {
		
		// pageID counts from zero: pageID 2 with pageSize 20 gives "40,20", which skips 40 rows
		// and reads the next 20.
		String limitpar=(pageID*pageSize)+","+ pageSize;
		Query query = new Query();
		// Only the uidfrom-to-uidto direction matches; replies sent the other way are not
		// included.
		query.from("uu_chatrecord",null).where("uidfrom = ?", uidfrom)
								.where("uidto = ?", uidto)
								.where("type = ?", msgtype)
								.orderBy("_id DESC")
								.limit(limitpar);
		return 	sqliteTemplate.queryForList(query,new ChatRecordMapper());		
	}

	@Override
	public ChatRecord findLastMessage(long uid, long fid, int msgtype) {
		
		// "0,1" keeps just the first row of the ordered result.
		String limitpar="0,"+ 1;		
		Query query = new Query();
		// The peer fid may be on either side, the type is msgtype or one of 20480 and 20481, and
		// the highest _id wins.
		query.from("uu_chatrecord",null).where("(uidfrom = "+fid+" or uidto = "+fid+")")								
								.where("(type = "+msgtype+" or type = 20480 or type=20481 ) ")
								.where("uid = "+uid)
								.orderBy("_id DESC ")
								.limit(limitpar);
		List<ChatRecord> list = sqliteTemplate.queryForList(query,new ChatRecordMapper());
		// Returns null when nothing matched.
		return list!=null&&list.size()!=0?list.get(0):null;
	}
	
	/**
	 * Counts matching rows, selecting only the _id column, then rounds the count up to whole
	 * pages.
	 */
	@Override
	public int getPageNum(int pageSize, long fid, long uid, int msgtype) {
		
		Query query = new Query();
		query.from("uu_chatrecord",new String[]{"_id"})
			.where( "((uidfrom = "+fid+" and uid = "+uid +") or" +
						" (uidto = "+fid+" and uid = "+uid +"))")				
				.where("uid = "+uid)
				.where("type = ?", msgtype );
		Cursor cursor = sqliteTemplate.queryForCursor( query );
		int count = 0;
		if( cursor != null ){
			count = cursor.getCount();
			cursor.close();
		}
		int  pageNum = 0;
		if( count > 0 ){
			// Ceiling division: 45 rows with pageSize 20 gives 45/20 = 2 plus 1 for the remainder
			// of 5, so 3 pages; 40 rows gives exactly 2; 0 rows skips this and returns 0.
			pageNum = ( count )/pageSize + ( count%pageSize==0?0:1);
		}
		return pageNum;
	}
    
	@Override
	public boolean isExists(int time,long msg_id,long uid_from,String msg){
		Query q = new Query(UDatabase.getDb(false));
		q.from("uu_chatrecord",null)
			.where("createdatnew = ?", time)
			.where("msgid = ?", msg_id)
			.where("uidfrom = ?", uid_from)
			.where("message = ?", msg)
			.orderBy("_id DESC");
		Cursor cursor = q.select();
		boolean flag = false;
		if(cursor != null && cursor.getCount()>0){
			flag = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return flag;
	}
    
    /**
     * Writes every column, so an update through this map rewrites all fields. createdat is always
     * 0 here, and the time lives in createdatnew, which the mapper reads first.
     */
    private ContentValues chatRecordToValues(ChatRecord chatrecord){
    	
		ContentValues v = new ContentValues();

	    v.put("uidfrom", chatrecord.getUidFrom());
 		v.put("uidto", chatrecord.getUidTo());
		v.put("type",  chatrecord.getType());
		v.put("message", chatrecord.getMessage());
		v.put("ifread",  chatrecord.getIfRead());
		v.put("uid",  chatrecord.getUid());
		v.put("msgseq", chatrecord.getMsgseq());
		v.put("extraflag", chatrecord.getExtraflag());
		v.put("gid", chatrecord.getGid());
		v.put("grouptype", chatrecord.getGroupType());

		// 10001以上为审核
		v.put("approvalResult", chatrecord.getApprovalResult());   // 审核结果
		v.put("approvalStr", chatrecord.getApprovalStr());  // 审核信息
		v.put("approvalType", chatrecord.getApprovalType());  // 审核类型
		
		v.put("msgid", chatrecord.getMsgid());
		v.put("filename", chatrecord.getFilename());
		v.put("filesize", chatrecord.getFilesize());
		v.put("createdat", 0);
		v.put("createdatnew", chatrecord.getCreatedAt());

		return v;
	}

	@Override
	public List<ChatRecord> findpageCompoundChatRecord(int pageID,int pageSize, long fid, long uid,int msgtype) {
		
		// Same page arithmetic as findpageChatRecord; for example pageID 1 with pageSize 15 gives
		// "15,15".
		String limitpar=(pageID*pageSize)+","+ pageSize;
		Query query = new Query();
		// Unlike findpageChatRecord, both directions with fid match, and type msgtype sits
		// alongside 20480 and 20481.
		query.from("uu_chatrecord",null)
								.where("uid=" + uid)
								.where("(uidfrom = "+fid+" or uidto = "+fid+")")
								.where("(type = "+msgtype+" or type=20480 or type=20481 ) ")
								.orderBy("_id DESC")
								.limit(limitpar);
		return 	sqliteTemplate.queryForList(query,new ChatRecordMapper());		
	}

	@Override
	public boolean deleteChatRecordByUid(long uid, long fid) {
		Query query =new Query();
		query.from("uu_chatrecord").where("uid="+uid)
									.where("(type = 0 or type=20480 or type=20481 ) ")
									.where("(uidfrom = "+fid+" or uidto = "+fid+")");
	       return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteChatRecordByUid(long uid) {
		Query query =new Query();
		query.from("uu_chatrecord") .where("uid="+uid);
	       return sqliteTemplate.delete(query);
	}

	@Override
	public List<ChatRecord> findChatRecords(long fid, long uid) {
		Query query = new Query();
		query.from("uu_chatrecord", null)
				.where(" ( uidfrom = "+fid+" or uidto = "+fid+" ) ")
				.where("uid = ?",uid)
				.where("type = 0")
				.orderBy("createdatnew DESC");
		return  sqliteTemplate.queryForList(query, new ChatRecordMapper());
	}

	@Override
	public ChatRecord findLastSystemMessage(long uid) {
		
		String limitpar="0,"+ 1;		
		Query query = new Query();
		query.from("uu_chatrecord",null)
								.where("uid = "+uid+" and uidfrom <> "+uid +" and ( type = 4" +
		    					" or type = 1" +
		    					" or type = 3" +
		    					" or type = 65" +
		    					" or ((type = 10008 or type = 10009 or type = 10001 or type = 10003 or type = 10002 or type = 10007 or type = 10005 or type = 10004 or type = 10006) and gid <> 0 ))")
								
								.orderBy("_id DESC")
								.limit(limitpar);
		List<ChatRecord> list = sqliteTemplate.queryForList(query,new ChatRecordMapper());
		return list!=null&&list.size()!=0?list.get(0):null;
	}

	@Override
	public List<ChatRecord> findSystemMessage(long uid) {
		
		// Returns at most 10 rows. This filter leaves out the uidfrom <> uid condition, so records
		// sent by uid itself also match.
		String limitpar="0,"+ 10;		
		Query query = new Query();
		query.from("uu_chatrecord",null)
								.where("uid = "+uid+" and" +
										" (" +
										 "type = 4" +
			    						" or type = 1" +
			    				    	" or type = 3" +
			    				    	" or type = 65" +
																" or ((type = 10008 or type = 10009 or type = 10001 or type = 10003 or type = 10002 or type = 10007 or type = 10005 or type = 10004 or type = 10006) and gid <> 0 ))")
								.orderBy("_id DESC ")
								.limit(limitpar);
		List<ChatRecord> list = sqliteTemplate.queryForList(query,new ChatRecordMapper());
		return list;
	}

	@Override
	public void clearSystemMessage(long uid) {		
		// Deletes the same type set as findSystemMessage(uid), including rows sent by uid; the
		// delete result is ignored.
		Query query = new Query();
		query.from("uu_chatrecord")
								.where("uid = "+uid+" and" +
										" (" 
														+"type = 4" +
														" or type = 1" +
							    						" or type = 3" +
							    						" or type = 65" +
																" or ((type = 10008 or type = 10009 or type = 10001 or type = 10003 or type = 10002 or type = 10007 or type = 10005 or type = 10004 or type = 10006) and gid <> 0 ))");
		sqliteTemplate.delete(query);
	}

	@Override
	public List<ChatRecord> findAppMsg(int appid, String code, long uid,
			int start, int size) {
		// start is a row offset, not a page index: start 20 with size 10 gives "20,10".
		String limitpar = (start) + ","
				+ size;
		Query query = new Query();
		try {
			// The LIKE pattern requires the message to begin with the literal text
			// {"appid":<appid>,"permcode":"<code> in exactly that key order, and then anything. So
			// code works as a prefix: appid 7 with code "ab" also matches a permcode of "abc". If
			// building the query throws, the trace is printed and the query still runs with what
			// was set.
			query.from("uu_chatrecord", null)
					.where("uid = ?", uid)
					.where("type = ?", 100)
					.where("message like ?", "{\"appid\":"+appid+",\"permcode\":\""+code+"%")
					.orderBy("createdatnew DESC").limit(limitpar);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sqliteTemplate.queryForList(query, new ChatRecordMapper());
	}

	@Override
	public List<ChatRecord> findFriendMsg(long uid, long fid, int start,
			int size) {
		// A negative start is clamped to 0 before the limit string is built.
		start = start<0?0:start;
		String limitpar = (start) + ","
				+ size;
		Query query = new Query();
		try {
			query.from("uu_chatrecord", null)
					.where("uid = ?", uid)
					.where("(uidfrom = "+fid+" or uidto = "+fid+")")								
												.where("(type = 0 or type=20480 or type=20481 ) ")
					.orderBy("_id DESC").limit(limitpar);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sqliteTemplate.queryForList(query, new ChatRecordMapper());
	}

	@Override
	public int findCountAppMsg(int appid, String code, long uid) {
		Query query = new Query();
		try {
			query.from("uu_chatrecord", null)
					.where("uid = ?", uid)
					.where("type = ?", 100)
					.where("message like ?", "{\"appid\":"+appid+",\"permcode\":\""+code+"%");
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<ChatRecord> list = sqliteTemplate.queryForList(query, new ChatRecordMapper());
		return list != null?list.size():0;
	}

	@Override
	public int findCountFriendMsg(long uid, long fid) {
		Query query = new Query();
		try {
			query.from("uu_chatrecord", null)
					.where("uid = ?", uid)
					.where("(uidfrom = "+fid+" or uidto = "+fid+")")								
												.where("(type = 0 or type=20480 or type=20481 ) ");

		} catch (Exception e) {
			e.printStackTrace();
		}

		List<ChatRecord> list = sqliteTemplate.queryForList(query, new ChatRecordMapper());
		return list != null?list.size():0;
	}

	@Override
	public ChatRecord findLastMessageByAPP(long uid, int msgType, int appid,
			String code) {
		ChatRecord rec = null;
		String limitpar = 0 + "," + 1;
		Query query = new Query();
		try {
			query.from("uu_chatrecord", null).where("uid = ?", uid)
					.where("type = ?", msgType)
					.where("message like ?", "{\"appid\":"+appid+",\"permcode\":\""+code+"%")
					.orderBy("createdatnew DESC").limit(limitpar);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<ChatRecord> list = sqliteTemplate.queryForList(query,
				new ChatRecordMapper());
		return list != null && list.size() > 0 ? list.get(0) : rec;
	}

	@Override
	public void updateReadByApp(long uid, int msgType, int appid, String code) {
		Query query = new Query();
		ContentValues newValues = new ContentValues();
		newValues.put("ifread", 1);
		query.setTable("uu_chatrecord").where("uid = ?", uid).where("ifread = ?", 0)
				.where("type = ?", msgType)
				.where("message like ?", "{\"appid\":"+appid+",\"permcode\":\""+code+"%")
				.values(newValues);
		sqliteTemplate.update(query);
	}

	@Override
	public boolean deleteReadByApp(long uid, int msgType, int appid, String code) {
		Query query = new Query();
		query.setTable("uu_chatrecord").where("uid = ?", uid)
				.where("type = ?", msgType)
				.where("message like ?", "{\"appid\":"+appid+",\"permcode\":\""+code+"%");
		return sqliteTemplate.delete(query);
	}

	@Override
	public void updateReadBySystemMsg(long uid) {
		Query query = new Query();
		ContentValues newValues = new ContentValues();
		newValues.put("ifread", 1);
		query.setTable("uu_chatrecord").where("uid = ?", uid).where("ifread = ?", 0)
				.where("(type = 4 or type = 1 or type = 3" +
						" or ((type = 10008 or type = 10009 or type = 10001 or type = 10003 or type = 10002 or type = 10007 or type = 10005 or type = 10004 or type = 10006) and gid <> 0 ))")
				.values(newValues);
		sqliteTemplate.update(query);
	}

	@Override
	public List<ChatRecord> findSystemMessage(long uid,int start,int size) {
		String limitpar = (start) + ","
				+ size;
		Query query = new Query();
		try {
			query.from("uu_chatrecord", null)
					.where("uid = " + uid + " and uidfrom <> " + uid
							+ " and (" + "type = 4"
							+ " or type = 1"
							+ " or type = 3"
							+ " or type = 65"
							+ " or ( (type = 10008 or type = 10009 or type = 10001 or type = 10003 or type = 10002 or type = 10007 or type = 10005 or type = 10004 or type = 10006)"
							+ " and gid <> 0 ))")
					.orderBy("_id DESC").limit(limitpar);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		List<ChatRecord> list = sqliteTemplate.queryForList(query,
				new ChatRecordMapper());
		return list;
	}

	@Override
	public int findCountSystemMessage(long uid) {
		Query query = new Query();
		try {
			query.from("uu_chatrecord", null)
					.where("uid = " + uid + " and uidfrom <> " + uid + " and (" + "type = 4"
							+ " or type = 1"
							+ " or type = 3"
							+ " or type = 65"
							+ " or ( (type = 10008 or type = 10009 or type = 10001 or type = 10003 or type = 10002 or type = 10007 or type = 10005 or type = 10004 or type = 10006)"
							+ " and gid <> 0 ))");
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<ChatRecord> list = sqliteTemplate.queryForList(query,
				new ChatRecordMapper());
		return list != null?list.size():0;
	}

	@Override
	public boolean deleteChartRecordGroupSystemMsg(long uid, long gid) {
		if(gid == 0){
			return false;
		}else{
			Query query = new Query();
			query.from("uu_chatrecord").where("uid = "+uid).where("gid="+gid);
			return sqliteTemplate.delete(query);
		}
	}
	
}
