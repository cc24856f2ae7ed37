/*
 * Owns the chat SQLite database and its schema. getInstance builds the single UDatabase, which
 * sets the static helper; the static getDb reads that helper, so getInstance must have run first
 * or getDb dereferences null. On a fresh file the helper creates the uu_recentcontact,
 * uu_chatrecord, uu_chatgrouprecord, uu_collect and uu_quickreply tables with their indexes. On
 * upgrade it migrates stored versions 2 and 3 in place but drops and rebuilds everything from
 * version 1 or lower. close releases the helper and clears the singleton, while clearData empties
 * every table but keeps the schema.
 */
package com.nd.android.u.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class UDatabase {

    private static final String DATABASE_NAME = "91uchat.cfg";
    /**
     * Raising this makes the helper call onUpgrade with the stored version as oldVersion; a stored
     * version with no case in the switch, such as 4, leaves the schema untouched.
     */
    private static final int DATABASE_VERSION = 4;
    private static UDatabase instance = null;
    /**
     * Static so the static getDb can reach it; replaced whenever a new UDatabase is built.
     */
    private static DatabaseHelper mOpenHelper = null;
    public static final DateFormat DB_DATE_FORMATTER = new SimpleDateFormat (
            "yyyy-MM-dd HH:mm:ss.SSS");
    
    private Context mContext = null; 

    /**
     * The constructors chain down to SQLiteOpenHelper; the one-argument form uses DATABASE_NAME,
     * DATABASE_VERSION and a null cursor factory, so the default cursor is used.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public DatabaseHelper(Context context) {
            this(context, DATABASE_NAME, DATABASE_VERSION);
        }

        public DatabaseHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        /**
         * Runs when the file has no schema yet, and again after dropAllTables; its columns must
         * match what onUpgrade produces so fresh and migrated databases agree.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            //最近联系人表
            String sql = "create table uu_recentcontact (_id integer , uid integer  ,fid integer  ,gid integer  ,"
                    + "type integer , deptid integer , classid integer , classType integer , code text , appid integer , time date , "
                    + "constraint pk_t3 primary key (uid,fid,deptid,classid,classType,gid,appid,code,type))";
            // uu_recentcontact has no autoincrement id; a row is unique only by its nine-column
            // key, so a second insert with the same uid, fid, deptid, classid, classType, gid,
            // appid, code and type fails.
            db.execSQL(sql);

          //聊天记录表   未读  已读消息表
            sql = "create table "
                    + "uu_chatrecord "
                    + "(_id integer primary key autoincrement, createdat integer not null, uidfrom BIGINT, uidto BIGINT, "
                    + "uid BIGINT, grouptype BIGINT, type integer, message text, ifread integer, msgseq text, "
                    + "gid text, approvalResult integer,approvalType integer,approvalStr text,"
                    + "msgid BIGINT, extraflag integer, filename text, filesize BIGINT,createdatnew integer default 0)";
            // createdatnew defaults to 0, the same default the upgrade gives older rows.
            db.execSQL(sql);

         // 群聊会话列表
            sql = "create table uu_chatgrouprecord (_id integer primary key autoincrement, createdat integer not null, "
                    + "uidfrom BIGINT, grouptype BIGINT, uid BIGINT, type integer, message text, gid text, ifread integer, msgseq text, "
                    + "msgid BIGINT, extraflag integer,filename text, filesize BIGINT,createdatnew integer default 0)";
            db.execSQL(sql);

            //云收藏
            sql = "create table uu_collect (_id integer , uid long not null ,filename text , "
                    + "constraint pk_t2 primary key (uid,filename))";
            // The primary key allows one row per uid and filename pair.
            db.execSQL(sql);
            //快捷回复
            sql = "create table if not exists uu_quickreply (_id integer primary key autoincrement, uid BIGINT, text TEXT, _index INT, uuid TEXT )";
            db.execSQL(sql);

            // The INDEX3 definitions are repeated in onUpgrade; both copies must stay identical.
            sql = "CREATE INDEX uu_recentcontact_INDEX1 ON uu_recentcontact(uid,time)";
            db.execSQL(sql);
            sql = "CREATE INDEX uu_chatrecord_INDEX1 ON uu_chatrecord(uid,type)";
            db.execSQL(sql);
            sql = "CREATE INDEX uu_chatrecord_INDEX3 ON uu_chatrecord(createdat,createdatnew,msgid,uidfrom,message)";
            db.execSQL(sql);
            sql = "CREATE INDEX uu_chatgrouprecord_INDEX1 ON uu_chatgrouprecord(uid,gid,uidfrom)";
            db.execSQL(sql);
            sql = "CREATE INDEX uu_chatgrouprecord_INDEX3 ON uu_chatgrouprecord(createdatnew,msgid,uidfrom,message)";
            db.execSQL(sql);
            sql = "CREATE INDEX uu_quickreply_INDEX1 ON uu_quickreply(uid)";
            db.execSQL(sql);

        }

        @Override
        public synchronized void close() {
            super.close();
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }
        /**
         * Example: a stored version 3 opened at version 4 enters case 3 (case 2 falls through to
         * the same code), runs both try blocks and the quick-reply statements, then breaks. A
         * stored version 1 takes the else branch and loses all data.
         */
        @Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            if(oldVersion>1){
                String sql ;
                switch(oldVersion) {
                    case 2:
                    case 3:
                        // Each try stops at its first failing statement, such as adding a column
                        // that already exists, and logs it; the rest of that block is skipped, but
                        // the next block still runs.
                        try{
                            // 检测是否有filename字段，如果没有，继续添加
                            sql = "alter table uu_chatrecord add filename text null ";
                            db.execSQL(sql);
                            sql = "alter table uu_chatrecord add filesize BIGINT default 0 ";
                            db.execSQL(sql);
                            sql = "alter table uu_chatgrouprecord add filename text null ";
                            db.execSQL(sql);
                            sql = "alter table uu_chatgrouprecord add filesize BIGINT default 0 ";
                            db.execSQL(sql);
                            sql= "DROP INDEX uu_chatrecord_INDEX2";
                            db.execSQL(sql);
                            sql= "DROP INDEX uu_chatgrouprecord_INDEX2";
                            db.execSQL(sql);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try{
                            sql = "alter table uu_chatgrouprecord add createdatnew integer default 0";
                            db.execSQL(sql);
                            sql = "alter table uu_chatrecord add createdatnew integer default 0";
                            db.execSQL(sql);
                            sql = "CREATE INDEX uu_chatgrouprecord_INDEX3 ON uu_chatgrouprecord(createdatnew,msgid,uidfrom,message)";
                            db.execSQL(sql);
                            sql = "CREATE INDEX uu_chatrecord_INDEX3 ON uu_chatrecord(createdat,createdatnew,msgid,uidfrom,message)";
                            db.execSQL(sql);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // 快捷回复
                        db.execSQL("create table if not exists uu_quickreply (_id integer primary key autoincrement, uid BIGINT, text TEXT, _index INT, uuid TEXT )");
                        db.execSQL("CREATE INDEX uu_quickreply_INDEX1 ON uu_quickreply(uid)");
                        break;
                }

            } else {
				// Destroys all stored rows before recreating the schema.
				dropAllTables(db);
				onCreate(db);
			}
        }

		private void dropAllTables(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS uu_recentcontact");
			db.execSQL("DROP TABLE IF EXISTS uu_chatrecord");
			db.execSQL("DROP TABLE IF EXISTS uu_chatgrouprecord");
			db.execSQL("DROP TABLE IF EXISTS uu_collect");
            db.execSQL("DROP TABLE IF EXISTS uu_quickreply");
		}
    }

    /**
     * The first Context passed is kept; only deleteDatabase reads it.
     */
    private UDatabase(Context context) {
    	mContext = context;
        mOpenHelper = new DatabaseHelper(context);
    }

    /**
     * Synchronized so that concurrent first calls build one instance; later calls ignore their
     * context argument.
     */
    public static synchronized UDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new UDatabase(context);
        }
        return instance;
    }

    public SQLiteOpenHelper getSQLiteOpenHelper() {

        return mOpenHelper;
    }

    /**
     * A true writable calls getWritableDatabase, which can create or upgrade the file; false calls
     * getReadableDatabase.
     */
    public static SQLiteDatabase getDb(boolean writable) {

    	if (writable) {
    		return mOpenHelper.getWritableDatabase();
    	} else {
    		return mOpenHelper.getReadableDatabase();
    	}
    }


    /**
     * Afterwards instance is null, so getInstance builds a new UDatabase and helper; if instance
     * is already null, nothing happens.
     */
    public void close() {

        if (null != instance) {
            mOpenHelper.close();
            instance = null;
        }
    }
    
    /**
     * Deletes rows only; tables, indexes and the stored version stay, unlike the drop-and-create
     * path in onUpgrade.
     */
    public void clearData() {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.execSQL("DELETE FROM uu_recentcontact");
        db.execSQL("DELETE FROM uu_chatrecord");
        db.execSQL("DELETE FROM uu_chatgrouprecord");
        db.execSQL("DELETE FROM uu_collect");
        db.execSQL("DELETE FROM uu_quickreply");
    }
    
    /**
     * Returns the result of File.delete, which is false when the file was not deleted.
     */
    private boolean deleteDatabase() {
    	File dbFile = mContext.getDatabasePath(DATABASE_NAME);
		return dbFile.delete();
	}
}
