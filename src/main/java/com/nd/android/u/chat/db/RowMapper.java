package com.nd.android.u.chat.db;

import android.database.Cursor;

/**
 * 把游标当前行转换成一个对象
 */
public interface RowMapper<T> {

	public T mapRow(Cursor cursor, int rowNum);

}
