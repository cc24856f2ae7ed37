package com.nd.android.u.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 链式拼装的查询：from/into/setTable 选表，where 条件以 AND 相连，参数用 ? 绑定
 */
public class Query {

	private SQLiteDatabase mDb;
	private String mTable;
	private String[] mColumns;
	private StringBuilder mSelection = new StringBuilder();
	private ArrayList<String> mArgs = new ArrayList<String>();
	private String mOrderBy;
	private String mLimit;
	private ContentValues mValues;

	public Query() {
	}

	public Query(SQLiteDatabase db) {
		mDb = db;
	}

	public void setDb(SQLiteDatabase db) {
		mDb = db;
	}

	public Query from(String table) {
		return from(table, null);
	}

	public Query from(String table, String[] columns) {
		mTable = table;
		mColumns = columns;
		return this;
	}

	public Query into(String table) {
		mTable = table;
		return this;
	}

	public Query setTable(String table) {
		mTable = table;
		return this;
	}

	public Query where(String selection) {
		if (mSelection.length() > 0) {
			mSelection.append(" AND ");
		}
		mSelection.append("(").append(selection).append(")");
		return this;
	}

	public Query where(String selection, String arg) {
		where(selection);
		mArgs.add(arg);
		return this;
	}

	public Query where(String selection, long arg) {
		return where(selection, String.valueOf(arg));
	}

	public Query orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	public Query limit(String limit) {
		mLimit = limit;
		return this;
	}

	public Query limit(int limit) {
		return limit(String.valueOf(limit));
	}

	public Query values(ContentValues values) {
		mValues = values;
		return this;
	}

	public ContentValues getContentValues() {
		return mValues;
	}

	private String selection() {
		return mSelection.length() == 0 ? null : mSelection.toString();
	}

	private String[] args() {
		return mArgs.isEmpty() ? null : mArgs.toArray(new String[mArgs.size()]);
	}

	public Cursor select() {
		return mDb.query(mTable, mColumns, selection(), args(), null, null, mOrderBy, mLimit);
	}

	public long insert() {
		return mDb.insert(mTable, null, mValues);
	}

	public int delete() {
		return mDb.delete(mTable, selection(), args());
	}

	public int update() {
		return mDb.update(mTable, mValues, selection(), args());
	}

	@Override
	public String toString() {
		return mTable + " where " + mSelection + " " + mArgs;
	}
}
