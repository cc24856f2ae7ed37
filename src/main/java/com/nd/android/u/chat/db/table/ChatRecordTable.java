/*
 * Describes the one-to-one chat record table: its name, column constants, creation SQL and three
 * indexes. It also provides parseCursor, which builds a ChatRecord from the cursor's current row.
 * It mirrors the group record table but adds uidto beside uidfrom and uid, plus three approval
 * columns, giving nineteen columns in both CREATE_TABLE and TABLD_COLUMNS. As there, createdatnew
 * defaults to 0 and replaces the required createdat only when positive.
 */
package com.nd.android.u.chat.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.nd.android.u.chat.bean.ChatRecord;

public class ChatRecordTable implements BaseColumns{

	public static final String TAG = "ChatRecordTable";
	public static final String TABLE_NAME ="uu_chatrecord";
	/**@COMMENT:唯一标识符*/
	public static final String FIELD_ID = _ID;
	/**@COMMENT:创建时间*/
	public static final String FIELD_CREATEDAT = "createdat";
    /**@COMMENT:新的发生时间*/
    public static final String FIELD_CREATEDAT_NEW = "createdatnew";
	/**@COMMENT:发送人UC*/
	public static final String FIELD_UIDFROM = "uidfrom";
	/**@COMMENT:接收端UC*/
	public static final String FIELD_UIDTO = "uidto";
	/**@COMMENT:聊天主窗口UC(接收端UC或对方UC)*/
	public static final String FIELD_UID = "uid";
	/**@COMMENT:群类型*/
	public final static String FIELD_GROUPTYPE = "grouptype";
	/**@COMMENT:群gid*/
	public static final String FIELD_GID = "gid";
	/**@COMMENT:消息类型*/
	public static final String FIELD_TYPE = "type";
	/**@COMMENT:聊天内容*/
	public static final String FIELD_MESSAGE = "message";
	/**@COMMENT:是否已读*/
	public static final String FIELD_IFREAD = "ifread";
	/**@COMMENT:消息序列*/
	public static final String FIELD_MSGSEQ = "msgseq";
	/**@COMMENT:消息扩展标识*/
	public static final String FIELD_EXTRAFLAG = "extraflag";

	/**
	 * The three approval columns are stored as integer, integer and text, and parseCursor reads
	 * them with getInt, getInt and getString.
	 */
	public static final String FIELD_APPROVALRESULT = "approvalResult";

	public static final String FIELD_APPROVALTYPE = "approvalType";

	public static final String FIELD_APPROVALSTR = "approvalStr";
	
	/**@COMMENT:服务器消息唯一id*/
	public static final String FIELD_MSGID = "msgid";
	/**@COMMENT:文件、图片名称*/
	public static final String FIELD_FILENAME = "filename";
	/**@COMMENT:文件、图片大小*/
	public static final String FIELD_FILESIZE = "filesize";
	
	/**
	 * Holds all nineteen columns of CREATE_TABLE by constant, in a different order from the
	 * creation statement.
	 */
	public final static String[] TABLD_COLUMNS ={
												FIELD_ID,
												FIELD_CREATEDAT,
												FIELD_UIDFROM,
												FIELD_UIDTO,
												FIELD_TYPE,
												FIELD_UID,
												FIELD_MESSAGE,
												FIELD_IFREAD,
												FIELD_MSGSEQ,
												FIELD_EXTRAFLAG,
												FIELD_GROUPTYPE,
												FIELD_APPROVALRESULT,
												FIELD_APPROVALTYPE,
												FIELD_APPROVALSTR,
												FIELD_GID,
												FIELD_MSGID,
												FIELD_FILENAME,
												FIELD_FILESIZE,
												FIELD_CREATEDAT_NEW
												};
	/**
	 * createdat is declared not null, so every insert must supply it; createdatnew has default 0,
	 * which parseCursor treats as absent.
	 */
	public final static String CREATE_TABLE = "create table " + TABLE_NAME + " ("
												+ FIELD_ID+" integer primary key autoincrement, "		             //唯一标识符
												+ FIELD_CREATEDAT + " integer not null, " //创建时间
												+ FIELD_UIDFROM + " BIGINT, " 			   //发送端的UC
												+ FIELD_UIDTO + " BIGINT, " 		 //接收端的UC
												+ FIELD_UID + " BIGINT, " 			   //聊天窗口的UC
												+ FIELD_GROUPTYPE + " BIGINT, " 		 //群类型
												+ FIELD_TYPE + " integer, " 	   //消息类型
												+ FIELD_MESSAGE + " text, " 		   //聊天内容
												+ FIELD_IFREAD + " integer, " 		  //是否已读
												+ FIELD_MSGSEQ + " text, " 	//消息序列
												+ FIELD_GID + " text, "		//群gid
												+ FIELD_APPROVALRESULT + " integer," 	//审批构的扩展标志approvalresult
												+ FIELD_APPROVALTYPE + " integer," 	//审批构的扩展标志approvaltype
												+ FIELD_APPROVALSTR + " text," 	//审批构的扩展标志approvalstr
												+ FIELD_MSGID + " BIGINT, " 	//消息id
												+ FIELD_EXTRAFLAG + " integer, " 	//消息结构的扩展标志extraFlag
												+ FIELD_FILENAME + " text, "       //文件名称filename
												+ FIELD_FILESIZE + " BIGINT,"       //文件大小filesize
												+ FIELD_CREATEDAT_NEW + " integer default 0"       //新的创建时间
												+ ")";
	/**
	 * 查询优化索引(uid, type)
	 */
	public final static String CREATE_INDEX = "CREATE INDEX " + TABLE_NAME + "_INDEX1 ON " + TABLE_NAME
			+ "(" + FIELD_UID + "," + FIELD_TYPE + ")";
	
	/**
	 * 查询优化索引(createdat, msgid, uidfrom, message)
	 */
	public final static String CREATE_INDEX_2 = "CREATE INDEX " + TABLE_NAME + "_INDEX2 ON " + TABLE_NAME
			+ "(" + FIELD_CREATEDAT + "," + FIELD_MSGID + "," + FIELD_UIDFROM+","+FIELD_MESSAGE+")";
	
	/**
	 * 查询优化索引(createdat, createdatnew, msgid, uidfrom, message)
	 */
	public final static String CREATE_INDEX_3 = "CREATE INDEX " + TABLE_NAME + "_INDEX3 ON " + TABLE_NAME
			+ "(" + FIELD_CREATEDAT + "," + FIELD_CREATEDAT_NEW 
			+ "," + FIELD_MSGID + "," + FIELD_UIDFROM+","+FIELD_MESSAGE+")";
	
	/**
	 * A null or empty cursor gives null; otherwise only the current row is read, so the cursor
	 * must already be positioned on a row.
	 */
	public static ChatRecord parseCursor(Cursor cursor){
		ChatRecord chatrecord = null;
		
		if(cursor != null && cursor.getCount() != 0)
		{
			chatrecord = new ChatRecord();
			// Example: createdatnew 0 with createdat 1000 gives 1000; createdatnew 1200 gives 1200
			// whatever createdat holds.
			final int creatNew = cursor.getInt(cursor.getColumnIndex(FIELD_CREATEDAT_NEW));
			if (creatNew>0) {
				chatrecord.setCreatedAt(creatNew);
			}else{
				chatrecord.setCreatedAt(cursor.getInt(cursor.getColumnIndex(FIELD_CREATEDAT)));
			}
			
			chatrecord.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
			chatrecord.setUidTo(cursor.getLong(cursor.getColumnIndex(FIELD_UIDTO)));
			chatrecord.setUidFrom(cursor.getLong(cursor.getColumnIndex(FIELD_UIDFROM)));
			chatrecord.setType(cursor.getInt(cursor.getColumnIndex(FIELD_TYPE)));
			chatrecord.setMessage(cursor.getString(cursor.getColumnIndex(FIELD_MESSAGE)));
			chatrecord.setIfRead(cursor.getInt(cursor.getColumnIndex(FIELD_IFREAD)));
			// gid is a text column here, read as a string unlike the numeric uid columns.
			chatrecord.setGid(cursor.getString(cursor.getColumnIndex(FIELD_GID)));
			chatrecord.setMsgseq(cursor.getString(cursor.getColumnIndex(FIELD_MSGSEQ)));
			chatrecord.setExtraflag(cursor.getInt(cursor.getColumnIndex(FIELD_EXTRAFLAG)));

			// grouptype is declared BIGINT but read with getInt.
			chatrecord.setGroupType(cursor.getInt(cursor.getColumnIndex(FIELD_GROUPTYPE)));
			chatrecord.setApprovalResult(cursor.getInt(cursor.getColumnIndex(FIELD_APPROVALRESULT)));
			chatrecord.setApprovalStr(cursor.getString(cursor.getColumnIndex(FIELD_APPROVALSTR)));
			chatrecord.setApprovalType(cursor.getInt(cursor.getColumnIndex(FIELD_APPROVALTYPE)));

			chatrecord.setMsgid(cursor.getLong(cursor.getColumnIndex(FIELD_MSGID)));
			chatrecord.setFilename(cursor.getString(cursor.getColumnIndex(FIELD_FILENAME)));
			chatrecord.setFilesize(cursor.getLong(cursor.getColumnIndex(FIELD_FILESIZE)));
		}
		
		return chatrecord;	
	}
}
