/*
 * Describes the group chat record table: its name, column constants, creation SQL and three index
 * statements. It also provides parseCursor, which copies the cursor's current row into a
 * ChatGroupRecord. The creation statement and TABLD_COLUMNS name the same fifteen columns in
 * different orders, and parseCursor reads columns by name, so order does not matter to it.
 * Creation time comes from two columns: createdat is required, while createdatnew defaults to 0
 * and overrides createdat only when positive.
 */
package com.nd.android.u.chat.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.nd.android.u.chat.bean.ChatGroupRecord;

/**
 * Implementing BaseColumns supplies the _ID name used for FIELD_ID, the autoincrement key.
 */
public class ChatGroupRecordTable implements BaseColumns{
	public static final String TAG = "ChatGroupRecordTable";
	public static final String TABLE_NAME ="uu_chatgrouprecord";
	/**@COMMENT:唯一标识符*/
	public static final String FIELD_ID = _ID;
	/**@COMMENT:创建时间*/
	public static final String FIELD_CREATEDAT = "createdat";
	/**@COMMENT:新的发生时间*/
	public static final String FIELD_CREATEDAT_NEW = "createdatnew";
	/**@COMMENT:发送人UC*/
	public static final String FIELD_UIDFROM = "uidfrom";
	/**@COMMENT:接收端UC*/
	public static final String FIELD_UID = "uid";
	/**@COMMENT:群类型*/
	public final static String FIELD_GROUPTYPE = "grouptype";
	/**@COMMENT:接收群的gid*/
	public static final String FIELD_GID = "gid";
	/**@COMMENT:消息类型*/
	public static final String FIELD_TYPE = "type";
	/**@COMMENT:聊天内容*/
	public static final String FIELD_MESSAGE = "message";
	/**@COMMENT:是否已读*/
	public static final String FIELD_IFREAD = "ifread";
	/**@COMMENT:消息序列*/
	public static final String FIELD_MSGSEQ = "msgseq";
	/**@COMMENT:服务器消息唯一id*/
	public static final String FIELD_MSGID = "msgid";
	/**@COMMENT:消息扩展标识*/
	public static final String FIELD_EXTRAFLAG = "extraflag";
	/**@COMMENT:文件、图片名称*/
	public static final String FIELD_FILENAME = "filename";
	/**@COMMENT:文件、图片大小*/
	public static final String FIELD_FILESIZE = "filesize";
	
	/**
	 * Holds all fifteen columns of CREATE_TABLE by constant, in its own order.
	 */
	public final static String[] TABLD_COLUMNS ={
												FIELD_ID,
												FIELD_CREATEDAT,
												FIELD_UIDFROM,
												FIELD_GROUPTYPE,
												FIELD_TYPE,
												FIELD_UID,
												FIELD_MESSAGE,
												FIELD_GID,
												FIELD_IFREAD,
												FIELD_MSGSEQ,
												FIELD_EXTRAFLAG,
												FIELD_MSGID,
												FIELD_FILENAME,
												FIELD_FILESIZE,
												FIELD_CREATEDAT_NEW
												};
	/**
	* @COMMENT:创建表的语句
	*/
	public final static String CREATE_TABLE = "create table " + TABLE_NAME + " ("
												+ FIELD_ID+" integer primary key autoincrement, "		             //唯一标识符
												+ FIELD_CREATEDAT + " integer not null, " //创建时间
												+ FIELD_UIDFROM + " BIGINT, " 			   //发送端的UC
												+ FIELD_GROUPTYPE + " BIGINT, " 		 //群类型
												+ FIELD_UID + " BIGINT, " 			   //接收端的UC
												+ FIELD_TYPE + " integer, " 	//消息类型
												+ FIELD_MESSAGE + " text, " 		//聊天内容
												+ FIELD_GID + " text, "			//群gid
												+ FIELD_IFREAD + " integer, " 		//是否已读
												+ FIELD_MSGSEQ + " text, " 		//消息序列
												+ FIELD_MSGID + " BIGINT, " 		//消息ID
												+ FIELD_EXTRAFLAG + " integer," 		//消息结构的扩展标志extraFlag
												+ FIELD_FILENAME + " text,"       //文件名称filename
												+ FIELD_FILESIZE + " BIGINT,"       //文件大小filesize
												+ FIELD_CREATEDAT_NEW + " integer default 0"       //新的创建时间
												+ ")";
	
	/**
	 * 查询优化索引(uid, gid, uidfrom)
	 */
	public final static String CREATE_INDEX = "CREATE INDEX " + TABLE_NAME + "_INDEX1 ON " + TABLE_NAME
			+ "(" + FIELD_UID + "," + FIELD_GID + "," + FIELD_UIDFROM +")";
	
	/**
	 * 查询优化索引(createdat, createdatnew, msgid, uidfrom, message)
	 */
	public final static String CREATE_INDEX_2 = "CREATE INDEX " + TABLE_NAME + "_INDEX2 ON " + TABLE_NAME
			+ "(" + FIELD_CREATEDAT + "," + FIELD_CREATEDAT_NEW
			+ "," + FIELD_MSGID + "," + FIELD_UIDFROM+","+FIELD_MESSAGE+")";
    
    /**
     * Unlike CREATE_INDEX_2, it starts with createdatnew and leaves out createdat.
     */
    public final static String CREATE_INDEX_3 = "CREATE INDEX " + TABLE_NAME + "_INDEX3 ON " + TABLE_NAME
			+ "(" + FIELD_CREATEDAT_NEW
			+ "," + FIELD_MSGID + "," + FIELD_UIDFROM+","+FIELD_MESSAGE+")";
	
	/**
	 * Reads only the cursor's current row, so the caller must already have moved the cursor onto a
	 * row; a null or empty cursor gives null.
	 */
	public static ChatGroupRecord parseCursor(Cursor cursor)
	{
		ChatGroupRecord chatrecord = null;
		
		if(cursor != null && cursor.getCount() != 0)
		{
			chatrecord = new ChatGroupRecord();
			// createdatnew 大于0时优先使用，否则使用 createdat
			final int creatNew = cursor.getInt(cursor.getColumnIndex(FIELD_CREATEDAT_NEW));
			// Example: createdatnew 1200 with createdat 1000 gives 1200; the default 0, or any
			// negative value, falls back to 1000.
			if (creatNew>0) {
				chatrecord.setCreatedAt(creatNew);
			}else{
				chatrecord.setCreatedAt(cursor.getInt(cursor.getColumnIndex(FIELD_CREATEDAT)));
			}
			chatrecord.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
			chatrecord.setGroupType(cursor.getInt(cursor.getColumnIndex(FIELD_GROUPTYPE)));
			// gid is a text column in this table, so it is read as a string.
			chatrecord.setGid(cursor.getString(cursor.getColumnIndex(FIELD_GID)));
			chatrecord.setUidFrom(cursor.getLong(cursor.getColumnIndex(FIELD_UIDFROM)));
			chatrecord.setType(cursor.getInt(cursor.getColumnIndex(FIELD_TYPE)));
			chatrecord.setMessage(cursor.getString(cursor.getColumnIndex(FIELD_MESSAGE)));
			chatrecord.setIfRead(cursor.getInt(cursor.getColumnIndex(FIELD_IFREAD)));
			chatrecord.setMsgseq(cursor.getString(cursor.getColumnIndex(FIELD_MSGSEQ)));
			chatrecord.setExtraflag(cursor.getInt(cursor.getColumnIndex(FIELD_EXTRAFLAG)));
			// msgid, uidfrom and filesize are BIGINT columns read with getLong, while createdat
			// and createdatnew are read with getInt.
			chatrecord.setMsgid(cursor.getLong(cursor.getColumnIndex(FIELD_MSGID)));
			chatrecord.setFilename(cursor.getString(cursor.getColumnIndex(FIELD_FILENAME)));
			chatrecord.setFilesize(cursor.getLong(cursor.getColumnIndex(FIELD_FILESIZE)));
		}
		
		return chatrecord;
	}
	
}
