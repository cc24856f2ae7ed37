/*
 * Tracks download progress records in uu_downloadInfo, keyed by url. saveInfo and saveInfos both
 * route through insertDownloadInfo, which checks isHasInfors and then either inserts a new row or
 * rewrites the existing one, so each url keeps a single record. Separate raw SQL updates change
 * only the progress columns. Lookups by url or appid return a DownloadInfo built by
 * DownloadInfoMapper, which gives null when no row matches.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nd.android.u.cloud.bean.DownloadInfo;
import com.nd.android.u.cloud.dao.DownloadInfoDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;

public class DownloadInfoDAOImpl implements DownloadInfoDao {

	private static final String TAG = "DownloadInfoDAOImpl";
	
	
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();
	
	/**
	 * Runs a count(*) query on the url and reads the count from the first column; any non-zero
	 * count means a record exists.
	 */
	@Override
	public boolean isHasInfors(String urlstr) {
		boolean res = false ;
		
			String sql = "select count(*)  from uu_downloadInfo where url=?";
			SQLiteDatabase db = UDatabase.getDb(false);
			Cursor cursor = db.rawQuery(sql, new String[] { urlstr });
			if(cursor != null&&cursor.getCount()>0)
			{
				if(cursor.moveToFirst())
				{
					long rowCount = cursor.getInt(0);
					cursor.close();
					cursor = null;
					if(rowCount!=0l)
					{
						res = true;
					}
				}
			}
			
			return res;
	}
	
	
	/**
	 * Returns the new row id after an insert. It returns -1 when a row for the url already existed
	 * and was overwritten with all six columns.
	 */
	public long insertDownloadInfo(DownloadInfo downloadInfo) {
		long resultId = -1;
		
		if (isHasInfors(downloadInfo.getUrl())) {
			this.updataInfos(downloadInfo) ;
		}
		else {
			Query q = new Query();
			q.into("uu_downloadInfo").values(downInfoToValues(downloadInfo));
			resultId = sqliteTemplate.insert(q) ;
		}
		
		return resultId;
	}
	
	@Override
	public void saveInfos(List<DownloadInfo> downloadInfos) {
		for (DownloadInfo downloadInfo : downloadInfos) {
			insertDownloadInfo(downloadInfo) ;
		}
	}


	@Override
	public void saveInfo(DownloadInfo downloadInfo) {
		insertDownloadInfo(downloadInfo) ;
	}
	
	@Override
	public DownloadInfo getInfo(String ulstr) {
		DownloadInfo downl = null;
		Query q = new Query();
		q.from("uu_downloadInfo", null).where("url = ?", ulstr);
		downl = sqliteTemplate.queryForObject(q, new DownloadInfoMapper());
		return downl;
	}
	
	@Override
	public DownloadInfo getInfoByappid(int appid) {
		DownloadInfo downl = null;
		Query q = new Query();
		q.from("uu_downloadInfo", null).where("appid = ?", appid);
		downl = sqliteTemplate.queryForObject(q, new DownloadInfoMapper());
		return downl;
	}


	/**
	 * Reads only the endPos column for the url and returns it as the size.
	 */
	@Override
	public int getSizeByUrl(String urlstr) {
		int downl = 0;
		Query q = new Query();
		q.from("uu_downloadInfo", new String[]{ "endPos" }).where("url = ?", urlstr);
		downl = sqliteTemplate.queryForInt(q);		
		return downl;
	}

	/**
	 * Changes only compeleteSize and leaves startPos, endPos, appid and name as stored.
	 */
	@Override
	public void updataInfo(int compeleteSize, String urlstr) {
		String sql = "update uu_downloadInfo set compeleteSize=? where url=?";
		Object[] bindArgs = { compeleteSize, urlstr };
		SQLiteDatabase db = UDatabase.getDb(true);
			db.execSQL(sql, bindArgs);
	}
	
	/**
	 * Resets progress for the url by setting startPos and compeleteSize to 0; endPos, appid and
	 * name are kept.
	 */
	@Override
	public void updataInfos(String urlstr) {
		String sql = "update uu_downloadInfo set startPos=0 , compeleteSize=0 where url=?";
		Object[] bindArgs = { urlstr };
		SQLiteDatabase db = UDatabase.getDb(true);
			db.execSQL(sql, bindArgs);
	}
	
	public void updataInfos(DownloadInfo downloadInfo) {
		this.updateDownloadInfo(downloadInfo, downInfoToValues(downloadInfo));
	}

	
	private boolean updateDownloadInfo(DownloadInfo downloadInfo, ContentValues newValues) {
		Query q = new Query();
		q.setTable("uu_downloadInfo");
		q.where("url = ?", downloadInfo.getUrl()).values(newValues);
		return sqliteTemplate.update(q) > 0 ;
	}
	
	/**
	 * With a null url no where condition is added, so the delete is not limited to one url.
	 */
	@Override
	public boolean delete(String url) {
		Query q = new Query();
		q.from("uu_downloadInfo");
		if (url != null) {
			q.where("url = ?", url);
		}
		return sqliteTemplate.delete(q) ;
	}

	private ContentValues downInfoToValues(DownloadInfo downloadInfo) {
		ContentValues v = new ContentValues();
		v.put("startPos", downloadInfo.getStartPos());
		v.put("endPos", downloadInfo.getEndPos());
		v.put("compeleteSize", downloadInfo.getCompeleteSize());
		v.put("url", downloadInfo.getUrl());
		v.put("appid", downloadInfo.getAppid());
		v.put("name", downloadInfo.getName());
		return v;
	}

	private static final class DownloadInfoMapper implements RowMapper<DownloadInfo> {

		@Override
		public DownloadInfo mapRow(Cursor cursor, int rowNum) {
			// A null or empty cursor gives null and logs an error, so callers of getInfo and
			// getInfoByappid have to handle null.
			DownloadInfo downl = null;
			if (cursor != null && cursor.getCount() > 0) {
				downl = new DownloadInfo();
				downl.setStartPos(cursor.getInt(cursor.getColumnIndex("startPos")));
				downl.setEndPos(cursor.getInt(cursor.getColumnIndex("endPos")));
				downl.setCompeleteSize(cursor.getInt(cursor.getColumnIndex("compeleteSize")));
				downl.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				downl.setAppid(cursor.getInt(cursor.getColumnIndex("appid")));
				downl.setName(cursor.getString(cursor.getColumnIndex("name")));
			} 
			else {
				Log.e(TAG, "db's user  is null ");
			}

			return downl;
		}

	}

}
