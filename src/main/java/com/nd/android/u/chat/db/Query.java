/*
 * Adds nothing to the contacts module's Query, so chat code can use the chat package name with the
 * same chained builder.
 */
package com.nd.android.u.chat.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 通讯录模块的 Query（from/where/orderBy/limit 链式拼装），聊天模块的库按这个名字引用
 */
public class Query extends com.nd.android.u.cloud.db.Query {

	public Query() {
	}

	public Query(SQLiteDatabase db) {
		super(db);
	}
}
