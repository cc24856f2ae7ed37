/*
 * Declares the user profile table uu_userInfo, an index on its uid column, and a parser that turns
 * one row into a UserInfo. CREATE_TABLE, CREATE_INDEX, the TABLE_COLUMNS projection and
 * parseCursor all share the name constants, so renaming a column here changes it everywhere at
 * once. Callers create the table before the index and query with TABLE_COLUMNS. They then move the
 * cursor onto a row and call parseCursor, which reads that single row by column name.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.UserInfo;

/** 用户信息数据库类
 */
public class UserInfoTable implements BaseColumns {
	public static final String TAG = "UserInfo";
	
	public static final String TABLE_NAME = "uu_userInfo";
	
	public static final String FIELD_UID = "uid";
	public static final String FIELD_UAP_UID = "uap_uid";
	public static final String FIELD_USERNAME = "username";
	public static final String FIELD_NICKNAME = "nickname";
	public static final String FIELD_SIGNATURE = "signature";
	public static final String FIELD_UPDATETIME = "updatetime";
	/**
	 * Kept apart from updatetime. Both are stored as BIGINT and read back with getLong, so they
	 * hold numbers rather than formatted date text.
	 */
	public static final String FIELD_FRIEND_UPDATETIME = "friend_updatetime";
	public static final String FIELD_JOINDATE = "joindate";
	public static final String FIELD_GENDER = "gender";
	public static final String FIELD_TELEPHONE = "telephone";
	public static final String FIELD_MOBILEPHONE = "mobilephone";
	public static final String FIELD_EMAIL = "email";
	public static final String FIELD_UNITID = "unitid";
	public static final String FIELD_DEPORCASSID = "deporcassid";
	public static final String FIELD_UNITTYPE = "unittype";
	public static final String FIELD_UNITNAME = "unitname";
	public static final String FIELD_UNITSHORTNAME = "unitshortname";
	public static final String FIELD_UNITCODE = "unitcode";
	public static final String FIELD_WORKID = "workid";
	public static final String FIELD_STUDENTID = "studentid";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_DUTY = "duty";

	public static final String FIELD_ISACTIVE = "isactive";
	public static final String FIELD_SYSAVATAR = "sysavatar";
	
	public static final String FIELD_BIRTHDAY = "birthday";
	public static final String FIELD_BLOOD = "blood";
	public static final String FIELD_SITE = "site";
	public static final String FIELD_DESCRIPTION = "description";
	public static final String FIELD_FAX = "fax";
	public static final String FIELD_ADDR = "addr";
	public static final String FIELD_POSTCODE = "postcode";
	
	/**
	 * These flag columns are integers that parseCursor reads with getInt, so a NULL in the row
	 * reads as 0 and cannot be told apart from a stored 0.
	 */
	public static final String FIELD_ISADMIN = "isadmin";
	public static final String FIELD_ISGETALL = "isgetall";
	public static final String FIELD_ISGETEXTINFO = "isgetextinfo";
	public static final String FIELD_RECEIVEGROUPMSG = "receivegroupmsg";
	
	/**
	 * Projection for queries passed to parseCursor. It names every column parseCursor reads, so
	 * getColumnIndex finds each of them; order does not matter because all reads are by name.
	 */
	public static final String[] TABLE_COLUMNS = new String[]{
		_ID, FIELD_UID, FIELD_USERNAME, FIELD_MOBILEPHONE, FIELD_TYPE, FIELD_WORKID, FIELD_STUDENTID,
		FIELD_DEPORCASSID, FIELD_DUTY, FIELD_MOBILEPHONE, FIELD_EMAIL,
		FIELD_UNITID, FIELD_UNITNAME, FIELD_UNITSHORTNAME, FIELD_UNITCODE, FIELD_UNITTYPE, FIELD_ISADMIN,
		FIELD_UAP_UID, FIELD_NICKNAME, FIELD_JOINDATE, FIELD_TELEPHONE, FIELD_SIGNATURE,
		FIELD_UPDATETIME,FIELD_FRIEND_UPDATETIME,FIELD_ISACTIVE, FIELD_SYSAVATAR,
		FIELD_GENDER, FIELD_BIRTHDAY, FIELD_BLOOD, FIELD_SITE, FIELD_DESCRIPTION, FIELD_FAX, FIELD_ADDR,
		FIELD_POSTCODE, FIELD_ISGETALL, FIELD_ISGETEXTINFO, FIELD_RECEIVEGROUPMSG
		};
	
	/**
	 * _id is the autoincrement key, so uid has no uniqueness constraint: two inserts for uid 42
	 * create two rows with different _id values. gender is declared as text here and read with
	 * getString, and both update times are BIGINT.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME
		+ " (" + _ID + " integer primary key autoincrement"
		+ ", " + FIELD_UID + " BIGINT not null "
		+ "," + FIELD_USERNAME + " text "
		+ "," + FIELD_TYPE + " integer"
		+ ", " + FIELD_WORKID + " text"
		+ ", " + FIELD_STUDENTID + " text"
		+ ", " + FIELD_DUTY + " text"
		+ ", " + FIELD_MOBILEPHONE + " text"
		+ ", " + FIELD_EMAIL + " text"
		+ ", " + FIELD_UNITID + " integer"
		+ ", " + FIELD_UNITNAME + " text"
		+ "," + FIELD_UNITSHORTNAME + " text"
		+ "," + FIELD_UNITCODE + " text"
		+ "," + FIELD_UNITTYPE + " integer"
		+ ", " + FIELD_DEPORCASSID + " integer"
		+ ", " + FIELD_ISADMIN + " integer"
		+ ", " + FIELD_UAP_UID + " integer "
		+ "," + FIELD_NICKNAME + " text "
		+ "," + FIELD_JOINDATE + " text "
		+ "," + FIELD_TELEPHONE + " text "
		+ "," + FIELD_SIGNATURE + " text "
		+ "," + FIELD_UPDATETIME + " BIGINT "
		+ "," + FIELD_FRIEND_UPDATETIME + " BIGINT "
		+ "," + FIELD_ISACTIVE + " integer "
		+ "," + FIELD_SYSAVATAR + " integer "
		+ "," + FIELD_GENDER + " text "
		+ "," + FIELD_BIRTHDAY + " text "
		+ "," + FIELD_BLOOD + " text "
		+ "," + FIELD_SITE + " text "
		+ "," + FIELD_DESCRIPTION + " text "
		+ "," + FIELD_FAX + " text "
		+ "," + FIELD_ADDR + " text "
		+ "," + FIELD_POSTCODE +" text "
		+ "," + FIELD_ISGETEXTINFO + " integer "
		+ "," + FIELD_ISGETALL + " integer "
		+ "," + FIELD_RECEIVEGROUPMSG + " integer "
		+ ")";

	/**
	 * Plain, non-unique index on uid for lookups by user id. It must run after CREATE_TABLE
	 * because it refers to uu_userInfo.
	 */
	public static final String CREATE_INDEX = "CREATE INDEX uu_userInfo_INDEX1 ON uu_userInfo(uid)";
	
    /**
     * 以Cursor类型返回结果中解析出用户信息
     * @param cursor
     * @return UserInfo或null（当Cursor为null或空）
     */
    public static UserInfo parseCursor(Cursor cursor) {
    	UserInfo result = null;
        // Reads only the current row and leaves the cursor where it is, so the caller must move it
        // onto a row first. A null or zero-row cursor gives null and a warning in the log.
        if (cursor != null && cursor.getCount() != 0) {
        	result = new UserInfo();
        	result.setUsername(cursor.getString(cursor.getColumnIndex(FIELD_USERNAME)));
        	result.setMobilephone(cursor.getString(cursor.getColumnIndex(FIELD_MOBILEPHONE)));
        	result.setType(cursor.getInt(cursor.getColumnIndex(FIELD_TYPE)));
        	result.setWorkid(cursor.getString(cursor.getColumnIndex(FIELD_WORKID)));
        	result.setStudentid(cursor.getString(cursor.getColumnIndex(FIELD_STUDENTID)));
        	result.setMobilephone(cursor.getString(cursor.getColumnIndex(FIELD_MOBILEPHONE)));
        	result.setEmail(cursor.getString(cursor.getColumnIndex(FIELD_EMAIL)));
        	result.setDuty(cursor.getString(cursor.getColumnIndex(FIELD_DUTY)));
        	
        	result.setUnitid(cursor.getInt(cursor.getColumnIndex(FIELD_UNITID)));
        	result.setUnitname(cursor.getString(cursor.getColumnIndex(FIELD_UNITNAME)));
        	result.setUnitshortname(cursor.getString(cursor.getColumnIndex(FIELD_UNITSHORTNAME)));
        	result.setUnitcode(cursor.getString(cursor.getColumnIndex(FIELD_UNITCODE)));
        	// uid is read with getLong to match its BIGINT column, so values beyond int range
        	// survive, while uap_uid is read with getInt.
        	result.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
        	result.setUap_uid(cursor.getInt(cursor.getColumnIndex(FIELD_UAP_UID)));
        	result.setNickname(cursor.getString(cursor.getColumnIndex(FIELD_NICKNAME)));
        	result.setJoindate(cursor.getString(cursor.getColumnIndex(FIELD_JOINDATE)));        	
        	result.setTelephone(cursor.getString(cursor.getColumnIndex(FIELD_TELEPHONE)));
        	result.setSignature(cursor.getString(cursor.getColumnIndex(FIELD_SIGNATURE)));
        	// updatetime and friend_updatetime come back as raw numbers; this method does no date
        	// parsing.
        	result.setUpdatetime(cursor.getLong(cursor.getColumnIndex(FIELD_UPDATETIME)));
        	result.setFriend_updatetime(cursor.getLong(cursor.getColumnIndex(FIELD_FRIEND_UPDATETIME)));
        	
        	result.setIsactive(cursor.getInt(cursor.getColumnIndex(FIELD_ISACTIVE)));
        	result.setSysavatar(cursor.getInt(cursor.getColumnIndex(FIELD_SYSAVATAR)));
        	result.setGender(cursor.getString(cursor.getColumnIndex(FIELD_GENDER)));
        	result.setBirthday(cursor.getString(cursor.getColumnIndex(FIELD_BIRTHDAY)));
			result.setBlood(cursor.getString(cursor.getColumnIndex(FIELD_BLOOD)));
			result.setSite(cursor.getString(cursor.getColumnIndex(FIELD_SITE)));
			result.setDescription(cursor.getString(cursor.getColumnIndex(FIELD_DESCRIPTION)));
			result.setFax(cursor.getString(cursor.getColumnIndex(FIELD_FAX)));
			result.setAddr(cursor.getString(cursor.getColumnIndex(FIELD_ADDR)));
			result.setPostcode(cursor.getString(cursor.getColumnIndex(FIELD_POSTCODE)));
			
			result.setIsadmin(cursor.getInt(cursor.getColumnIndex(FIELD_ISADMIN)));
			result.setUnittype(cursor.getInt(cursor.getColumnIndex(FIELD_UNITTYPE)));
			result.setIsgetall(cursor.getInt(cursor.getColumnIndex(FIELD_ISGETALL)));
			result.setIsgetextinfo(cursor.getInt(cursor.getColumnIndex(FIELD_ISGETEXTINFO)));
			result.setReceivegroupmsg(cursor.getInt(cursor.getColumnIndex(FIELD_RECEIVEGROUPMSG)));
			
			// deporcassid is an integer code copied as stored, with NULL read as 0.
			result.setDeporcassid(cursor.getInt(cursor.getColumnIndex(FIELD_DEPORCASSID)));
        } else {
            // Nothing is thrown for a null or empty cursor; the null return is the caller's only
            // signal.
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
        }
        return result;
    }
}
