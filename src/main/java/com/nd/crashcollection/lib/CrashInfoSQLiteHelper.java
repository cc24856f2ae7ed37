/*
 * Keeps crash records in one SQLite table until they have been sent. CrashHandler inserts one row
 * per crash. A sender then reads the oldest unsent rows with getCrashInfo, marks the rows the
 * server confirmed with setUploaded, and removes them with deleteUnusedItems. The uploaded column
 * is the only state that separates these stages, and it is never copied into CrashInfo.
 */
package com.nd.crashcollection.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 崩溃记录表：未上传的记录等待上传，已上传的记录随后删除
 */
public class CrashInfoSQLiteHelper extends SQLiteOpenHelper {
    private static final String TABLE = "crash_info";

    public CrashInfoSQLiteHelper(Context context) {
        // Schema version 1 with an empty onUpgrade, so a higher version would keep the existing
        // table as it is.
        super(context, "crash_info.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // crash_time is the primary key, so two crashes stored in the same millisecond end up as
        // one row.
        db.execSQL("CREATE TABLE " + TABLE + " (crash_time INTEGER PRIMARY KEY, android_sdk INTEGER,"
                + " android_release TEXT, language TEXT, app_version TEXT, network_type TEXT, crash_type TEXT,"
                + " crash_info TEXT, crash_stack_md5 TEXT, uploaded INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(CrashInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("crash_time", info.getCrashTime());
        cv.put("android_sdk", info.getAndroidSdk());
        cv.put("android_release", info.getAndroidRelease());
        cv.put("language", info.getLanguage());
        cv.put("app_version", info.getAppVersion());
        cv.put("network_type", info.getNetworkType());
        cv.put("crash_type", info.getCrashType());
        cv.put("crash_info", info.getCrashInfo());
        cv.put("crash_stack_md5", info.getCrashStackMd5());
        // uploaded is not set, so new rows take the default 0; a replaced row also starts again at
        // 0, because REPLACE deletes the old row before it inserts.
        getWritableDatabase().insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 最早的limit条未上传记录 */
    public List<CrashInfo> getCrashInfo(int limit) {
        List<CrashInfo> list = new ArrayList<CrashInfo>();
        // Rows come oldest first by crash_time. The limit is passed as text, and in SQLite a
        // negative limit means no limit.
        Cursor c = getReadableDatabase().query(TABLE, null, "uploaded=0", null, null, null, "crash_time",
                String.valueOf(limit));
        try {
            while (c.moveToNext()) {
                CrashInfo info = new CrashInfo();
                info.setCrashTime(c.getLong(c.getColumnIndex("crash_time")));
                info.setAndroidSdk(c.getInt(c.getColumnIndex("android_sdk")));
                info.setAndroidRelease(c.getString(c.getColumnIndex("android_release")));
                info.setLanguage(c.getString(c.getColumnIndex("language")));
                info.setAppVersion(c.getString(c.getColumnIndex("app_version")));
                info.setNetworkType(c.getString(c.getColumnIndex("network_type")));
                info.setCrashType(c.getString(c.getColumnIndex("crash_type")));
                info.setCrashInfo(c.getString(c.getColumnIndex("crash_info")));
                info.setCrashStackMd5(c.getString(c.getColumnIndex("crash_stack_md5")));
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** 按服务器确认的crash_time标记为已上传 */
    public void setUploaded(List<Long> crashTimes) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("uploaded", 1);
        // Each time is updated as its own statement, so a failure part way leaves the earlier rows
        // marked; a time that matches no row changes nothing.
        for (Long t : crashTimes) {
            db.update(TABLE, cv, "crash_time=?", new String[] { String.valueOf(t) });
        }
    }

    /** 删除已上传的记录 */
    public void deleteUnusedItems() {
        // Rows still at uploaded=0 are kept.
        getWritableDatabase().delete(TABLE, "uploaded=1", null);
    }
}
