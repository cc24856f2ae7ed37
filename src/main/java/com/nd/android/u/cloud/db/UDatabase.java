/*
 * Owns the app's single SQLite database file through a process-wide singleton and a nested
 * SQLiteOpenHelper subclass. getInstance must run first: it builds the helper and stores it in a
 * static field that the static getDb and the instance methods then share. The helper's onCreate
 * builds every table and index from literal SQL. onUpgrade either rebuilds everything for stored
 * versions up to 2, or, for versions 3 to 5, recreates a fixed set of tables and adds indexes and
 * columns that may already exist. clearData empties table contents and keeps the schema; close
 * releases the helper and drops the singleton, so the next getInstance builds a fresh one.
 */
package com.nd.android.u.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.android.u.cloud.db.table.PhoneInfoTable;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 数据库
 */
public class UDatabase {
    /**
     * Schema version handed to SQLiteOpenHelper; a device whose stored version is lower gets
     * onUpgrade with that old value. For example, a stored 4 takes the partial-rebuild path, and a
     * stored 2 drops and recreates every table.
     */
    private static final int DATABASE_VERSION = 6;

    /**
     * File name under the app's database directory; SQLiteOpenHelper opens or creates it, and
     * deleteDatabase resolves the same path.
     */
    private static final String DATABASE_NAME = "91ucloud";

    /**
     * Static so that the static getDb can reach it without an instance; it stays null until the
     * first getInstance call, and getDb throws a NullPointerException before then.
     */
    private static DatabaseHelper mOpenHelper = null;

    /**
     * Zero-padded, fixed-width pattern down to milliseconds, so formatted strings written to text
     * columns compare in the same order as the times they hold.
     */
    public static final DateFormat DB_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    
    /**
     * The Context passed to the first getInstance call after creation or close; deleteDatabase
     * uses it to locate the file.
     */
    private Context mContext = null;
    
    /**
     * Holds the singleton; close resets it to null so a later getInstance constructs a new object
     * and a new helper.
     */
    private static UDatabase instance = null;

    private UDatabase(final Context context) {
        mContext = context;
        // Replaces any helper left in the static field from an earlier instance, so after close
        // and getInstance, getDb works through the new helper.
        mOpenHelper = new DatabaseHelper(mContext);
    }
    
    /**
     * 获取实例，单例模式
     * @param context
     * @return
     */
    public static synchronized UDatabase getInstance(Context context){
        // Synchronized, so two threads cannot both see null here and build two helpers; once an
        // instance exists, the context argument of later calls is ignored.
        if (instance == null) {
            instance = new UDatabase(context);
        }
        return instance;
    }
    
    /**
     * Returns the shared helper, the same object that getDb and clearData open connections from.
     */
    public SQLiteOpenHelper getSQLiteOpenHelper() {
        return mOpenHelper;
    }
    
    public static SQLiteDatabase getDb(boolean writeable) {
        // Both branches go through the one shared helper, so readers and writers reach the same
        // database file; SQLiteOpenHelper opens the file on first use and runs onCreate or
        // onUpgrade at that point.
        return writeable ? mOpenHelper.getWritableDatabase() : mOpenHelper.getReadableDatabase();
    }
    
    public void close(){
        // Guarded on the singleton so a second close does nothing; the static helper reference
        // itself is left in place, so a getDb call after close reopens through the same helper.
        if ( instance != null ){
            mOpenHelper.close();
            instance = null;
        }
    }
    
    public void clearData() {
        // Opening for writing may trigger onCreate or onUpgrade first, so every table named below
        // exists by the time the deletes run.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Each statement removes rows but keeps the table and its indexes; uu_app_type and the
        // phone info table are not in this list, so their rows survive a clear.
        db.execSQL("DELETE FROM uu_userInfo");
        db.execSQL("DELETE FROM uu_friendgroup");
        db.execSQL("DELETE FROM uu_group");
        db.execSQL("DELETE FROM uu_grouprelation");
        db.execSQL("DELETE FROM uu_unit");
        db.execSQL("DELETE FROM uu_depart");
        db.execSQL("DELETE FROM uu_user");
        db.execSQL("DELETE FROM uu_trafficstatic");
        db.execSQL("DELETE FROM uu_friendrelation");
        db.execSQL("DELETE FROM uu_class");
        db.execSQL("DELETE FROM uu_classrelation");
        db.execSQL("DELETE FROM uu_header");
        db.execSQL("DELETE FROM uu_unitrelation");
        db.execSQL("DELETE FROM uu_app");
        db.execSQL("DELETE FROM uu_app");
        db.execSQL("DELETE FROM uu_appupdatetime");
        db.execSQL("DELETE FROM uu_messageinfo");
        db.execSQL("DELETE FROM uu_smsquerydetail");
        db.execSQL("DELETE FROM uu_downloadInfo");
        db.execSQL("DELETE FROM uu_commonsettinconfig");
        db.execSQL("DELETE FROM uu_flower");
        db.execSQL("DELETE FROM uu_album");
        db.execSQL("DELETE FROM uu_group_album");
        db.execSQL("DELETE FROM uu_ability");
        db.execSQL("DELETE FROM uu_visitor");
        db.execSQL("DELETE FROM uu_treenodenumber");
    }
    
    private boolean deleteDatabase(){
        File dbFile = mContext.getDatabasePath(DATABASE_NAME);
        return dbFile.delete();
    }
    
    /**
     * Nested and static so it needs no UDatabase instance; it carries the schema creation and
     * migration steps that SQLiteOpenHelper calls when the file is first opened.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
            super(context, name, factory, version);
        }

        /**
         * The constructor UDatabase uses: it fixes the file name and schema version from the
         * constants above.
         */
        public DatabaseHelper(final Context context) {
            this(context, DATABASE_NAME, DATABASE_VERSION);
        }

        /**
         * Passes a null cursor factory, which makes SQLite use its default cursors.
         */
        public DatabaseHelper(final Context context, final String name, final int version) {
            this(context, name, null, version);
        }

        /**
         * 数据库创建
         */
        @Override
        public void onCreate(final SQLiteDatabase db) {
        	// Runs only when the file has no schema yet, or when onUpgrade calls it after
        	// dropAllTables; the tables here must match the list in dropAllTables, or a full
        	// rebuild would fail on a table that already exists.
        	db.execSQL("create table uu_userInfo (_id integer primary key autoincrement, uid BIGINT not null ,username text ,type integer, workid text, studentid text, duty text, mobilephone text, email text, unitid integer, unitname text,unitshortname text,unitcode text,unittype integer, deporcassid integer, isadmin integer, uap_uid integer ,nickname text ,joindate text ,telephone text ,signature text ,updatetime BIGINT ,friend_updatetime BIGINT ,isactive integer ,sysavatar integer ,gender text ,birthday text ,blood text ,site text ,description text ,fax text ,addr text ,postcode text ,isgetextinfo integer ,isgetall integer ,receivegroupmsg integer )");
        	// Several tables name their key constraint pk_t3; constraint names are scoped to their
        	// own table, so the repeats do not clash.
        	db.execSQL("create table uu_friendgroup (_id integer, uid integer not null ,fgid integer not null ,name text , constraint pk_t3 primary key (uid,fgid))");
        	db.execSQL("create table uu_group (_id integer , uid integer not null ,gid integer not null ,groupname text, imageUrl text, introduction text, avatar integer, updatetime text, joinerm integer, type integer, creatorid integer, notice text , constraint pk_t3 primary key (uid,gid))");
        	db.execSQL("create table uu_grouprelation (_id integer, uid integer not null ,fid integer not null ,gid integer not null ,updatetime integer ,nickname text ,grade integer ,sex integer , constraint pk_t3 primary key (uid,fid,gid))");
        	db.execSQL("create table uu_unit (_id integer , uid integer not null ,unitid integer not null ,unitcode text, name text, shortname text, unittype integer, updatetime text, level integer, isleaf integer, parentId integer, usercount integer, seq integer , constraint pk_t3 primary key (uid,unitid))");
        	db.execSQL("create table uu_depart (_id integer , uid integer  ,deptid integer  ,unitid integer  ,parentid integer ,deptname text, shortname text, manager_uid integer, manager_username text, seq integer, allow_group integer, usercount integer, gid integer, updatetime text , constraint pk_t3 primary key (uid,deptid,unitid))");
        	db.execSQL("create table uu_user (_id integer, uid integer ,fid integer  ,unitid integer  ,uap_uid integer , username text, nickname text, signature text, updatetime text, joindate text, gender integer, telephone text, mobilehone text, email text, note text, depts text, workid text, type integer, duty text, isactive integer, sysavatar integer, unitname text, birthday text, site text, description text, fax text, studentid text, addr text, usercount integer, postcode text , spell1 text , spell2 text ,  constraint pk_t3 primary key (uid,fid))");
        	db.execSQL("create table uu_trafficstatic (_id integer primary key autoincrement , networktype integer, count integer, recsentype integer, uid BIGINT, onlinetime BIGINT, createdAt date not null)");
        	db.execSQL("create table uu_friendrelation (_id integer, uid integer not null ,fgid integer ,note text ,fid integer,  constraint pk_t3 primary key (uid,fid,fgid))");
        	db.execSQL("create table uu_class (_id integer, uid integer not null ,classid integer  ,classname text ,gid integer ,shortname text, unitid integer, typeid integer, usercount integer, updatetime text , constraint pk_t3 primary key (uid,classid))");
        	db.execSQL("create table uu_classrelation (_id integer , uid integer not null ,classid integer ,type integer ,courseid integer ,course_name text ,fid integer , constraint pk_t3 primary key (uid,fid, classid,type ,courseid ))");
        	// uid itself is the primary key here, so each uid has at most one header row, and a
        	// second insert for the same uid conflicts.
        	db.execSQL("create table uu_header (_id integer  , uid long primary key,url text, updatetime long, showupdatetime long )");
        	db.execSQL("create table uu_unitrelation (_id integer , uid integer not null ,unitid integer ,deptid integer ,updatetime integer ,fid integer , constraint pk_t3 primary key (uid,fid,deptid,unitid))");
        	db.execSQL("create table uu_app (_id integer , uid integer ,appid integer ,code text ,name text ,menutype text ,url text ,bussurl text ,packet_name text ,product_code text ,target text ,display integer ,ver integer ,vername text ,downurl text ,md5 text ,notes text , constraint pk_t3 primary key (uid ,appid ,code ))");
        	db.execSQL("create table uu_app_type (typecode text ,typename text )");
        	db.execSQL("create table uu_appupdatetime (uid integer ,appid integer ,code text ,updatetime integer , constraint pk_t3 primary key (uid ,appid ,code ))");
        	db.execSQL("create table uu_messageinfo (_id integer primary key autoincrement, msgtype integer, msg text, time date not null, sucnum integer, totalnum integer,sendtoname text,receiverids text,failednum integer, issuccess integer, receiveradmit integer, isread integer, replynum integer,smsid text,selfuid BIGINT not null)");
        	db.execSQL("create table uu_smsquerydetail (_id integer primary key autoincrement, username text, status integer, phone text, time text, isread integer, smsid text,selfuid BIGINT not null)");
        	db.execSQL("create table uu_downloadInfo (_id integer primary key autoincrement, startPos integer ,endPos integer, compeleteSize integer, url text, appid integer, name text )");
        	db.execSQL("create table uu_commonsettinconfig (_id integer primary key autoincrement, receivestarthour integer,receivestartminute integer,receiveendhour integer, receiveednminute integer,openvibra integer, newmsg_notification integer, silent integer, Landscape_mode integer, touchVibrate integer, popup_reminder integer, recmsg_background integer, auto_version_ck integer, lightReminder integer )");
            db.execSQL("create table uu_flower (_id integer primary key autoincrement, uid long not null ,fuid long, updatetime long, tuid long, count integer )");
            db.execSQL("create table uu_album (_id integer primary key autoincrement, uid  BIGINT not null ,thumburl text,largeurl text, file_dna text, navcnt integer, imageId  BIGINT)");
            db.execSQL("create table uu_group_album ( imageId BIGINT primary key, creator_uid integer, gid integer not null, thumburl text, largeurl text, file_dna text, navcnt integer, create_time text, update_time text  ) ");
            db.execSQL("create table uu_ability (_id integer primary key autoincrement, uid  BIGINT not null ,tigid integer,tagname text )");
            db.execSQL("create table uu_visitor (_id integer primary key autoincrement, tuid  BIGINT not null,fuid BIGINT not null,dateline BIGINT not null)");
            //树节点人员数量
            db.execSQL("create table uu_treenodenumber (uid integer, unitid integer, deptid integer, classid integer, type integer, virtualid integer, usercount integer,  constraint pk_t1 primary key (uid,unitid,deptid,classid,type,virtualid))");
            // The table definition lives in PhoneInfoTable; dropAllTables drops it by
            // PhoneInfoTable.TABLE_NAME, so the two constants must stay in step.
            db.execSQL(PhoneInfoTable.CREATE_TABLE);
            //创建索引 s
            db.execSQL("CREATE INDEX uu_userInfo_INDEX1 ON uu_userInfo(uid)");
            
            // Creating indexes after all tables exist keeps each statement's target table present;
            // dropping a table removes its indexes too, which lets a full rebuild recreate them
            // without name clashes.
            db.execSQL("CREATE INDEX uu_friendgroup_INDEX1 ON uu_friendgroup(uid,fgid)");
            db.execSQL("CREATE INDEX uu_group_INDEX1 ON uu_group(uid,gid)");
            db.execSQL("CREATE INDEX uu_grouprelation_INDEX1 ON uu_grouprelation(uid,gid)");
            
            db.execSQL("CREATE INDEX uu_unit_INDEX1 ON uu_unit(unitid,uid)");
            db.execSQL("CREATE INDEX uu_depart_INDEX1 ON uu_depart(unitid,deptid)");
            
            db.execSQL("CREATE INDEX uu_user_INDEX1 ON uu_user(uid,fid,unitid)");
            db.execSQL("CREATE INDEX uu_trafficstatic_INDEX1 ON uu_trafficstatic(uid)");
            
            
            db.execSQL("CREATE INDEX uu_friendrelation_INDEX1 ON uu_friendrelation(uid,fid,fgid)");
            db.execSQL("CREATE INDEX uu_class_INDEX1 ON uu_class(uid,classid)");
            
            db.execSQL("CREATE INDEX uu_classrelation_INDEX1 ON uu_classrelation(uid,fid,classid)");
            db.execSQL("CREATE INDEX uu_header_INDEX1 ON uu_header(uid)");
            
            db.execSQL("CREATE INDEX uu_unitrelation_INDEX1 ON uu_unitrelation(uid,fid,unitid)");
            db.execSQL("CREATE INDEX uu_appupdatetime_INDEX1 ON uu_appupdatetime(code)");
            //创建索引 e
            db.execSQL("CREATE INDEX uu_flower_INDEX1 ON uu_flower(uid)");
            //创建索引 s
            db.execSQL("CREATE INDEX uu_unitrelation_INDEX2 ON uu_unitrelation(uid,deptid,unitid)");
            db.execSQL("CREATE INDEX uu_classrelation_INDEX2 ON uu_classrelation(uid,type,classid)");
            //创建索引 e
        }

        /**
         * 关闭
         */
        @Override
        public synchronized void close() {
            super.close();
        }

        /**
         * 打开
         */
        @Override
        public void onOpen(final SQLiteDatabase db) {
            super.onOpen(db);
        }

        /**
         * 数据库维护
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // Stored versions 3 and up keep most tables and rebuild only some; versions 2 and
            // below go to the else branch and lose all data.
            if(oldVersion > 2) {
                // With oldVersion at least 3, the match here is on 3, 4 or 5 for the shared steps
                // below, while any higher value returns with no changes.
                switch (oldVersion){
                    case 1:
                    case 2:
                        db.execSQL("DROP TABLE IF EXISTS  uu_userSystemConfig");
                        db.execSQL("DROP TABLE IF EXISTS uu_userInfo");
                        db.execSQL("create table uu_userInfo (_id integer primary key autoincrement, uid BIGINT not null ,username text ,type integer, workid text, studentid text, duty text, mobilephone text, email text, unitid integer, unitname text,unitshortname text,unitcode text,unittype integer, deporcassid integer, isadmin integer, uap_uid integer ,nickname text ,joindate text ,telephone text ,signature text ,updatetime BIGINT ,friend_updatetime BIGINT ,isactive integer ,sysavatar integer ,gender text ,birthday text ,blood text ,site text ,description text ,fax text ,addr text ,postcode text ,isgetextinfo integer ,isgetall integer ,receivegroupmsg integer )");
                        db.execSQL("CREATE INDEX uu_userInfo_INDEX1 ON uu_userInfo(uid)");
                        db.execSQL("DROP TABLE IF EXISTS uu_app_type");
                        db.execSQL("create table uu_app_type (typecode text ,typename text )");
                        break;
                    case 3:
                    case 4:
                    case 5:
                        break;
                    default:
                        return;
                }
                // From here every table dropped and recreated loses its rows on upgrade, including
                // uu_userInfo and uu_header; tables not named, such as uu_user and uu_group, keep
                // their data.
                db.execSQL("DROP TABLE IF EXISTS uu_ability");
                db.execSQL("create table uu_ability (_id integer primary key autoincrement, uid  BIGINT not null ,tigid integer,tagname text )");
                db.execSQL("DROP TABLE IF EXISTS uu_album");
                db.execSQL("create table uu_album (_id integer primary key autoincrement, uid  BIGINT not null ,thumburl text,largeurl text, file_dna text, navcnt integer, imageId  BIGINT)");
                db.execSQL("DROP TABLE IF EXISTS uu_group_album");
                db.execSQL("create table uu_group_album ( imageId BIGINT primary key, creator_uid integer, gid integer not null, thumburl text, largeurl text, file_dna text, navcnt integer, create_time text, update_time text  ) ");
                db.execSQL("DROP TABLE IF EXISTS uu_app_type");
                db.execSQL("create table uu_app_type (typecode text ,typename text )");
                db.execSQL("DROP TABLE IF EXISTS uu_flower");
                db.execSQL("create table uu_flower (_id integer primary key autoincrement, uid long not null ,fuid long, updatetime long, tuid long, count integer )");
                db.execSQL("DROP TABLE IF EXISTS uu_group_album");
                db.execSQL("create table uu_group_album ( imageId BIGINT primary key, creator_uid integer, gid integer not null, thumburl text, largeurl text, file_dna text, navcnt integer, create_time text, update_time text  ) ");
                db.execSQL("DROP TABLE IF EXISTS uu_treenodenumber");
                db.execSQL("create table uu_treenodenumber (uid integer, unitid integer, deptid integer, classid integer, type integer, virtualid integer, usercount integer,  constraint pk_t1 primary key (uid,unitid,deptid,classid,type,virtualid))");
                db.execSQL("DROP TABLE IF EXISTS uu_visitor");
                db.execSQL("create table uu_visitor (_id integer primary key autoincrement, tuid  BIGINT not null,fuid BIGINT not null,dateline BIGINT not null)");
                // The index is recreated right after the table because DROP TABLE removed the old
                // index along with it.
                db.execSQL("DROP TABLE IF EXISTS uu_header");
                db.execSQL("create table uu_header (_id integer  , uid long primary key,url text, updatetime long, showupdatetime long )");
                db.execSQL("CREATE INDEX uu_header_INDEX1 ON uu_header(uid)");
                // The recreated uu_userInfo already includes deporcassid, so the ALTER that adds
                // that column further down fails and is caught.
                db.execSQL("DROP TABLE IF EXISTS uu_userInfo");
                db.execSQL("create table uu_userInfo (_id integer primary key autoincrement, uid BIGINT not null ,username text ,type integer, workid text, studentid text, duty text, mobilephone text, email text, unitid integer, unitname text,unitshortname text,unitcode text,unittype integer, deporcassid integer, isadmin integer, uap_uid integer ,nickname text ,joindate text ,telephone text ,signature text ,updatetime BIGINT ,friend_updatetime BIGINT ,isactive integer ,sysavatar integer ,gender text ,birthday text ,blood text ,site text ,description text ,fax text ,addr text ,postcode text ,isgetextinfo integer ,isgetall integer ,receivegroupmsg integer )");
                db.execSQL("CREATE INDEX uu_userInfo_INDEX1 ON uu_userInfo(uid)");
                // 索引或列可能已存在
                try {
                    // Caught because a database that already holds these indexes makes CREATE
                    // INDEX fail on the duplicate name; when the first statement fails, the second
                    // is skipped as well.
                    db.execSQL("CREATE INDEX uu_unitrelation_INDEX2 ON uu_unitrelation(uid,deptid,unitid)");
                    db.execSQL("CREATE INDEX uu_classrelation_INDEX2 ON uu_classrelation(uid,type,classid)");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each ALTER sits in its own try, so a column already present in one table does
                // not stop the others from being added; existing rows get 0 in the new column.
                try {
                    db.execSQL("alter table uu_depart add gid integer default 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Same pattern as above: if uu_group already has type, the error is printed
                    // and the upgrade goes on.
                    db.execSQL("ALTER TABLE uu_group ADD type integer default 0;");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE uu_userInfo ADD deporcassid integer default 0;");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unlike the ALTERs above, this call is not wrapped in a try, so an error from it
                // leaves onUpgrade; SQLiteOpenHelper runs the upgrade in a transaction, which then
                // rolls back and leaves the stored version unchanged.
                alterColumn(db, "uu_commonsettinconfig", "lightReminder", "INT");
            }else{
                // Dropping before onCreate is required because onCreate uses plain create table,
                // which fails if a table with that name is still present.
                dropAllTables(db);
                onCreate(db);
            }

        }

        /**
         * Uses IF EXISTS so it works on any older schema, even one missing some of these tables;
         * it covers each table that onCreate builds.
         */
        private void dropAllTables(SQLiteDatabase db){
            db.execSQL("DROP TABLE IF EXISTS uu_userInfo");
            db.execSQL("DROP TABLE IF EXISTS uu_friendgroup");
            db.execSQL("DROP TABLE IF EXISTS uu_group");
            db.execSQL("DROP TABLE IF EXISTS uu_grouprelation");
            db.execSQL("DROP TABLE IF EXISTS uu_unit");
            db.execSQL("DROP TABLE IF EXISTS uu_depart");
            db.execSQL("DROP TABLE IF EXISTS uu_user");
            db.execSQL("DROP TABLE IF EXISTS uu_trafficstatic");

            db.execSQL("DROP TABLE IF EXISTS uu_friendrelation");
            db.execSQL("DROP TABLE IF EXISTS uu_class");
            db.execSQL("DROP TABLE IF EXISTS uu_classrelation");
            db.execSQL("DROP TABLE IF EXISTS uu_header");
            db.execSQL("DROP TABLE IF EXISTS uu_unitrelation");
            db.execSQL("DROP TABLE IF EXISTS uu_app");
            db.execSQL("DROP TABLE IF EXISTS uu_app_type");
            db.execSQL("DROP TABLE IF EXISTS uu_appupdatetime");
            db.execSQL("DROP TABLE IF EXISTS uu_messageinfo");
            db.execSQL("DROP TABLE IF EXISTS uu_smsquerydetail");
            db.execSQL("DROP TABLE IF EXISTS uu_downloadInfo");
            db.execSQL("DROP TABLE IF EXISTS uu_commonsettinconfig");

            db.execSQL("DROP TABLE IF EXISTS uu_flower");
            db.execSQL("DROP TABLE IF EXISTS uu_album");
            db.execSQL("DROP TABLE IF EXISTS uu_group_album");
            db.execSQL("DROP TABLE IF EXISTS uu_ability");
            db.execSQL("DROP TABLE IF EXISTS uu_visitor");
            db.execSQL("DROP TABLE IF EXISTS uu_treenodenumber");
            db.execSQL("DROP TABLE IF EXISTS " + PhoneInfoTable.TABLE_NAME);
        }
    }

    /**
     * Concatenates the names straight into the SQL text, so callers must pass literal identifiers
     * and a type; the column is added with no default, so existing rows hold NULL there.
     */
    private static void alterColumn(final SQLiteDatabase db, final String tableName, final String columnName, final String type) {
        db.execSQL("ALTER TABLE " + tableName + " ADD " + columnName + " " + type);
    }
}
