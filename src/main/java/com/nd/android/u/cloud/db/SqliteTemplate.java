/*
 * Runs Query objects against the app's SQLite database and turns their cursors into numbers,
 * strings, arrays, lists or single objects. Each method binds a database with setDb, using
 * UDatabase.getDb(true) for insert, delete and update and getDb(false) for reads, then calls the
 * query's own operation. The queryForCursor overloads return the open cursor, so the caller must
 * close it.
 */
package com.nd.android.u.cloud.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SqliteTemplate {
	
	private final static String TAG = "SqliteTemplate";
	
	private boolean DEBUG = false;
	
	public long insert(Query query) {
		query.setDb(UDatabase.getDb(true));
		long result = query.insert();
		// Logs only when DEBUG is true, and counts -1 from query.insert() as a failure.
		if (DEBUG) {
            Log.v(TAG, ((result != -1)? "[Success] " : "[Fail] ") 
            		+ "Insert " + query.getContentValues().toString());
		}
		return result;
	}
	
	public boolean delete(Query query) {
		query.setDb(UDatabase.getDb(true));
		int result = query.delete();
		if (DEBUG) {
            Log.v(TAG, ((result > 0)? "[Success] ": "[Fail] ") 
            		+ "Delete " + query.toString());
		}
		// True only when at least one row was affected, so zero deleted rows reports false.
		return (result > 0);
	}
	
	public int update(Query query) {
		query.setDb(UDatabase.getDb(true));
		return query.update();
	}
	
	public <T> T queryForObject(Query query, RowMapper<T> rowMapper) {
		T object = null;
		
		query.setDb(UDatabase.getDb(false));
		Cursor cursor = query.select();
		if (cursor != null) {
			cursor.moveToFirst();
			// rowNum here is the row count, not an index. On an empty result, moveToFirst fails,
			// so the mapper must check for a count of 0 before reading columns.
			object = rowMapper.mapRow(cursor, cursor.getCount());
			cursor.close();
		}
		return object;
	}
	
	public int queryForInt(Query query) {
		
		query.setDb(UDatabase.getDb(false));
		Cursor cursor = query.select();
		int result = 0;
		
		// Gives column 0 of the first row, or 0 for a null cursor or an empty result.
		if (cursor != null && cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}
	
	public long queryForLong(Query query) {
		
		query.setDb(UDatabase.getDb(false));
		Cursor cursor = query.select();
		long result = 0;
		
		if (cursor != null && cursor.moveToFirst()) {
			result = cursor.getLong(0);
		}
		
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}
	
	public long[] queryForLongArray(Query query) {
		
		query.setDb(UDatabase.getDb(false));
		Cursor cursor = query.select();
		// Slots 0 and 1 come from columns 0 and 1 of the first row, and both stay 0 when there is
		// no row.
		long[] result= new long[2];
		
		if (cursor != null && cursor.moveToFirst()) {
			result[0]=cursor.getLong(0);
			result[1]=cursor.getLong(1);
		}
		
		cursor.close();		
		return result;
	}
	
	
	public long[] queryForSumLong(Query query) {
		long[] result= new long[2];
		Cursor cursor = queryForCursor(query);
		int i=0;
		// Stores column 0 of each row in order. Rows 5 and 9 give {5, 9}, and with only one row,
		// slot 1 stays 0.
		while(cursor.moveToNext()){
			result[i]=cursor.getLong(0);
			i++;
		}
		cursor.close();		
		return result;
	}
	
	
	public String queryForOneString(Query query) {
		
		query.setDb(UDatabase.getDb(false));
		Cursor cursor = query.select();
		String result= null;
		
		if (cursor != null && cursor.moveToFirst()) {
			result=cursor.getString(0);
		}
		
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}
	
	
	public String[] queryForArrString(Query query) {
		
		query.setDb(UDatabase.getDb(false));
		Cursor cursor = query.select();
		String[] result= new String[2];
		
		if (cursor != null && cursor.moveToFirst()) {
			result[0]=cursor.getString(0);
			result[1]=cursor.getString(1);
		}
		
		cursor.close();		
		return result;
	}
	
	
	public String queryForString(Query query) {
		StringBuffer bf = new StringBuffer();		
		Cursor cursor = queryForCursor(query);		
		while(cursor.moveToNext()){
			bf.append(cursor.getLong(0));
			// isLast() keeps the comma off the end, so rows 3, 7 and 12 give "3,7,12". No rows
			// give "".
			if(!cursor.isLast()){
				bf.append(",");
			}
		}		
		cursor.close();
		return bf.toString();
	}
	
	public <T> List<T> queryForList(Query query, RowMapper<T> rowMapper) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = queryForCursor(query);
		
		while (cursor.moveToNext()) {
			// rowNum is 1 for every row, so mappers cannot use it as a position.
			list.add(rowMapper.mapRow(cursor, 1));
		}
		
		cursor.close();
		
		return list;
	}
	
	public <T> List<T> queryForList(SQLiteDatabase db, Query query, RowMapper<T> rowMapper) {
		List<T> list = new ArrayList<T>();

		Cursor cursor = queryForCursor(db, query);
		// A null db makes queryForCursor return null, which leaves this list empty.
		if (cursor != null) {		
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, 1));
			}
			cursor.close();
		}
			
		return list;
	}
	
	public <T> Vector<T> queryForVector(Query query, RowMapper<T> rowMapper) {
		Vector<T> vector = new Vector<T>();
		Cursor cursor = queryForCursor(query);
		
		while (cursor.moveToNext()) {
			vector.add(rowMapper.mapRow(cursor, 1));
		}
		
		cursor.close();
		
		return vector;
	}
	
	public Cursor queryForCursor(Query query) {
		query.setDb(UDatabase.getDb(false));
		return query.select();
	}
	
	public Cursor queryForCursor(SQLiteDatabase db, Query query) {
		if(db == null) {
			return null;
		}
		query.setDb(db);
		return query.select();
	}
	
	/**
	 * Runs the given raw SQL through query.select(querySql) instead of the query's built select.
	 */
	public Cursor  queryForCursor(Query query, String querySql) {
		query.setDb(UDatabase.getDb(false));
		return query.select(querySql);
	}
	
	
}
