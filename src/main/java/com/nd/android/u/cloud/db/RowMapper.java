/*
 * Turns the row at a Cursor's current position into one T.
 */
package com.nd.android.u.cloud.db;

import android.database.Cursor;

public interface RowMapper<T> {

	public T mapRow(Cursor cursor, int rowNum);
	
}
