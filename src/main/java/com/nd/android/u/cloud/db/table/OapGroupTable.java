/*
 * Describes the SQLite table uu_group and converts one cursor row into an OapGroup. Each row holds
 * a group for a uid, with its name, image URL, introduction, avatar, notice, join permission,
 * type, creator and update time. The caller runs CREATE_TABLE and CREATE_INDEX to build the
 * schema, and parseCursor reads the row the cursor already points at.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.OapGroup;

/**
 * 群组表
 * 
 */
public class OapGroupTable implements BaseColumns {
    public static final String TAG = "UserInfo";

    public static final String TABLE_NAME = "uu_group";
    public static final String FIELD_UID = "uid";
    public static final String FIELD_GID = "gid";
    public static final String FIELD_GROUPNAME = "groupname";
    public static final String FIELD_IMAGEURL = "imageUrl";
    public static final String FIELD_INTRODUCTION = "introduction";
    public static final String FIELD_AVATAR = "avatar";
    public static final String FIELD_UPDATETIME = "updatetime";
    public static final String FIELD_NOTICE = "notice";
    /**
     * The column is created and queried as "joinerm". Editing this value changes both the schema
     * and every lookup, so tables already created with the old value would no longer match.
     */
    public static final String FIELD_JOINPERM = "joinerm";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_CREATORID = "creatorid";

    public static final String[] TABLE_COLUMNS = new String[] { _ID, FIELD_UID, FIELD_GID, FIELD_GROUPNAME,
            FIELD_IMAGEURL, FIELD_INTRODUCTION, FIELD_AVATAR, FIELD_UPDATETIME, FIELD_NOTICE, FIELD_JOINPERM,
            FIELD_TYPE, FIELD_CREATORID };

    /**
     * The key (uid, gid) keeps one row per group for each uid. avatar, joinerm, type and creatorid
     * are integer columns, while updatetime and the descriptive fields are text.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" //
            + _ID + " integer , " //
            + FIELD_UID + " integer not null ," //
            + FIELD_GID + " integer not null ," //
            + FIELD_GROUPNAME + " text, " //
            + FIELD_IMAGEURL + " text, " //
            + FIELD_INTRODUCTION + " text, " //
            + FIELD_AVATAR + " integer, " //
            + FIELD_UPDATETIME + " text, " //
            + FIELD_JOINPERM + " integer, " //
            + FIELD_TYPE + " integer, " //
            + FIELD_CREATORID + " integer, " //
            + FIELD_NOTICE + " text , " //
            // 给表添加主键约束
            + "constraint pk_t3 primary key (" + FIELD_UID + "," + FIELD_GID + "))";

    public static final String CREATE_INDEX = "CREATE INDEX uu_group_INDEX1 ON uu_group(uid,gid)";

    /**
     * Returns null with a warning for a null or empty cursor. Otherwise it reads the current row,
     * which the caller must have positioned. uid, gid and creatorid are read as longs, and the
     * value of the type column goes into setGroupType. _ID is never read, and a column missing
     * from the projection gives index -1.
     */
    public static OapGroup parseCursor(Cursor cursor) {
        if ((cursor == null) || (cursor.getCount() == 0)) {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            return null;
        } else {
            OapGroup oapGroup = new OapGroup();
            oapGroup.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
            oapGroup.setGid(cursor.getLong(cursor.getColumnIndex(FIELD_GID)));

            oapGroup.setGroupname(cursor.getString(cursor.getColumnIndex(FIELD_GROUPNAME)));
            oapGroup.setImageUrl(cursor.getString(cursor.getColumnIndex(FIELD_IMAGEURL)));
            oapGroup.setAvatar(cursor.getInt(cursor.getColumnIndex(FIELD_AVATAR)));
            oapGroup.setNotice(cursor.getString(cursor.getColumnIndex(FIELD_NOTICE)));

            oapGroup.setUpdatetime(cursor.getString(cursor.getColumnIndex(FIELD_UPDATETIME)));
            oapGroup.setIntroduction(cursor.getString(cursor.getColumnIndex(FIELD_INTRODUCTION)));
            oapGroup.setCreatorid(cursor.getLong(cursor.getColumnIndex(FIELD_CREATORID)));
            oapGroup.setJoinperm(cursor.getInt(cursor.getColumnIndex(FIELD_JOINPERM)));
            oapGroup.setGroupType(cursor.getInt(cursor.getColumnIndex(FIELD_TYPE)));

            return oapGroup;
        }
    }

}
