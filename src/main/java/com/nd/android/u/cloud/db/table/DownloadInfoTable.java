/*
 * Declares the uu_downloadInfo table, which records a download's start and end positions,
 * completed size, URL, appid and file name, and rebuilds a DownloadInfo from a cursor row.
 * CREATE_TABLE creates the table, and parseCursor reads the current row by column name.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.DownloadInfo;

/**
 * @description 下载信息
 */
public class DownloadInfoTable implements BaseColumns
{
	public static final String TAG = "UserInfo";
	public static final String TABLE_NAME = "uu_downloadInfo";

	public static final String FIELD_STARTPOS = "startPos"; // 开始位置
	public static final String FIELD_ENDPOS = "endPos"; // 结束位置
	public static final String FIELD_COMPELETESIZE = "compeleteSize"; // 完成度
	public static final String FIELD_URL = "url"; // 文件下载路径
	public static final String FIELD_APPID = "appid";//下载内容标识
	public static final String FIELD_NAME = "name"; // 文件名称

	public static final String[] TABLE_COLUMNS = new String[]
	{

	_ID, FIELD_STARTPOS, FIELD_ENDPOS, FIELD_COMPELETESIZE, FIELD_URL, FIELD_APPID,FIELD_NAME

	};

	/**
	 * _ID autoincrements, so each insert gets its own row. No constraint here stops two rows from
	 * sharing the same url or appid.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" + _ID
			+ " integer primary key autoincrement, " + FIELD_STARTPOS + " integer ," + FIELD_ENDPOS + " integer, "
			+ FIELD_COMPELETESIZE + " integer, " + FIELD_URL + " text, " + FIELD_APPID + " integer, "+ FIELD_NAME + " text )";

	/**
	 * Does not move the cursor, so the caller must have placed it on a row. A null or empty cursor
	 * logs a warning and returns null.
	 */
	public static DownloadInfo parseCursor(Cursor cursor)
	{
		DownloadInfo info = null;
		if (cursor != null && cursor.getCount() != 0)
		{
			info = new DownloadInfo();
			info.setStartPos(cursor.getInt(cursor.getColumnIndex(FIELD_STARTPOS)));
			info.setEndPos(cursor.getInt(cursor.getColumnIndex(FIELD_ENDPOS)));
			info.setCompeleteSize(cursor.getInt(cursor.getColumnIndex(FIELD_COMPELETESIZE)));
			info.setUrl(cursor.getString(cursor.getColumnIndex(FIELD_URL)));
			info.setName(cursor.getString(cursor.getColumnIndex(FIELD_NAME)));
			info.setAppid(cursor.getInt(cursor.getColumnIndex(FIELD_APPID)));
		}
		else
		{
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			info = null;
		}
		return info;
	}

}
