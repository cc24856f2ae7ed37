/*
 * Holds the schema of the uu_commonsettinconfig table of notification and display settings, all
 * stored as integer columns, and converts a cursor row into a CommonSettingConfig. CREATE_TABLE
 * builds the table. parseCursor copies values by column name into the bean's setters, reading
 * whatever row the cursor is on.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.CommonSettingConfig;

/**
 * @description 通用设置信息
 * 
 */
public class CommonSettingConfigTable implements BaseColumns
{
	public static final String TAG = "CommonSettingConfigTable";
	public static final String TABLE_NAME = "uu_commonsettinconfig";

	/**
	 * The quiet period's start and end are each kept as separate hour and minute integers, so a
	 * start of 22:30 is stored as receivestarthour 22 and receivestartminute 30.
	 */
	public static final String FIELD_RECEIVESTART_HOUR = "receivestarthour"; // 接收不受打扰开始时间
	public static final String FIELD_RECEIVESTART_MINUTE = "receivestartminute"; // 接收不受打扰开始时间
	public static final String FIELD_RECEIVEEND_HOUR = "receiveendhour"; // 接收不受打扰结束时间
	public static final String FIELD_RECEIVEEDN_MINUTE = "receiveednminute"; // 接收不受打扰结束时间
	public static final String FIELD_OPENVIBRA = "openvibra"; // 开启震动功能
	public static final String FIELD_NEWMSG_NOTIFICATION = "newmsg_notification"; // 新消息通知模式
	public static final String FIELD_SILENT = "silent"; // 静默接收
	public static final String FIELD_LANDSCAPE_MODE = "Landscape_mode"; // 横屏模式
	public static final String FIELD_TOUCHVIBRATE = "touchVibrate"; // 触屏震动
	public static final String FIELD_POPUP_REMINDER = "popup_reminder"; // 弹出提醒
	public static final String FIELD_RECMSG_BACKGROUND = "recmsg_background"; // 接收聊天消息时，自动调出聊天窗口
	public static final String FIELD_AUTO_VERSION_CK = "auto_version_ck"; // 版本更新
	public static final String FIELD_LIGHT_REMINDER = "lightReminder"; // 闪烁提醒

	/**
	 * The order here differs from CREATE_TABLE, where openvibra comes before newmsg_notification.
	 * This is harmless because rows are read by column name, not by position.
	 */
	public static final String[] TABLE_COLUMNS = new String[]
	{

	_ID, FIELD_RECEIVESTART_HOUR, FIELD_RECEIVESTART_MINUTE, FIELD_RECEIVEEND_HOUR, FIELD_RECEIVEEDN_MINUTE,
			FIELD_NEWMSG_NOTIFICATION, FIELD_OPENVIBRA, FIELD_SILENT, FIELD_LANDSCAPE_MODE, FIELD_TOUCHVIBRATE,
			FIELD_POPUP_REMINDER, FIELD_RECMSG_BACKGROUND, FIELD_AUTO_VERSION_CK, FIELD_LIGHT_REMINDER

	};

	/**
	 * Every setting column is declared integer with no default, so a row inserted without a value
	 * for a setting leaves that column NULL. _ID autoincrements.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" + _ID
			+ " integer primary key autoincrement, " + FIELD_RECEIVESTART_HOUR + " integer,"
			+ FIELD_RECEIVESTART_MINUTE + " integer," + FIELD_RECEIVEEND_HOUR + " integer, " + FIELD_RECEIVEEDN_MINUTE
			+ " integer," + FIELD_OPENVIBRA + " integer, " + FIELD_NEWMSG_NOTIFICATION + " integer, " + FIELD_SILENT
			+ " integer, " + FIELD_LANDSCAPE_MODE + " integer, " + FIELD_TOUCHVIBRATE + " integer, "
			+ FIELD_POPUP_REMINDER + " integer, " + FIELD_RECMSG_BACKGROUND + " integer, " + FIELD_AUTO_VERSION_CK
			+ " integer, " + FIELD_LIGHT_REMINDER + " integer " + ")";

	/**
	 * Takes values from the cursor's current row without moving it, so the caller must already be
	 * on a row. A null cursor, or one with zero rows, logs a warning and returns null. Each column
	 * read must be in the query's projection, since getColumnIndex returns -1 for an absent name.
	 */
	public static CommonSettingConfig parseCursor(Cursor cursor)
	{
		CommonSettingConfig config = null;
		if (cursor != null && cursor.getCount() != 0)
		{
			config = new CommonSettingConfig();
			config.setNewmsg_notification(cursor.getInt(cursor.getColumnIndex(FIELD_NEWMSG_NOTIFICATION)));
			config.setSilent(cursor.getInt(cursor.getColumnIndex(FIELD_SILENT)));
			config.setLandscape_mode(cursor.getInt(cursor.getColumnIndex(FIELD_LANDSCAPE_MODE)));
			config.setTouchVibrate(cursor.getInt(cursor.getColumnIndex(FIELD_TOUCHVIBRATE)));
			config.setPopup_reminder(cursor.getInt(cursor.getColumnIndex(FIELD_POPUP_REMINDER)));
			config.setRecmsg_background(cursor.getInt(cursor.getColumnIndex(FIELD_RECMSG_BACKGROUND)));
			config.setReceivestart_hour(cursor.getInt(cursor.getColumnIndex(FIELD_RECEIVESTART_HOUR)));
			config.setReceivestart_minute(cursor.getInt(cursor.getColumnIndex(FIELD_RECEIVESTART_MINUTE)));
			config.setReceiveend_hour(cursor.getInt(cursor.getColumnIndex(FIELD_RECEIVEEND_HOUR)));
			config.setReceiveedn_minute(cursor.getInt(cursor.getColumnIndex(FIELD_RECEIVEEDN_MINUTE)));
			config.setLightReminder(cursor.getInt(cursor.getColumnIndex(FIELD_LIGHT_REMINDER)));
		}
		else
		{
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			config = null;
		}
		return config;
	}
}
