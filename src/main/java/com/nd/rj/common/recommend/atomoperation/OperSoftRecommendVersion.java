package com.nd.rj.common.recommend.atomoperation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.rj.common.recommend.entity.NdSoftInfoExt;

import java.util.ArrayList;

/**
 * 本地保存的推荐软件列表(表 soft)及其版本(表 version)
 */
public class OperSoftRecommendVersion extends SQLiteOpenHelper
{
	private static OperSoftRecommendVersion mInstance = null;
	private int mAppVersoin;

	private OperSoftRecommendVersion(Context ctx)
	{
		super(ctx, "nd_recommend.db", null, 1);
	}

	public static synchronized void init(Context ctx)
	{
		if (mInstance == null)
		{
			mInstance = new OperSoftRecommendVersion(ctx.getApplicationContext());
		}
	}

	public static OperSoftRecommendVersion getInstance()
	{
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE version (app_version INTEGER)");
		db.execSQL("CREATE TABLE soft (softid TEXT, softname TEXT, typename TEXT, license TEXT, company TEXT,"
				+ " describe TEXT, rating REAL, icon TEXT, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/** 读出保存的列表版本，没有时为0 */
	public OperSoftRecommendVersion GetSoftRecommendVersion()
	{
		Cursor c = getReadableDatabase().rawQuery("SELECT app_version FROM version", null);
		mAppVersoin = c.moveToNext() ? c.getInt(0) : 0;
		c.close();
		return this;
	}

	public int getAppVersoin()
	{
		return mAppVersoin;
	}

	/** 用服务器的新列表替换本地列表 */
	public void saveSoftList(int appVersion, ArrayList<NdSoftInfoExt> list)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try
		{
			db.delete("version", null, null);
			db.delete("soft", null, null);
			ContentValues v = new ContentValues();
			v.put("app_version", appVersion);
			db.insert("version", null, v);
			for (NdSoftInfoExt s : list)
			{
				ContentValues cv = new ContentValues();
				cv.put("softid", s.getSoftId());
				cv.put("softname", s.getSoftName());
				cv.put("typename", s.getTypeName());
				cv.put("license", s.getLicense());
				cv.put("company", s.getScompany());
				cv.put("describe", s.getDsescribe());
				cv.put("rating", s.getFRating());
				cv.put("icon", s.getIcoPath());
				cv.put("url", s.getSoftUrl());
				db.insert("soft", null, cv);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/** typeName为空时取全部 */
	public ArrayList<NdSoftInfoExt> getSoftList(String typeName)
	{
		ArrayList<NdSoftInfoExt> list = new ArrayList<NdSoftInfoExt>();
		boolean all = typeName == null || typeName.length() == 0;
		Cursor c = getReadableDatabase().query("soft", null, all ? null : "typename=?",
				all ? null : new String[] { typeName }, null, null, "rowid");
		try
		{
			while (c.moveToNext())
			{
				NdSoftInfoExt s = new NdSoftInfoExt();
				s.setSoftId(c.getString(c.getColumnIndex("softid")));
				s.setSoftName(c.getString(c.getColumnIndex("softname")));
				s.setTypeName(c.getString(c.getColumnIndex("typename")));
				s.setLicense(c.getString(c.getColumnIndex("license")));
				s.setScompany(c.getString(c.getColumnIndex("company")));
				s.setDsescribe(c.getString(c.getColumnIndex("describe")));
				s.setFRating(c.getFloat(c.getColumnIndex("rating")));
				s.setIcoPath(c.getString(c.getColumnIndex("icon")));
				s.setSoftUrl(c.getString(c.getColumnIndex("url")));
				list.add(s);
			}
		}
		finally
		{
			c.close();
		}
		return list;
	}
}
