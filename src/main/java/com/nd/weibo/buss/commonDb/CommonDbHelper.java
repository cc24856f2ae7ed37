/*
 * Opens a per-account SQLite database and, when the file is first created, builds the tweet table
 * by joining column-name constants with matching column-type fragments. The name classes are also
 * used by the query code, so a tweet column renamed here changes both the table built at creation
 * and the column that code reads. The other table statements and table-name constants are kept
 * alongside as plain strings.
 */
package com.nd.weibo.buss.commonDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.weibo.buss.Log;

public class CommonDbHelper extends SQLiteOpenHelper{
	
	/**
	 * Passed to SQLiteOpenHelper as the schema version; onCreate runs only when the database file
	 * does not exist yet, so changing a CREATE statement does not alter a file that already
	 * exists.
	 */
	private static final int VERSION = 1;
    public static final String DATABASE_NAME_PREFIX = "common_db";
	
    // 新建微博表
    private static final String CREATE_TWEET_TABLE = 
    	"CREATE TABLE IF NOT EXISTS tweet (" + 
    	TweetColumnNames.id + TweetColumnTypes.id +
    	TweetColumnNames.type + TweetColumnTypes.type +
    	TweetColumnNames.text + TweetColumnTypes.text + 
    	TweetColumnNames.extData1 + TweetColumnTypes.extData1 +
    	TweetColumnNames.extData2 + TweetColumnTypes.extData2 +
    	TweetColumnNames.extData3 + TweetColumnTypes.extData3 +
    	TweetColumnNames.extData4 + TweetColumnTypes.extData4 +
    	TweetColumnNames.extData5 + TweetColumnTypes.extData5 +
    	")";
    // 天气保存表
    private static final String CREATE_WEATHER_TABLE = 
    	"create table if not exists weather (" +
    	WeatherColumnNames.cityCode + WeatherColumnTypes.cityCode +
    	WeatherColumnNames.type + WeatherColumnTypes.type + 
    	WeatherColumnNames.weatherData + WeatherColumnTypes.weatherData +
    	WeatherColumnNames.saveTime + WeatherColumnTypes.saveTime +
    	WeatherColumnNames.extData1 + WeatherColumnTypes.extData1 +
    	WeatherColumnNames.extData2 + WeatherColumnTypes.extData2 +
    	WeatherColumnNames.extData3 + WeatherColumnTypes.extData3 +
    	")";

    /**
     * uid is the primary key, so each user can appear at most once in this table.
     */
    private static final String CREATE_BLACK_LIST_TABLE =
    	"CREATE TABLE IF NOT EXISTS black_list (uid INTEGER PRIMARY KEY NOT NULL, myoapid INTEGER, nickname TEXT, face TEXT, id TEXT, status INTEGER)";
    
    private static final String CREATE_COMMENT_TABLE = 
    	"CREATE TABLE IF NOT EXISTS comment (id INTEGER PRIMARY KEY NOT NULL, text TEXT, tid NUMERIC" +
    	"create_at NUMERIC, source TEXT, uid NUMERIC, tweet TEXT, reply_comment TEXT);";
    
    private static final String CREATE_USER_TABLE = 
    	"CREATE TABLE IF NOT EXISTS user (id INTEGER PRIMARY KEY NOT NULL, name TEXT, province TEXT, city TEXT, gender NUMERIC" +
    	", avatar TEXT, avatar_large TEXT, follower_count NUMERIC, following_count NUMERIC, tweet_count NUMERIC, favourity_count NUMERIC" +
    	", description TEXT, is_follow_me BOOLEAN, is_following BOOLEAN, is_verified BOOLEAN);";
    
    /**
     * Name of the version table, whose single column is an integer primary key.
     */
    public static final String DBVERSION_TABLE = "dbversion";
    private static final String CREATE_DBVERSION_TABLE =
    	"CREATE TABLE IF NOT EXISTS dbversion (version INTEGER PRIMARY KEY NOT NULL)";
    
    /**
     * Table names used by the query code; each must match the name in its CREATE statement above.
     */
    public static final String TWEET_TABLE = "tweet";
    public static final String WEATHER_TABLE = "weather";
    public static final String BLACK_LIST_TABLE = "black_list";
    public static final String COMMENT_TABLE = "comment";
    public static final String USER_TABLE = "user";
    
    /**
     * Each account id gets its own file: myoapid 12345 gives "common_db12345.db3". Only the helper
     * is built here; the file is opened or created on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public CommonDbHelper(Context context, long myoapid) {
		super(context, DATABASE_NAME_PREFIX + myoapid + ".db3", null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Called by the framework only on the first open of a new file, so the table is built once
		// per account database.
		createDb(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Logs the weather-table statement under the "debug" tag and executes the tweet-table
	 * statement; IF NOT EXISTS leaves an existing tweet table unchanged if this runs again.
	 */
	private void createDb (SQLiteDatabase db) {
		Log.d("debug", CREATE_WEATHER_TABLE);
		db.execSQL(CREATE_TWEET_TABLE);		
	}
	
	/**
	 * Paired field by field with WeatherColumnTypes: the same field name in both classes gives one
	 * column's name and its type fragment.
	 */
	public static class WeatherColumnNames {
		public static String type = "type";
		public static String cityCode = "cityCode";
		public static String saveTime = "saveTime";
		public static String weatherData = "weatherData";
		public static String extData1 = "extData1";
		public static String extData2= "extData2";
		public static String extData3= "extData3";
	}
	
	/**
	 * Only id, type, text and extData1 to extData5 are columns of the tweet table; the names from
	 * createAt to isOnlySina have type fragments but no column, since the query code stores a
	 * whole tweet as JSON in text.
	 */
	public static class TweetColumnNames {
		public static String id = "id";
		public static String type = "type";
		public static String text = "text";
		
		public static String createAt = "createAt";
		public static String strCreateAt = "strCreateAt";
		public static String source = "source";
		public static String isFavorited = "isFavorited";
		public static String isTruncated = "isTruncated";
		public static String inReplayToTweetId = "inReplayToTweetId";
		public static String inReplayToUserId = "inReplayToUserId";
		public static String inReplayToScreenName = "inReplayToScreenName";
		public static String thumbnail = "thumbnail";
		public static String bmiddlePic = "bmiddlePic";
		public static String orginalPic = "orginalPic";
		public static String geo = "geo";
		public static String user = "user";
		public static String retweet = "retweet";
		public static String retweetCount = "retweetCount";
		public static String commentCount = "commentCount";
		public static String attitudesCount = "attitudesCount";
		public static String visible = "visible";
		public static String id_sina = "id_sina";
		public static String isOnlySina = "isOnlySina";
		public static String extData1 = "extData1";
		public static String extData2= "extData2";
		public static String extData3= "extData3";
		public static String extData4= "extData4";
		public static String extData5= "extData5";
	}
	
	/**
	 * Every fragment begins with a space and ends with a comma except extData3, the last column in
	 * the weather statement, which leaves the comma off so the closing parenthesis follows
	 * directly.
	 */
	public static class WeatherColumnTypes {
		public static String type = " NUMERIC,";
		public static String cityCode = " TEXT,";
		public static String saveTime = " TEXT,";
		public static String weatherData = " TEXT,";
		public static String extData1 = " TEXT,";
		public static String extData2 = " TEXT,";
		public static String extData3 = " TEXT";
	}
	
	/**
	 * Fragments are appended straight after the column name: "id" plus " INTEGER PRIMARY KEY NOT
	 * NULL," gives "id INTEGER PRIMARY KEY NOT NULL,". extData5 ends the tweet statement, so it
	 * alone has no trailing comma; a column added after it needs that comma moved.
	 */
	public static class TweetColumnTypes {
		/**
		 * The primary key makes a tweet id unique across all list types, so an insert of an id
		 * already saved under another type fails.
		 */
		public static String id = " INTEGER PRIMARY KEY NOT NULL,";
		public static String type = " NUMERIC,"; 
		public  static String text = " TEXT,";
		
		public static String createAt = " NUMERIC,";
		public static String strCreateAt = " NUMERIC,";
		public static String source = " TEXT,";
		public static String isFavorited = " BOOLEAN,";
		public static String isTruncated = " BOOLEAN,";
		public static String inReplayToTweetId = " NUMERIC,";
		public static String inReplayToUserId = " NUMERIC,";
		public static String inReplayToScreenName = " TEXT,";
		public static String thumbnail = " TEXT,";
		public static String bmiddlePic = " TEXT,";
		public static String orginalPic = " TEXT,";
		public static String geo = " TEXT,";
		public static String user = " NUMERIC,";
		public static String retweet = " TEXT,";
		public static String retweetCount = " NUMERIC,";
		public static String commentCount = " NUMERIC,";
		public static String attitudesCount = " NUMERIC,";
		public static String visible = " BOOLEAN,";
		public static String id_sina = " NUMERIC,";
		public static String isOnlySina = " BOOLEAN,";

		public static String extData1 = " TEXT,";
		public static String extData2= " TEXT,";
		public static String extData3= " TEXT,";
		public static String extData4= " TEXT,";
		public static String extData5= " BLOB";
	}
}
