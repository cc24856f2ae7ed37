/*
 * Defines uu_app, where each row describes one menu entry of an app for a user: its name, type,
 * open and business URLs, package name, product code, open target, display flag, version, download
 * URL, md5 and notes. It also maps a cursor row to an OapApp. CREATE_TABLE and CREATE_INDEX build
 * the table and its uid index, and parseCursor reads columns by name from the current row.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.OapApp;

/**
 * @description App信息管理类
 */
public class OapAppTable implements BaseColumns
{
	public static final String TAG = "OapAppTable";
	public static final String TABLE_NAME = "uu_app";

	/**
	 * uid, appid and code together form the primary key. One user can hold many apps, and one app
	 * many codes, but each triple appears only once.
	 */
	public static final String FIELD_UID = "uid"; // pk1 主键
	public static final String FIELD_APPID = "appid"; // pk2 应用ID
	public static final String FIELD_CODE = "code"; // pk3 菜单标识

	public static final String FIELD_NAME = "name"; // 设置项名称
	public static final String FIELD_MENUTYPE = "menutype";// 设置标识
	public static final String FIELD_URL = "url";// 菜单接口地址
	public static final String FIELD_BUSSURL = "bussurl";// 菜单业务url
	public static final String FIELD_PACKET_NAME = "packet_name";// 产品包名称
	public static final String FIELD_PRODUCT_CODE = "product_code";// 产品编号
	public static final String FIELD_TARGET = "target";// 打开方式
	public static final String FIELD_DISPLAY = "display";// 是否显示
	public static final String FIELD_VER = "ver";// 软件版本号
	public static final String FIELD_VERNAME = "vername";// 软件版本名称
	public static final String FIELD_DOWNLOAD_URL = "downurl";// 下载地址
	public static final String FIELD_MD5 = "md5";// 软件校验码
	public static final String FIELD_NOTES = "notes";// 说明

	/**
	 * All sixteen columns after _ID are listed, in the same order as in CREATE_TABLE.
	 */
	public static final String[] TABLE_COLUMNS = new String[]
	{

	_ID, FIELD_UID, FIELD_APPID, FIELD_CODE, FIELD_NAME, FIELD_MENUTYPE, FIELD_URL, FIELD_BUSSURL, FIELD_PACKET_NAME,
			FIELD_PRODUCT_CODE, FIELD_TARGET, FIELD_DISPLAY, FIELD_VER, FIELD_VERNAME, FIELD_DOWNLOAD_URL, FIELD_MD5,
			FIELD_NOTES

	};

	/**
	 * _ID is an unkeyed integer column, and the composite key pk_t3 is what enforces uniqueness.
	 * display and ver are the only integer columns besides uid and appid; all others are text.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" + _ID + " integer , " + FIELD_UID
			+ " integer ," + FIELD_APPID + " integer ," + FIELD_CODE + " text ," + FIELD_NAME + " text ,"
			+ FIELD_MENUTYPE + " text ," + FIELD_URL + " text ," + FIELD_BUSSURL + " text ," + FIELD_PACKET_NAME
			+ " text ," + FIELD_PRODUCT_CODE + " text ," + FIELD_TARGET + " text ," + FIELD_DISPLAY + " integer ,"
			+ FIELD_VER + " integer ," + FIELD_VERNAME + " text ," + FIELD_DOWNLOAD_URL + " text ," + FIELD_MD5
			+ " text ," + FIELD_NOTES + " text ," + " constraint pk_t3 primary key (" + FIELD_UID + " ," + FIELD_APPID
			+ " ," + FIELD_CODE + " )" + ")";

	/**
	 * The index covers uid alone, which serves lookups of every app row for one user.
	 */
	public static final String CREATE_INDEX = "CREATE INDEX uu_app_INDEX1 ON uu_app(" + FIELD_UID + ")";

	/**
	 * Column names and setter names differ in places: url fills setOpen_url, bussurl fills
	 * setBuss_url and downurl fills setDown_url, so renaming a column means updating the matching
	 * line here. A null or empty cursor logs a warning and yields null, and the caller must
	 * already be on a row.
	 */
	public static OapApp parseCursor(Cursor cursor)
	{
		OapApp app = null;
		if (cursor != null && cursor.getCount() != 0)
		{
			app = new OapApp();
			app.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
			app.setAppid(cursor.getInt(cursor.getColumnIndex(FIELD_APPID)));
			app.setCode(cursor.getString(cursor.getColumnIndex(FIELD_CODE)));
			app.setName(cursor.getString(cursor.getColumnIndex(FIELD_NAME)));
			app.setMenutype(cursor.getString(cursor.getColumnIndex(FIELD_MENUTYPE)));
			app.setOpen_url(cursor.getString(cursor.getColumnIndex(FIELD_URL)));
			app.setBuss_url(cursor.getString(cursor.getColumnIndex(FIELD_BUSSURL)));
			app.setPacket_name(cursor.getString(cursor.getColumnIndex(FIELD_PACKET_NAME)));
			app.setProduct_code(cursor.getString(cursor.getColumnIndex(FIELD_PRODUCT_CODE)));
			app.setTarget(cursor.getString(cursor.getColumnIndex(FIELD_TARGET)));
			app.setDisplay(cursor.getInt(cursor.getColumnIndex(FIELD_DISPLAY)));
			app.setVer(cursor.getInt(cursor.getColumnIndex(FIELD_VER)));
			app.setVername(cursor.getString(cursor.getColumnIndex(FIELD_VERNAME)));
			app.setDown_url(cursor.getString(cursor.getColumnIndex(FIELD_DOWNLOAD_URL)));
			app.setMd5(cursor.getString(cursor.getColumnIndex(FIELD_MD5)));
			app.setNotes(cursor.getString(cursor.getColumnIndex(FIELD_NOTES)));
		}
		else
		{
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			app = null;
		}
		return app;
	}
}
