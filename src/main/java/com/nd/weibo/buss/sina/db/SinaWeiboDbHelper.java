/*
 * Opens one SQLite file per account pair and defines the schema for its three tables, two for
 * tweets and one for comments, all built from the same column list. Both onCreate and
 * SinaWeiboDatabase's constructor call createDb, which creates only the tables not yet present.
 * onUpgrade rebuilds the tables when the stored version is 2. tableExists and columnExists query
 * the schema without touching any rows.
 */
package com.nd.weibo.buss.sina.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.weibo.buss.Log;

/**
 * Helper for Weibo database.
 */
public class SinaWeiboDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME_PREFIX = "sina_db";

    public static final String TWEET_TABLE_USER = "tweet_user";
    public static final String TWEET_TABLE_GROUP = "tweet_group";
    public static final String COMMENT_TABLE = "comment";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on the next open.
     */
    private static final int VERSION = 3;

    /**
     * SQL type text is appended directly after each column name. id is the primary key, so each
     * table holds one row per id.
     */
    public static class TweetColumnTypes {
        public static String id = " LONG PRIMARY KEY NOT NULL";
        public static String uid = " LONG";
        public static String sina_uid = " LONG";
        public static String type = " NUMERIC";
        public static String createAt = " NUMERIC";
        public static String data = " String";
        public static String extData1 = " TEXT";
        public static String extData2 = " TEXT";
        public static String extData3 = " TEXT";
        public static String extData4 = " TEXT";
        public static String extData5 = " BLOB";
    }

    /**
     * Column names used by every table; the comment table stores its tweet id in sina_uid.
     */
    public static class TweetColumnNames {
        public static String id = "id";
        public static String uid = "uid";
        public static String sina_uid = "sina_uid";
        public static String type = "type";
        public static String createAt = "createAt";
        public static String data = "data"; // tweet data in json format
        public static String extData1 = "extData1";
        public static String extData2 = "extData2";
        public static String extData3 = "extData3";
        public static String extData4 = "extData4";
        public static String extData5 = "extData5";
    }

    /**
     * String.format in createDb replaces %s with the table name, and IF NOT EXISTS makes a
     * repeated create do nothing.
     */
    private static final String CREATE_TWEET_TABLE = "CREATE TABLE IF NOT EXISTS %s ("
            + TweetColumnNames.id + TweetColumnTypes.id + ","
            + TweetColumnNames.uid + TweetColumnTypes.uid + ","
            + TweetColumnNames.sina_uid + TweetColumnTypes.sina_uid + ","
            + TweetColumnNames.type + TweetColumnTypes.type + ","
            + TweetColumnNames.createAt + TweetColumnTypes.createAt + ","
            + TweetColumnNames.data + TweetColumnTypes.data + ","
            + TweetColumnNames.extData1 + TweetColumnTypes.extData1 + ","
            + TweetColumnNames.extData2 + TweetColumnTypes.extData2 + ","
            + TweetColumnNames.extData3 + TweetColumnTypes.extData3 + ","
            + TweetColumnNames.extData4 + TweetColumnTypes.extData4 + ","
            + TweetColumnNames.extData5 + TweetColumnTypes.extData5 + ")";

    public SinaWeiboDbHelper(Context context, long uid, String sina_uid) {
        // The file name joins the prefix, uid and sina_uid, so each account pair gets its own
        // file. For example, uid 12 with sina_uid "34" gives sina_db12_34.db3, and a null sina_uid
        // becomes the text null.
        super(context, DATABASE_NAME_PREFIX + uid + "_" + sina_uid + ".db3", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDb(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("debug", "==========onUpgrade:old=" + oldVersion + ",new=" + newVersion);
        // Only an old version of 2 is handled: its three tables are dropped and recreated empty,
        // which discards all cached rows. Any other old version leaves the tables as they are.
        if (newVersion > oldVersion) {
            switch (oldVersion) {
                case 2:
                    db.execSQL("drop table " + TWEET_TABLE_USER);
                    db.execSQL("drop table " + TWEET_TABLE_GROUP);
                    db.execSQL("drop table " + COMMENT_TABLE);
                    createDb(db);
                    break;
                default:
                    break;
            }
        }
    }

    public void createDb(SQLiteDatabase db) {
        // Each table is checked separately, so a file missing only one of them gets just that one.
        if (!tableExists(db, TWEET_TABLE_USER)) {
            db.execSQL(String.format(CREATE_TWEET_TABLE, TWEET_TABLE_USER));
        }
        if (!tableExists(db, COMMENT_TABLE)) {
            db.execSQL(String.format(CREATE_TWEET_TABLE, COMMENT_TABLE));
        }

        if (!tableExists(db, TWEET_TABLE_GROUP)) {
            db.execSQL(String.format(CREATE_TWEET_TABLE, TWEET_TABLE_GROUP));
        }
    }

    private void alterColumn(SQLiteDatabase db, String tableName, String columnName, String type) {
        // ADD appends the column at the end of the table, and existing rows read it as null.
        db.execSQL("ALTER TABLE " + tableName + " ADD " + columnName + " " + type);
    }

    public boolean tableExists(SQLiteDatabase db, String strTbl) {
        // The table name is bound as a parameter, and count(*) always yields exactly one row, so
        // the result depends on whether that count is above zero.
        String sqlcmd = "select count(*) as number from sqlite_master where type='table' and name=?";

        String[] selectionArgs = {
            strTbl
        };
        Cursor cur = db.rawQuery(sqlcmd, selectionArgs);
        try {
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                return (cur.getInt(0) > 0);
            }
            return false;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    public boolean columnExists(SQLiteDatabase db, String strTbl, String strCol) {
        // The condition 1=2 matches no rows, but the cursor still carries the table's column
        // names, so getColumnIndex returns -1 only when the column is absent.
        String sqlcmd = "select * from " + strTbl + " where 1=2";
        Cursor cur = db.rawQuery(sqlcmd, null);
        try {
            if (cur != null && cur.getColumnIndex(strCol) >= 0) {
                return true;
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return false;
    }

}
