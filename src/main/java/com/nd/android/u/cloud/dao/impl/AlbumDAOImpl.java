/*
 * Persists Image rows in the uu_album table through SqliteTemplate and Query. Rows are matched
 * either by uid plus the thumbnail and large URLs, or by uid plus file_dna. Saves made through
 * insertAlbum and insertOrUpdateImage check for an existing row first and then insert or update,
 * so saving the same image again keeps one row. AlbumMapper turns each cursor row back into an
 * Image for the find methods.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.dao.AlbumDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;

public class AlbumDAOImpl implements AlbumDao {
	private static final String TAG = "AlbumDAOImpl";

	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	/**
	 * Saves each image through insertOrUpdateImage and ignores the per-row results, so it returns
	 * 1 for any non-null list, even an empty one, and -1 only for null.
	 */
	@Override
	public long insertAlbum(List<Image> albumList) {
		if (albumList != null) {
			for (Image album : albumList) {
				this.insertOrUpdateImage(album);
			}
			return 1;
		}

		return -1;
	}

	/**
	 * Upsert keyed on uid, thumburl and largeurl. It returns the new row id after an insert, but
	 * -1 when an existing row was updated instead, so -1 alone does not mean failure.
	 */
	public long insertOrUpdateImage(Image album) {
		long resultId = -1;
		if (!isExists(album)) {
			Query q = new Query();
			q.into("uu_album").values(albumToValues(album));
			resultId = sqliteTemplate.insert(q);
		} else {
			updateAlbum(album);
		}
		return resultId;
	}

	/**
	 * Inserts without the existence check, so calling it twice for the same image stores two rows.
	 */
	@Override
	public long insertImage(Image image) {
		Query q = new Query();
		q.into("uu_album").values(albumToValues(image));
		long resultId = sqliteTemplate.insert(q);
		return resultId;
	}

	/** 列表存储时候 使用 */
	public boolean isExists(Image album) {
		boolean is = false;

		Query q = new Query(UDatabase.getDb(false));
		q.from("uu_album", new String[] { "_id" })
				.where("uid = ?", album.getUid())
				.where("thumburl = ? ", album.getUrl_160())
				.where("largeurl = ? ", album.getUrl_480());
		Cursor c = q.select();
		if (c != null && c.getCount() > 0) {
			is = true;
		}
		c.close();
		return is;
	}

	/**
	 * Matches on uid and file_dna rather than on the two URLs used by the other isExists.
	 */
	@Override
	public boolean isExists(String file_dna, long uid) {
		boolean is = false;

		Query q = new Query(UDatabase.getDb(false));
		q.from("uu_album", new String[] { "_id" }).where("uid = ?", uid)
				.where("file_dna = ? ", file_dna);
		Cursor c = q.select();
		if (c != null && c.getCount() > 0) {
			is = true;
		}
		c.close();
		return is;
	}

	public boolean updateAlbum(Image album) {
		ContentValues values = albumToValues(album);
		Query q = new Query();
		q.setTable("uu_album").values(values)
				.where("uid = ?", album.getUid())
				.where("thumburl = ? ", album.getUrl_160())
				.where("largeurl = ? ", album.getUrl_480());
		return sqliteTemplate.update(q) > 0;
	}

	/**
	 * Returns at most one image for the file_dna, skipping rows whose thumburl is empty so the
	 * result has a thumbnail URL.
	 */
	@Override
	public Image findImage(String file_dna) {
		Query q = new Query();
		q.from("uu_album", null).where("file_dna = ?", file_dna)
				.where(" length(thumburl)>0").limit(1);
		return sqliteTemplate.queryForObject(q, new AlbumMapper());
	}

	@Override
	public List<Image> findAlbum(long uid) {
		Query q = new Query();
		q.from("uu_album", null).where("uid = ?", uid);
		return sqliteTemplate.queryForList(q, new AlbumMapper());
	}

	@Override
	public boolean deleteAlbum(long uid) {
		Query q = new Query();
		q.from("uu_album", new String[]{"_id"});
		q.where("uid = ?", uid);
		return sqliteTemplate.delete(q);
	}

	@Override
	public boolean deleteAlbum(long uid, String file_dna) {
		Query q = new Query();
		q.from("uu_album", new String[]{"_id"});
		q.where("uid = ?", uid);
		q.where("file_dna = ?", file_dna);
		return sqliteTemplate.delete(q);
	}

	/**
	 * Adds no where condition, so the new values are not narrowed to any uid or URL.
	 */
	public boolean updateAlbum(ContentValues newValues) {
		Query q = new Query();
		q.setTable("uu_album").values(newValues);
		return sqliteTemplate.update(q) > 0;
	}

	/**
	 * Maps url_160 to thumburl and url_480 to largeurl, the same columns the upsert and isExists
	 * match on.
	 */
	private ContentValues albumToValues(Image album) {
		ContentValues v = new ContentValues();
		v.put("uid", album.getUid());
		v.put("thumburl", album.getUrl_160());
		v.put("largeurl", album.getUrl_480());
		v.put("navcnt", album.getNav_cnt());
		v.put("file_dna", album.getFile_dna());
		v.put("imageId", album.getImageId());
		return v;
	}

	private static final class AlbumMapper implements RowMapper<Image> {

		@Override
		public Image mapRow(Cursor cursor, int rowNum) {
			Image album = new Image();

			// A null or empty cursor gives an Image with default field values rather than null.
			if (cursor != null && cursor.getCount() > 0) {
				album.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
				album.setUrl_160(cursor.getString(cursor.getColumnIndex("thumburl")));
				album.setUrl_480(cursor.getString(cursor.getColumnIndex("largeurl")));
				album.setNav_cnt(cursor.getInt(cursor.getColumnIndex("navcnt")));
				album.setFile_dna(cursor.getString(cursor.getColumnIndex("file_dna")));
				album.setImageId(cursor.getLong(cursor.getColumnIndex("imageId")));
			}

			return album;
		}

	}
}
