/*
 * Feedback store backed by the SQLite table suggest, with one row per submitted question keyed by
 * questno. addNewSuggest sends a question through suggestCom and saves it locally only when that
 * call returns 0. getSuggestList collects the local questions that still lack an answer, asks the
 * server for those answers, writes them into the rows and then filters the rows for display. A
 * single instance built on the application context is shared through getInstance.
 */
package com.nd.rj.common.suggest;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.rj.common.R;
import com.nd.rj.common.suggest.communication.suggestCom;
import com.nd.rj.common.suggest.entity.SuggestInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈：提交的意见保存在本地(表 suggest)，按问题编号向服务器取回复
 */
public class SuggestPro extends SQLiteOpenHelper
{
	private static final String TABLE = "suggest";
	private static SuggestPro mInstance = null;
	private Context mContext;

	private SuggestPro(Context ctx)
	{
		super(ctx, "nd_suggest.db", null, 1);
		mContext = ctx;
	}

	public static synchronized SuggestPro getInstance(Context ctx)
	{
		if (mInstance == null)
		{
			mInstance = new SuggestPro(ctx.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + TABLE + " (questno TEXT PRIMARY KEY, productid TEXT, localid TEXT,"
				+ " quest TEXT, quest_time INTEGER, answer TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/** 提交意见，成功后记入本地；返回0或错误码 */
	public Integer addNewSuggest(Context ctx, long uid, String productId, String product, String quest)
	{
		// The submit time in milliseconds serves both as quest_time and, as text, as the question
		// number; because questno is the primary key, a second question with the same value is
		// rejected by the table.
		long now = System.currentTimeMillis();
		String questNo = String.valueOf(now);
		StringBuilder sb = new StringBuilder();
		int code = suggestCom.getInstance(ctx).addNewSuggest(productId, product, String.valueOf(uid), questNo, quest,
				getAppVersion(), sb);
		if (code == 0)
		{
			ContentValues cv = new ContentValues();
			cv.put("questno", questNo);
			cv.put("productid", productId);
			cv.put("localid", String.valueOf(uid));
			cv.put("quest", quest);
			cv.put("quest_time", now);
			// An empty answer marks the question as unanswered; getSuggestList relies on this to
			// choose which numbers to ask about.
			cv.put("answer", "");
			getWritableDatabase().insert(TABLE, null, cv);
		}
		return code;
	}

	/**
	 * 向服务器取回复({"answers":[{"questno","answer"}]})并记入本地，再把意见列表(新的在前)填入list；
	 * bAll为false时只列出还没有回复的意见
	 */
	public Integer getSuggestList(Context ctx, String productId, long uid, ArrayList<SuggestInfo> list, boolean bAll)
	{
		String localId = String.valueOf(uid);
		ArrayList<SuggestInfo> all = query(productId, localId);
		JSONArray waiting = new JSONArray();
		for (SuggestInfo info : all)
		{
			// Only rows with an empty answer are sent to the server; if there are none, no request
			// is made and code stays 0.
			if (info.getAnswer().length() == 0)
				waiting.put(info.getQuestNo());
		}
		int code = 0;
		if (waiting.length() > 0)
		{
			StringBuilder sb = new StringBuilder();
			code = suggestCom.getInstance(ctx).getAnswer(localId, productId, waiting, sb);
			if (code == 0)
			{
				try
				{
					JSONArray answers = new JSONObject(sb.toString()).getJSONArray("answers");
					for (int i = 0; i < answers.length(); i++)
					{
						JSONObject a = answers.getJSONObject(i);
						ContentValues cv = new ContentValues();
						cv.put("answer", a.getString("answer"));
						// An answer whose questno matches no row changes nothing.
						getWritableDatabase().update(TABLE, cv, "questno=?", new String[] { a.getString("questno") });
					}
					// Re-reading after the updates lets the filtering below see the new answers.
					all = query(productId, localId);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// On a malformed reply the code becomes a string resource id, and the list is
					// still filled from the rows read before the updates.
					code = R.string.nd_json_error;
				}
			}
		}
		list.clear();
		for (SuggestInfo info : all)
		{
			if (bAll || info.getAnswer().length() == 0)
				list.add(info);
		}
		return code;
	}

	private ArrayList<SuggestInfo> query(String productId, String localId)
	{
		ArrayList<SuggestInfo> list = new ArrayList<SuggestInfo>();
		// Rows are ordered newest first by quest_time.
		Cursor c = getReadableDatabase().query(TABLE, null, "productid=? AND localid=?",
				new String[] { productId, localId }, null, null, "quest_time DESC");
		try
		{
			while (c.moveToNext())
			{
				SuggestInfo info = new SuggestInfo();
				info.setQuestNo(c.getString(c.getColumnIndex("questno")));
				info.setQuest(c.getString(c.getColumnIndex("quest")));
				info.setQuestTime(c.getLong(c.getColumnIndex("quest_time")));
				info.setAnswer(c.getString(c.getColumnIndex("answer")));
				list.add(info);
			}
		}
		finally
		{
			c.close();
		}
		return list;
	}

	private String getAppVersion()
	{
		try
		{
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			return pi.versionName;
		}
		catch (Exception e)
		{
			// Any lookup failure yields an empty version string, which is then sent with the
			// question.
			return "";
		}
	}
}
