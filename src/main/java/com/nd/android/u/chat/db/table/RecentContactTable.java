/*
 * Describes the recent-contact table: its column names, creation SQL with a nine-column composite
 * primary key, and an index on (uid, time). It also provides parseCursor, which builds a Contact
 * from the cursor's current row. RecentContactDaoImpl writes and searches this table using the
 * same column constants.
 */
package com.nd.android.u.chat.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.db.UDatabase;

import java.text.ParseException;

public class RecentContactTable
    implements BaseColumns
{
    /**
     * Tag for the warning logged by parseCursor.
     */
    public static final String TAG = "UserInfo";
    public static final String TABLE_NAME ="uu_recentcontact";
    public static final String FIELD_UID = "uid";
    public static final String FIELD_FID = "fid";
    public static final String FIELD_GID = "gid";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_DEPTID = "deptid";
    public static final String FIELD_CLASSID = "classid";
    public static final String FIELD_CODE = "code";
    public static final String FIELD_CLASSTYPE = "classType";
    public static final String FIELD_APPID = "appid";
    public static final String FIELD_TIME = "time";
    
    public static final String[] TABLE_COLUMNS = {_ID, FIELD_UID, FIELD_FID, FIELD_GID,
    											  FIELD_DEPTID, FIELD_CLASSID, FIELD_CLASSTYPE,
    											  FIELD_TYPE, FIELD_CODE, FIELD_APPID, FIELD_TIME};
    
    /**
     * _id is a plain integer column rather than an autoincrement key; uniqueness comes from the
     * constraint pk_t3 over uid, fid, deptid, classid, classType, gid, appid, code and type, so a
     * second row with the same nine values is rejected.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" 
	    										+ _ID + " integer , "	+ FIELD_UID	+ " integer  "	
	    										+ ",fid integer  " +	",gid integer  "	
	    										+",type integer "		
	    										+", deptid integer "  + ", classid integer "		
	    										+", classType integer "	+ ", code text "	
	    										+", appid integer " + ", time date , " + "constraint pk_t3 " + 
												"primary key (" + FIELD_UID + "," + FIELD_FID + "," + FIELD_DEPTID + 
												"," + FIELD_CLASSID + "," + FIELD_CLASSTYPE + "," + FIELD_GID +
												"," + FIELD_APPID + "," + FIELD_CODE + "," + FIELD_TYPE + ")" +
									")";

    /**
     * Serves lookups that filter on uid and sort by time, which is how every DAO search reads this
     * table.
     */
    public final static String CREATE_INDEX = "CREATE INDEX " + TABLE_NAME + "_INDEX1 ON " + TABLE_NAME
   		 										+ "(" + FIELD_UID + "," + FIELD_TIME + ")";
    
    /**
     * Returns null and logs a warning for a null or empty cursor; otherwise it reads the current
     * row. If the stored time cannot be parsed, the stack trace is printed and the contact is
     * returned without a time taken from the row.
     */
    public static Contact parseCursor(Cursor cursor)
    {
        Contact recentContact = null;
        
        if(cursor != null && cursor.getCount() != 0)
        {
            recentContact = new Contact();
            recentContact.setUid(cursor.getInt(cursor.getColumnIndex(FIELD_UID)));
            recentContact.setFid(cursor.getInt(cursor.getColumnIndex(FIELD_FID)));
            recentContact.setGid(cursor.getInt(cursor.getColumnIndex(FIELD_GID)));
            recentContact.setType(cursor.getInt(cursor.getColumnIndex(FIELD_TYPE)));
            recentContact.setDeptid(cursor.getInt(cursor.getColumnIndex(FIELD_DEPTID)));
            recentContact.setClassid(cursor.getInt(cursor.getColumnIndex(FIELD_CLASSID)));
            recentContact.setClassType(cursor.getInt(cursor.getColumnIndex(FIELD_CLASSTYPE)));
            recentContact.setCode(cursor.getString(cursor.getColumnIndex(FIELD_CODE)));
            recentContact.setAppid(cursor.getInt(cursor.getColumnIndex(FIELD_APPID)));
            try
            {
                // Parses with the same DB_DATE_FORMATTER that the DAO uses when writing the time.
                recentContact.setTime(UDatabase.DB_DATE_FORMATTER.parse(cursor.getString(cursor.getColumnIndex(FIELD_TIME))));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
        }
        return recentContact;
    }
}
