/*
 * Runs Query objects against UDatabase. Writes set the writable database on the query itself,
 * while reads go through the contacts module's SqliteTemplate with the read-only one. delete
 * returns true when at least one row was removed.
 */
package com.nd.android.u.chat.db;

import android.database.Cursor;

import java.util.List;

/**
 * 在 UDatabase 上执行 Query：写操作用可写库，读操作用只读库
 */
public class SqliteTemplate {

	private final com.nd.android.u.cloud.db.SqliteTemplate template = new com.nd.android.u.cloud.db.SqliteTemplate();

	public long insert(Query query) {
		query.setDb(UDatabase.getDb(true));
		return query.insert();
	}

	public boolean delete(Query query) {
		query.setDb(UDatabase.getDb(true));
		return query.delete() > 0;
	}

	public int update(Query query) {
		query.setDb(UDatabase.getDb(true));
		return query.update();
	}

	public <T> T queryForObject(Query query, RowMapper<T> rowMapper) {
		T object = null;
		Cursor cursor = queryForCursor(query);
		if (cursor != null) {
			// Only the first row is mapped, and the row count is passed as rowNum. The cursor is
			// closed here, so the caller has no cursor to manage.
			cursor.moveToFirst();
			object = rowMapper.mapRow(cursor, cursor.getCount());
			cursor.close();
		}
		return object;
	}

	public <T> List<T> queryForList(Query query, RowMapper<T> rowMapper) {
		return template.queryForList(UDatabase.getDb(false), query, rowMapper);
	}

	public Cursor queryForCursor(Query query) {
		return template.queryForCursor(UDatabase.getDb(false), query);
	}
}
