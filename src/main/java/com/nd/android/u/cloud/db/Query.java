/*
 * Builds a single-table SQLite statement through chained calls and runs it on the SQLiteDatabase
 * given to the constructor or to setDb. Conditions and their bound values build up in where and
 * args. orderBy and limit apply only to select(). The ContentValues set by values() feed insert
 * and update. State only grows, so each statement needs a fresh Query.
 */
package com.nd.android.u.cloud.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 链式构造的单表查询/增删改。where 条件之间以 AND 相连，每个条件加括号；
 * 带值的条件以 ? 绑定参数；orderBy 按调用顺序依次排序；limit 可为 "n" 或 "offset,n"。
 */
public class Query {
	private SQLiteDatabase db;
	private String table;
	private String[] columns;
	private StringBuilder where = new StringBuilder();
	/**
	 * One entry is added per where(condition, value) call, in call order. Each entry must line up
	 * with the ? placeholders in the joined condition text.
	 */
	private List<String> args = new ArrayList<String>();
	private StringBuilder orderBy = new StringBuilder();
	private String limit;
	private ContentValues values;

	public Query() {
	}

	public Query(SQLiteDatabase db) {
		this.db = db;
	}

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}

	public Query from(String table) {
		return from(table, null);
	}

	/**
	 * columns 为 null 时查询所有列
	 */
	public Query from(String table, String[] columns) {
		this.table = table;
		this.columns = columns;
		return this;
	}

	public Query into(String table) {
		this.table = table;
		return this;
	}

	public Query setTable(String table) {
		this.table = table;
		return this;
	}

	public Query values(ContentValues values) {
		this.values = values;
		return this;
	}

	/**
	 * Calling where("a = ?") and then where("b > 1") gives "(a = ?) AND (b > 1)".
	 */
	public Query where(String condition) {
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append('(').append(condition).append(')');
		return this;
	}

	public Query where(String condition, Object value) {
		where(condition);
		// String.valueOf turns a null value into the text "null", not an SQL NULL.
		args.add(String.valueOf(value));
		return this;
	}

	public Query orderBy(String order) {
		if (orderBy.length() > 0) {
			orderBy.append(", ");
		}
		orderBy.append(order);
		return this;
	}

	public Query limit(int count) {
		return limit(String.valueOf(count));
	}

	public Query limit(String limit) {
		this.limit = limit;
		return this;
	}

	public Cursor select() {
		// Empty where, args and orderBy become null, which SQLiteDatabase reads as no clause. A
		// null limit means no limit.
		return db.query(table, columns, getWhere(), getArgs(), null, null,
				orderBy.length() > 0 ? orderBy.toString() : null, limit);
	}

	/**
	 * 执行调用者给出的整条 SQL
	 */
	public Cursor select(String sql) {
		// Bound values added through where(condition, value) are still passed here, so the ? marks
		// in sql must match them in count and order.
		return db.rawQuery(sql, getArgs());
	}

	public long insert() {
		return db.insert(table, null, values);
	}

	public int update() {
		return db.update(table, values, getWhere(), getArgs());
	}

	public int delete() {
		return db.delete(table, getWhere(), getArgs());
	}

	public ContentValues getContentValues() {
		return values;
	}

	private String getWhere() {
		return where.length() > 0 ? where.toString() : null;
	}

	private String[] getArgs() {
		return args.isEmpty() ? null : args.toArray(new String[args.size()]);
	}

	@Override
	public String toString() {
		// Used for logging. An empty condition prints as "where " and no args print as "null".
		return table + " where " + where + " " + Arrays.toString(getArgs());
	}
}
