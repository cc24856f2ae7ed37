/*
 * Stores saved login accounts in a SQLite table with one row per user name. LoginPro must call
 * init with a context before getInstance is used, because getInstance returns null until then.
 * SetUserInfo writes the whole account with the current time. Every read goes through query, which
 * sorts by that time so the latest login comes first. Boolean flags are stored as 0 or 1 and
 * turned back into booleans when read.
 */
package com.nd.rj.common.login.atomoperation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.rj.common.login.entity.UserInfo;

import java.util.ArrayList;

/**
 * 本地保存的登录账户(表 login_user)，按帐号名一行，最近登录的排在前面
 */
public class OperUserInfo extends SQLiteOpenHelper
{
	private static final String TABLE = "login_user";
	private static OperUserInfo mInstance = null;

	private OperUserInfo(Context ctx)
	{
		// Schema version 1 with an empty onUpgrade, so a higher version would keep the existing
		// table as it is.
		super(ctx, "nd_login.db", null, 1);
	}

	/** 第一次使用前由LoginPro传入上下文 */
	public static synchronized void init(Context ctx)
	{
		if (mInstance == null)
		{
			// The application context is kept so the single instance does not hold on to an
			// activity.
			mInstance = new OperUserInfo(ctx.getApplicationContext());
		}
	}

	public static OperUserInfo getInstance()
	{
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + TABLE + " (user_name TEXT PRIMARY KEY, user_pass TEXT, user_pass_md5 TEXT,"
				+ " user_pass_mixed_md5 TEXT, blowfish TEXT, ticket TEXT, session_id TEXT, uap_uid INTEGER,"
				+ " oap_uid INTEGER, oap_unit_id INTEGER, is_phone INTEGER, is_save INTEGER, is_auto INTEGER,"
				+ " login_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/** 保存账户并记为最近登录，成功返回0 */
	public int SetUserInfo(UserInfo user)
	{
		ContentValues cv = new ContentValues();
		cv.put("user_name", user.getUserName());
		cv.put("user_pass", user.getUserPass());
		cv.put("user_pass_md5", user.getUserPassMd5());
		cv.put("user_pass_mixed_md5", user.getUserPassMixedMd5());
		cv.put("blowfish", user.getBlowfish());
		cv.put("ticket", user.getTicket());
		cv.put("session_id", user.getSessionId());
		cv.put("uap_uid", user.getUapUid());
		cv.put("oap_uid", user.getOapUid());
		cv.put("oap_unit_id", user.getOapUnitId());
		cv.put("is_phone", user.getIs_phone());
		cv.put("is_save", user.getIsSaveAccount() ? 1 : 0);
		cv.put("is_auto", user.getIsAutoLogin() ? 1 : 0);
		// Stamped at save time, so the account just saved is the first one getLastUser returns.
		cv.put("login_time", System.currentTimeMillis());
		// REPLACE removes any row with the same user_name and inserts a new one, so every column
		// is rewritten from user and null fields overwrite the stored values.
		long row = getWritableDatabase().insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		// insertWithOnConflict returns -1 on failure; any row id counts as success.
		return row == -1 ? -1 : 0;
	}

	public UserInfo getLastUser()
	{
		// No filter and a limit of "1" give the most recently saved account, or null when the
		// table is empty.
		ArrayList<UserInfo> list = query(null, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public UserInfo getUserByName(String userName)
	{
		ArrayList<UserInfo> list = query("user_name=?", new String[] { userName }, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public ArrayList<UserInfo> getUserList()
	{
		return query(null, null, null);
	}

	public void deleteUser(String userName)
	{
		getWritableDatabase().delete(TABLE, "user_name=?", new String[] { userName });
	}

	public void deleteAllUsers()
	{
		getWritableDatabase().delete(TABLE, null, null);
	}

	/** 清除该UAP用户保存的密码与票据，下次需重新输入密码 */
	public void clearUserPassWord(long uapUid)
	{
		ContentValues cv = new ContentValues();
		cv.put("user_pass", "");
		cv.put("user_pass_md5", "");
		cv.put("user_pass_mixed_md5", "");
		cv.put("ticket", "");
		// Clears every row with this uap_uid, which can be more than one account name; the rows
		// themselves stay.
		getWritableDatabase().update(TABLE, cv, "uap_uid=?", new String[] { String.valueOf(uapUid) });
	}

	private ArrayList<UserInfo> query(String where, String[] args, String limit)
	{
		ArrayList<UserInfo> list = new ArrayList<UserInfo>();
		// rowid breaks ties between equal login_time values, putting newer rows first; login_time
		// itself is not copied into UserInfo.
		Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, "login_time DESC, rowid DESC", limit);
		try
		{
			while (c.moveToNext())
			{
				UserInfo u = new UserInfo();
				u.setUserName(c.getString(c.getColumnIndex("user_name")));
				u.setUserPass(c.getString(c.getColumnIndex("user_pass")));
				u.setUserPassMd5(c.getString(c.getColumnIndex("user_pass_md5")));
				u.setUserPassMixedMd5(c.getString(c.getColumnIndex("user_pass_mixed_md5")));
				u.setBlowfish(c.getString(c.getColumnIndex("blowfish")));
				u.setTicket(c.getString(c.getColumnIndex("ticket")));
				u.setSessionId(c.getString(c.getColumnIndex("session_id")));
				u.setUapUid(c.getLong(c.getColumnIndex("uap_uid")));
				u.setOapUid(c.getLong(c.getColumnIndex("oap_uid")));
				u.setOapUnitId(c.getInt(c.getColumnIndex("oap_unit_id")));
				u.setIs_phone(c.getInt(c.getColumnIndex("is_phone")));
				// Only a stored 1 reads as true; 0 or null reads as false.
				u.setIsSaveAccount(c.getInt(c.getColumnIndex("is_save")) == 1);
				u.setIsAutoLogin(c.getInt(c.getColumnIndex("is_auto")) == 1);
				list.add(u);
			}
		}
		finally
		{
			c.close();
		}
		return list;
	}
}
