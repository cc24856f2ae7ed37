/*
 * Implements CollectImageDao on the uu_collect table through SqliteTemplate, using only the uid
 * and filename columns. Each method builds a fresh Query. Inserts and deletes run on the writable
 * database, and the list query runs on the read-only one.
 */
package com.nd.android.u.chat.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.chat.bean.CollectImage;
import com.nd.android.u.chat.db.Query;
import com.nd.android.u.chat.db.RowMapper;
import com.nd.android.u.chat.db.SqliteTemplate;
import com.nd.android.u.chat.db.dao.CollectImageDao;

import java.util.List;

public class CollectImageDaoImpl implements CollectImageDao {

	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	/**
	 * Columns are looked up by name, so the mapping does not depend on the column order in the
	 * table.
	 */
	private static final class CollectImageMapper implements RowMapper<CollectImage> {

		@Override
		public CollectImage mapRow(Cursor cursor, int rowNum) {
			CollectImage collectImage = new CollectImage();
			collectImage.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
			collectImage.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
			return collectImage;
		}
	}

	@Override
	public void insertCollectImage(CollectImage collectImage) {
		ContentValues v = new ContentValues();
		// Nothing here checks for an existing row with the same uid and filename before inserting.
		v.put("uid", collectImage.getUid());
		v.put("filename", collectImage.getFileName());
		Query query = new Query();
		query.into("uu_collect").values(v);
		sqliteTemplate.insert(query);
	}

	/**
	 * 按收藏先后，最新的在前
	 */
	@Override
	public List<CollectImage> searchCollectImages(long uid) {
		Query query = new Query();
		query.from("uu_collect", null).where("uid = ?", uid).orderBy("rowid DESC");
		return sqliteTemplate.queryForList(query, new CollectImageMapper());
	}

	@Override
	public void deleteCollectImage(long uid) {
		Query query = new Query();
		query.from("uu_collect").where("uid = ?", uid);
		sqliteTemplate.delete(query);
	}

	@Override
	public void deleteCollectImage(long uid, String fileName) {
		Query query = new Query();
		query.from("uu_collect").where("uid = ?", uid).where("filename = ?", fileName);
		sqliteTemplate.delete(query);
	}
}
