/*
 * Stores and reloads lists of tweets in the per-account database, one list per type value, with
 * each tweet kept as a JSON string in the text column. A shared instance is made by the static
 * getInstance and opens the database for writing when constructed. saveTweetList replaces all rows
 * of a type and getSavedTweetList rebuilds a TweetList from them, so loading a type returns what
 * the last save of that type wrote.
 */
package com.nd.weibo.buss.commonDb;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nd.weibo.R;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;

public class CommonWeiBoDataBase {
	private CommonDbHelper mDbHelper;
	private static CommonWeiBoDataBase mInstance = null;
	private SQLiteDatabase mDatabase;

	/**
	 * Only the first call creates the instance; later calls return that same instance even when
	 * they pass a different myoapid.
	 */
	public static CommonWeiBoDataBase getInstance(final Context context, long myoapid) {		
		if (mInstance == null) {
		    mInstance = new CommonWeiBoDataBase(context, myoapid);
		}

		return mInstance;
	}	
	
	public CommonWeiBoDataBase getInstance () {
		return mInstance;
	}

	/**
	 * Opens the database at once, so the file and its tweet table exist before any save or load.
	 */
	public CommonWeiBoDataBase (Context context, long myoapid) {
		mDbHelper = new CommonDbHelper(context, myoapid);
		mDatabase = mDbHelper.getWritableDatabase();		
	}
	
	/**
	 * Clears the list first, then adds one Tweet per row of the given type whose text parses as
	 * JSON; rows that fail to parse are dropped. Returns true whenever the query yields a cursor,
	 * even with zero rows, and false for a null list.
	 */
	public boolean getSavedTweetList (TweetList tweetList, int tweetListType) {
		boolean ret = false;
		if(tweetList != null) {
			tweetList.clear();
			String sqlStr = "select * from " + CommonDbHelper.TWEET_TABLE + " where type=" + tweetListType;
			Cursor cur = mDatabase.rawQuery(sqlStr, null);
			if (null != cur) {
				int count = cur.getCount();
				if (count > 0) {
					for (int i=0; i<count; i++) {
						cur.moveToPosition(i);
						Tweet tweet = new Tweet();
						tweet.setId(getInt(cur, CommonDbHelper.TweetColumnNames.id));
						String tweetString = getString(cur, CommonDbHelper.TweetColumnNames.text);
						if(tweet.parseJsonString(tweetString)){
							tweetList.add(tweet);
						}
					}
				}
				
				cur.close();
				ret = true;
			}
		}
		
		return ret;
	}

	private int getInt(Cursor cur, String columnName) {
		return cur.getInt(cur.getColumnIndex(columnName));
	}

	private String getString(Cursor cur, String columnName) {
		return cur.getString(cur.getColumnIndex(columnName));
	}
	
	/**
	 * Returns 0 on success or a string resource id on failure: error_save_tweetlist_null for a
	 * null or empty list, error_save_tweetlist_del when rows of the type remain after the delete.
	 * An empty list therefore leaves the stored rows untouched.
	 */
	public int saveTweetList (TweetList tweetListToSave, int tweetListType) {
		int ret = 0;
		if(tweetListToSave != null && tweetListToSave.size() != 0) {
			int size = tweetListToSave.size();
			String sqlStr = "delete from " + CommonDbHelper.TWEET_TABLE + " where type=" + tweetListType;
			mDatabase.execSQL(sqlStr);

			// Re-queries the type to confirm the delete took effect before any insert.
			sqlStr = "select * from " + CommonDbHelper.TWEET_TABLE + " where type=" + tweetListType;
			Cursor cur = mDatabase.rawQuery(sqlStr, null);
			if (cur != null && cur.getCount() > 0) {
				cur.close();
                ret = R.string.error_save_tweetlist_del;
			} else {
				if (cur != null) {
					cur.close();
				}
				// An insert whose id is already stored under another type throws from execSQL; that
				// tweet is skipped and the remaining tweets are still inserted.
				for (int i=0; i<size; i++) {
					try {
						insertTweet (tweetListToSave.get(i), tweetListType);
					} catch (SQLException e) {
						// the id is already stored under another type
					}
				}
			}
		} else {
            ret = R.string.error_save_tweetlist_null;
		}
		return ret;
	}
	
	/**
	 * Skips a null tweet or one whose JSON is empty. The id and type are written into the SQL
	 * text, the JSON is bound to the placeholder, and extData1 to extData5 are set to empty
	 * strings.
	 */
	private void insertTweet (final Tweet tweet, int tweetListType) {
		if(tweet != null){
			String tweetString = tweet.toJsonString();
			if (!TextUtils.isEmpty(tweetString)) {
				// the tweet JSON is bound as an argument
				String strSql = "Insert "
					+ " Into " + CommonDbHelper.TWEET_TABLE + "("
					+ CommonDbHelper.TweetColumnNames.id + ","
					+ CommonDbHelper.TweetColumnNames.type + "," 
					+ CommonDbHelper.TweetColumnNames.text + ","
					+ CommonDbHelper.TweetColumnNames.extData1 + ","
					+ CommonDbHelper.TweetColumnNames.extData2 + ","
					+ CommonDbHelper.TweetColumnNames.extData3 + ","
					+ CommonDbHelper.TweetColumnNames.extData4 + ","
					+ CommonDbHelper.TweetColumnNames.extData5 + ") values( "
					+ tweet.getId() + ","
					+ tweetListType + ","
					+ "?" + ","
					+ "''" + ","
					+ "''" + ","
					+ "''" + ","
					+ "''" + ","
					+ "''" + ")";
				
				mDatabase.execSQL(strSql, new Object[] { tweetString });				
			}
		}
	}
}
