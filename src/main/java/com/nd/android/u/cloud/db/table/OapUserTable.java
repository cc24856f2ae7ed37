/*
 * Defines the SQLite schema for the enterprise directory user table uu_user and turns one row of
 * it into an OapUser. CREATE_TABLE, CREATE_INDEX, the TABLE_COLUMNS projection and parseCursor all
 * build on the same column-name constants, so renaming a column here changes it everywhere at
 * once. Callers run CREATE_TABLE before CREATE_INDEX, because the index names uu_user's columns.
 * To read a user, they query with TABLE_COLUMNS, move the cursor onto a row and pass it to
 * parseCursor.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.OapUser;

/** 企业通讯录数据库类
 */
public class OapUserTable implements BaseColumns {
	/**
	 * Log tag used by parseCursor when it is handed a null cursor or one with no rows.
	 */
	public static final String TAG = "UserInfo";
	
	public static final String TABLE_NAME = "uu_user";
	
	public static final String FIELD_UID = "uid";
	public static final String FIELD_FID = "fid";
	public static final String FIELD_UNITID = "unitid";
	public static final String FIELD_UAPUID = "uap_uid";
	public static final String FIELD_USERNAME = "username";
	public static final String FIELD_NICKNAME = "nickname";
	public static final String FIELD_SIGNATURE = "signature";
	public static final String FIELD_UPDATETIME = "updatetime";
	public static final String FIELD_JOINDATE = "joindate";
	public static final String FIELD_GENDER = "gender";
	public static final String FIELD_TELEPHONE = "telephone";
	/**
	 * This literal is the column name written into CREATE_TABLE and looked up by parseCursor, so
	 * both change together; tables already created keep whatever name was used when they were
	 * built.
	 */
	public static final String FIELD_MOBILEHOME = "mobilehone";
	public static final String FIELD_EMAIL = "email";
	public static final String FIELD_NOTE = "note";
	public static final String FIELD_DEPTS = "depts";
	public static final String FIELD_WORKID = "workid";
	public static final String FIELD_STUDENTID = "studentid";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_DUTY = "duty";
	public static final String FIELD_ISACTIVE = "isactive";
	public static final String FIELD_SYSAVATAR = "sysavatar";
	public static final String FIELD_UNITNAME = "unitname";
	
	public static final String FIELD_BIRTHDAY = "birthday";
	public static final String FIELD_BLOOD = "blood";
	public static final String FIELD_SITE = "site";
	public static final String FIELD_DESCRIPTION = "description";
	public static final String FIELD_FAX = "fax";
	public static final String FIELD_ADDR = "addr";
	public static final String FIELD_USERCOUNT="usercount";
	public static final String FIELD_POSTCODE = "postcode";
	public static final String FIELD_SPELL1 = "spell1";
	public static final String FIELD_SPELL2 = "spell2";
	/**
	 * Projection for queries whose result goes to parseCursor. It names every column parseCursor
	 * looks up; a column left out makes getColumnIndex return -1 for it. Order does not matter
	 * because every read is by name.
	 */
	public static final String[] TABLE_COLUMNS = new String[]{
		_ID, FIELD_UID, FIELD_FID, FIELD_UNITID, FIELD_UAPUID, FIELD_USERNAME, FIELD_NICKNAME, FIELD_SIGNATURE
		, FIELD_UPDATETIME, FIELD_JOINDATE, FIELD_GENDER, FIELD_TELEPHONE, FIELD_MOBILEHOME, FIELD_EMAIL
		, FIELD_DEPTS, FIELD_NOTE, FIELD_WORKID, FIELD_TYPE, FIELD_DUTY, FIELD_ISACTIVE, FIELD_SYSAVATAR, FIELD_UNITNAME
		, FIELD_BIRTHDAY, FIELD_SITE, FIELD_DESCRIPTION, FIELD_FAX, FIELD_ADDR, FIELD_USERCOUNT, FIELD_POSTCODE
		, FIELD_SPELL1, FIELD_SPELL2,FIELD_STUDENTID
	};
	
	/**
	 * The key is the pair (uid, fid), not _id. For example, rows (uid 7, fid 1) and (uid 7, fid 2)
	 * can both exist, while a second insert of (7, 1) violates the constraint. _id is an ordinary
	 * integer column here, so SQLite does not assign it automatically.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME
		+ " (" 
		+ _ID + " integer"
		+ ", " + FIELD_UID + " integer "
		+ "," + FIELD_FID + " integer  "
		+ "," + FIELD_UNITID + " integer  "
		+ "," + FIELD_UAPUID + " integer "
		+ ", " + FIELD_USERNAME + " text"
		+ ", " + FIELD_NICKNAME + " text"
		+ ", " + FIELD_SIGNATURE + " text"
		+ ", " + FIELD_UPDATETIME + " text"
		+ ", " + FIELD_JOINDATE + " text"
		+ ", " + FIELD_GENDER + " integer"
		+ ", " + FIELD_TELEPHONE + " text"
		+ ", " + FIELD_MOBILEHOME + " text"
		+ ", " + FIELD_EMAIL + " text"
		+ ", " + FIELD_NOTE + " text"
		+ ", " + FIELD_DEPTS + " text"
		+ ", " + FIELD_WORKID + " text"
		+ ", " + FIELD_TYPE + " integer"
		+ ", " + FIELD_DUTY + " text"
		+ ", " + FIELD_ISACTIVE + " integer"
		+ ", " + FIELD_SYSAVATAR + " integer"
		+ ", " + FIELD_UNITNAME + " text"
		+ ", " + FIELD_BIRTHDAY + " text"
		+ ", " + FIELD_SITE + " text"
		+ ", " + FIELD_DESCRIPTION + " text"
		+ ", " + FIELD_FAX + " text"
		+ ", " + FIELD_STUDENTID + " text"
		+ ", " + FIELD_ADDR + " text"
		+ ", " + FIELD_USERCOUNT + " integer"
		+ ", " + FIELD_POSTCODE +" text "
		+ ", " + FIELD_SPELL1 +" text "
		+ ", " + FIELD_SPELL2 +" text "
		+ ", "
		+ " constraint pk_t3 primary key ("+//主键
		FIELD_UID
		+","
		+FIELD_FID 
		+ ")"
		+")";

	
	/**
	 * Composite index in the order uid, fid, unitid. SQLite can use it for filters on uid alone or
	 * on uid plus fid, but not for unitid alone.
	 */
	public static final String CREATE_INDEX = "CREATE INDEX uu_user_INDEX1 ON uu_user(uid,fid,unitid)";	
	
	/**
	 * 以Cursor类型返回结果中解析出用户信息
	 * @param cursor
	 * @return OapUser或null（当Cursor为null或空）
	 */
	public static OapUser parseCursor(Cursor cursor) {
		OapUser result = null;
        // Reads only the row the cursor currently points at and does not move it. The caller must
        // first move the cursor onto a row, because a fresh cursor sits before the first row and
        // reads from there throw. A non-null cursor with rows yields an OapUser; null comes back
        // only for a null or empty cursor.
        if (cursor != null && cursor.getCount() != 0) {
        	result = new OapUser();
        	// Integer columns go through getInt, which gives 0 for an SQL NULL, while text columns
        	// go through getString, which gives null. So a row with no uid and a row with uid 0
        	// produce the same value here.
        	result.setUid(cursor.getInt(cursor.getColumnIndex(FIELD_UID)));       	
        	result.setFid(cursor.getInt(cursor.getColumnIndex(FIELD_FID)));       	
        	result.setDepts(cursor.getString(cursor.getColumnIndex(FIELD_DEPTS)));
        	
        	result.setEmail(cursor.getString(cursor.getColumnIndex(FIELD_EMAIL)));
        	result.setGender(cursor.getInt(cursor.getColumnIndex(FIELD_GENDER)));
        	result.setJoindate(cursor.getString(cursor.getColumnIndex(FIELD_JOINDATE)));
        	result.setMobilehone(cursor.getString(cursor.getColumnIndex(FIELD_MOBILEHOME)));
        	result.setNickname(cursor.getString(cursor.getColumnIndex(FIELD_NICKNAME)));
        	result.setSignature(cursor.getString(cursor.getColumnIndex(FIELD_SIGNATURE)));
        	result.setTelephone(cursor.getString(cursor.getColumnIndex(FIELD_TELEPHONE)));
        	result.setUap_uid(cursor.getInt(cursor.getColumnIndex(FIELD_UAPUID)));
        	result.setUpdatetime(cursor.getString(cursor.getColumnIndex(FIELD_UPDATETIME)));

        	result.setUnitid(cursor.getInt(cursor.getColumnIndex(FIELD_UNITID)));
        	result.setNote(cursor.getString(cursor.getColumnIndex(FIELD_NOTE)));

        	result.setUsername(cursor.getString(cursor.getColumnIndex(FIELD_USERNAME)));        	
        	result.setWorkid(cursor.getString(cursor.getColumnIndex(FIELD_WORKID)));
        	result.setWorkid(cursor.getString(cursor.getColumnIndex(FIELD_WORKID)));
        	result.setType(cursor.getInt(cursor.getColumnIndex(FIELD_TYPE)));
        	
			result.setDuty(cursor.getString(cursor.getColumnIndex(FIELD_DUTY)));
			
			result.setIsactive(cursor.getInt(cursor.getColumnIndex(FIELD_ISACTIVE)));
			result.setSysavatar(cursor.getInt(cursor.getColumnIndex(FIELD_SYSAVATAR)));
			result.setUnitName(cursor.getString(cursor.getColumnIndex(FIELD_UNITNAME)));
			
	        // The profile detail fields below are copied as stored text; birthday is not parsed as
	        // a date.
	        result.setBirthday(cursor.getString(cursor.getColumnIndex(FIELD_BIRTHDAY)));
			result.setSite(cursor.getString(cursor.getColumnIndex(FIELD_SITE)));
			result.setDescription(cursor.getString(cursor.getColumnIndex(FIELD_DESCRIPTION)));
			result.setFax(cursor.getString(cursor.getColumnIndex(FIELD_FAX)));
			result.setAddress(cursor.getString(cursor.getColumnIndex(FIELD_ADDR)));
			result.setPostcode(cursor.getString(cursor.getColumnIndex(FIELD_POSTCODE)));
			result.setUsercount(cursor.getInt(cursor.getColumnIndex(FIELD_USERCOUNT)));	
			result.setSpell1(cursor.getString(cursor.getColumnIndex(FIELD_SPELL1)));
			result.setSpell2(cursor.getString(cursor.getColumnIndex(FIELD_SPELL2)));
			result.setStudentid(cursor.getString(cursor.getColumnIndex(FIELD_STUDENTID)));
        } else {
            // Only a warning is logged; the null result is the caller's only signal that nothing
            // was read.
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
        }
        return result;
	}
}
