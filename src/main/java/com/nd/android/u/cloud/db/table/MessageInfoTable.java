/*
 * Defines uu_messageinfo, the store of messages with their body, type, time, delivery counters,
 * receivers and owner uid, and rebuilds a MessageInfo from a cursor row. parseCursor reads time as
 * a string and parses it with UDatabase.DB_DATE_FORMATTER, so stored times must follow that
 * formatter's format. The caller owns the cursor and must close it.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.MessageInfo;
import com.nd.android.u.cloud.db.UDatabase;

import java.text.ParseException;

/**
 * @description 消息信息
 */
public class MessageInfoTable implements BaseColumns {
	public static final String TAG = "MessageInfoTable";
	public static final String TABLE_NAME = "uu_messageinfo"; // 信息

	/**
	 * This holds the same name as BaseColumns._ID, so either constant refers to the autoincrement
	 * key.
	 */
	public static final String FIELD_ID = "_id"; // ID
	public static final String FIELD_TIME = "time"; // 消息收到或发送时间
	public static final String FIELD_MSG = "msg"; // 消息体
	public static final String FIELD_MSGTYPE = "msgtype"; // 消息类型

	public static final String FIELD_SUCNUM = "sucnum"; // 发送成功数
	public static final String FIELD_TOTALNUM = "totalnum"; // 消息发送总数 或
															// 接收消息时为0
	public static final String FIELD_SENDTONAME = "sendtoname"; // 联系人名称列表框
	public static final String FIELD_RECEIVERIDS = "receiverids";
	public static final String FIELD_FAILEDNUM = "failednum"; // 发送失败数 或
																// 接收消息时为0
	public static final String FIELD_RECEIVERADMIT = "receiveradmit"; // 接收回执数
																		// 或
																		// 接收消息时为0
	public static final String FIELD_REPLYNUM = "replynum"; // 回复数 或 接收消息时为0
	public static final String FIELD_SELFUID = "selfuid"; // 自己的UID
	public static final String FIELD_SMSID = "smsid"; // 短信ID
	public static final String FIELD_ISSUCCESS = "issuccess"; // 是否发送成功
	public static final String FIELD_ISREAD = "isread"; // 消息是否已读

	/**
	 * This array starts with _id and orders columns differently from CREATE_TABLE. parseCursor
	 * reads by name, so the order does not matter.
	 */
	public static final String[] TABLD_COLUMNS = new String[] { FIELD_ID,
			FIELD_TIME, FIELD_MSG, FIELD_MSGTYPE, FIELD_SUCNUM, FIELD_TOTALNUM, FIELD_SENDTONAME, 
			FIELD_RECEIVERIDS, FIELD_FAILEDNUM, FIELD_RECEIVERADMIT, FIELD_REPLYNUM, FIELD_SELFUID, FIELD_SMSID, FIELD_ISSUCCESS, FIELD_ISREAD};
	/**
	 * time and selfuid are declared not null, so every row carries a timestamp string for
	 * parseCursor to parse and an owner uid.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
			+ FIELD_ID + " integer primary key autoincrement, "
			+ FIELD_MSGTYPE + " integer, " 
			+ FIELD_MSG + " text, " 
			+ FIELD_TIME + " date not null, "
			+ FIELD_SUCNUM + " integer, " 
			+ FIELD_TOTALNUM + " integer,"
			+ FIELD_SENDTONAME + " text,"
			+ FIELD_RECEIVERIDS + " text," 
			+ FIELD_FAILEDNUM + " integer, "
			+ FIELD_ISSUCCESS + " integer, " 
			+ FIELD_RECEIVERADMIT + " integer, "
			+ FIELD_ISREAD + " integer, " 
			+ FIELD_REPLYNUM + " integer,"
			+ FIELD_SMSID + " text," 
			+ FIELD_SELFUID + " BIGINT not null" + ")";

	/**
	 * attention: Cursor在使用的时候,外面自己关闭Cursor!
	 */
	public static MessageInfo parseCursor(Cursor cursor) {
		// Reads the cursor's current row without moving it. A null or empty cursor returns null,
		// with no log.
		MessageInfo message = null;
		if (cursor != null && cursor.getCount() != 0) {
			message = new MessageInfo();
			// If the stored time does not match the formatter, a warning is logged and the time
			// stays unset, while every other field is still filled.
			try {
				message.setTime(UDatabase.DB_DATE_FORMATTER.parse(cursor.getString(cursor.getColumnIndex(FIELD_TIME))));
			} catch (ParseException e) {
				Log.w(TAG,"消息管理时间获取失败");
			}
			message.setMsg(cursor.getString(cursor.getColumnIndex(FIELD_MSG)));
			message.setMsgtype(cursor.getInt(cursor.getColumnIndex(FIELD_MSGTYPE)));
			message.setSucnum(cursor.getInt(cursor.getColumnIndex(FIELD_SUCNUM)));

			message.setTotalnum(cursor.getInt(cursor.getColumnIndex(FIELD_TOTALNUM)));
			message.setIssuccess(cursor.getInt(cursor.getColumnIndex(FIELD_ISSUCCESS)));

			message.setSendtoname(cursor.getString(cursor.getColumnIndex(FIELD_SENDTONAME)));
			message.setReceiver_ids(cursor.getString(cursor.getColumnIndex(FIELD_RECEIVERIDS)));
			message.setFailednum(cursor.getInt(cursor.getColumnIndex(FIELD_FAILEDNUM)));
			message.setReceiveradmit(cursor.getInt(cursor.getColumnIndex(FIELD_RECEIVERADMIT)));
			message.setReplynum(cursor.getInt(cursor.getColumnIndex(FIELD_REPLYNUM)));
			message.setSmsid(cursor.getString(cursor.getColumnIndex(FIELD_SMSID)));
			message.setSelfuid(cursor.getLong(cursor.getColumnIndex(FIELD_SELFUID)));
			message.setIsRead(cursor.getInt(cursor.getColumnIndex(FIELD_ISREAD)));
		}

		return message;
	}
}
