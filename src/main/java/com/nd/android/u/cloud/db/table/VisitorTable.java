/*
 * Defines the SQLite table that stores visitor records, each a pair of user ids (tuid, fuid) with
 * a dateline value, and maps one cursor row back into a VisitorInfo. CREATE_TABLE builds the
 * schema from the same column names that TABLE_COLUMNS and parseCursor use.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.VisitorInfo;

public class VisitorTable implements BaseColumns {

    public static final String[] TABLE_COLUMNS = new String[] { _ID, VisitorTable.FIELD_TUID,
        VisitorTable.FIELD_FUID, VisitorTable.FIELD_DATELINE };

    public static final String TAG = "AlbumTable";

    public static final String TABLE_NAME = "uu_visitor";

    public static final String FIELD_TUID = "tuid";
    public static final String FIELD_FUID = "fuid";
    public static final String FIELD_DATELINE = "dateline";

    public static final String CREATE_TABLE = "create table "
        + TABLE_NAME
        + " ("
        + _ID
        + " integer primary key autoincrement, "
        + "tuid  BIGINT not null,"
        + "fuid BIGINT not null,"
        + "dateline BIGINT not null)";

    /**
     * Reads the cursor's current row, so the caller must move the cursor onto a row first. A null
     * or zero-row cursor gives null. Note that the fuid column goes into setFid.
     */
    public static VisitorInfo parseCursor(final Cursor cursor) {

        VisitorInfo result = null;
        if (cursor == null || cursor.getCount() == 0) {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            return result;
        }

        result = new VisitorInfo();
        result.setFid(cursor.getLong(cursor.getColumnIndex(FIELD_FUID)));
        result.setTuid(cursor.getLong(cursor.getColumnIndex(FIELD_TUID)));
        result.setDateline(cursor.getLong(cursor.getColumnIndex(FIELD_DATELINE)));

        return result;
    }

}
