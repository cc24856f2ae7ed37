/*
 * Caches one header image record per uid in uu_header, holding its url, updatetime and
 * showupdatetime. Single writes go through insertHeadImage, which checks isExists and then either
 * inserts or calls the private updateHeadImage. The list overload writes with
 * SQLiteDatabase.replace inside one transaction. updateHeadImage(long) sets a user's updatetime to
 * -1 with raw SQL. getMaxShowUpdateTime joins uu_user to find the newest showupdatetime among the
 * fids linked to a uid.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.HeaderImage;
import com.nd.android.u.cloud.dao.HeadImageDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.ArrayList;

public class HeadImageDaoImpl implements HeadImageDao {

	private SqliteTemplate sqliteTemplate = new SqliteTemplate();
	
	private static final class HeaderImageMapper implements  RowMapper<HeaderImage>{

		/**
		 * Unlike the other mappers in these DAOs, this one returns null for a null or empty
		 * cursor, so findHeaderImage can yield null.
		 */
		public HeaderImage mapRow(Cursor Cursor, int rowNum) {
			HeaderImage headerImage;
			if(Cursor!=null && Cursor.getCount()!=0){
				headerImage=new HeaderImage();
				headerImage.setUid(Cursor.getInt(Cursor.getColumnIndex("uid")));
				headerImage.setUrl(Cursor.getString(Cursor.getColumnIndex("url")));
				headerImage.setUpdatetime(Cursor.getLong(Cursor.getColumnIndex("updatetime")));
				headerImage.setShowupdatetime(Cursor.getLong(Cursor.getColumnIndex("showupdatetime")));
			}else{
				headerImage=null;
			}
			
			return headerImage;
		}	
	}
	
	
	public boolean deleteHeadImage(long uid) {
		Query query=new Query();
		query.from("uu_header", new String[]{"_id"});
		query.where("uid = ?", uid);
		return sqliteTemplate.delete(query);
	}
	
	
	/**
	 * Returns the insert result for an unknown uid. For a known uid it returns 1 when the update
	 * touched a row and -1 otherwise.
	 */
	public long insertHeadImage(HeaderImage headerImg) {
		long result=-1;
		//如果存在更新
		if (!isExists(headerImg.getUid())){
		 Query query=new Query();
		 query.into("uu_header").values(headerImageToValues(headerImg));
		 result = sqliteTemplate.insert(query);
		}else{
		   result=updateHeadImage(headerImg)?1:-1;
		}
		return result;
	}
	
	/**
	 * 更新记录
	 */
	private boolean updateHeadImage(HeaderImage headerImg) {
		Query query=new Query();
		query.setTable("uu_header")
		.where("uid = ?", headerImg.getUid())
		.values(headerImageToValues(headerImg));
		return	sqliteTemplate.update(query)>0;
	}

	/**
	 * Writes through the writable database from getDb(true) and binds uid as an argument. The url
	 * and showupdatetime are left unchanged.
	 */
	public void updateHeadImage(long uid) {
		String querySql = "update uu_header set updatetime=-1  where uid=?";
		Object[] bindArgs ={uid};
		UDatabase.getDb(true).execSQL(querySql, bindArgs);
		
	}
	
	public boolean isExists(long uid){
		boolean result= false;
		Query query = new Query( UDatabase.getDb(false));
		query.from("uu_header", new String[]{"_id"});
		query.where("uid = ?", uid);
		Cursor cursor=query.select();
		if(cursor!=null && cursor.getCount() > 0){
			result = true;
		}
		cursor.close();
		return result;
	}
	
	private ContentValues headerImageToValues(HeaderImage headerImage) {

		ContentValues v = new ContentValues();
		v.put("uid", headerImage.getUid());
		v.put("url", headerImage.getUrl());
		v.put("updatetime", headerImage.getUpdatetime());
		v.put("showupdatetime",headerImage.getShowupdatetime());
		return v;
	}


	public HeaderImage findHeaderImage(long uid) {
		Query query =new Query();
		query.from("uu_header",null).where("uid = ?", uid);	
		HeaderImage headerImage = sqliteTemplate.queryForObject(query,new HeaderImageMapper());
		return headerImage;
	}

	/**
	 * A null or empty list returns 0 without touching the database. setTransactionSuccessful is
	 * reached only if no replace throws; otherwise endTransaction rolls the batch back. Any
	 * exception is caught, and 0 is returned in every case. replace works as INSERT OR REPLACE, so
	 * whether an existing row is overwritten depends on the table's unique constraints.
	 */
	public long insertHeadImage(ArrayList<HeaderImage> list) {
		if (list == null || list.size() == 0) return 0;
		try {
		SQLiteDatabase db = UDatabase.getDb(true);
		db.beginTransaction();
		try {
		for (HeaderImage header : list) {
			db.replace("uu_header", null, headerImageToValues(header));
		}
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
		
		} catch ( Exception e) {
		  }
		  return 0;
		 }
	
	/**
	 * 取得最大场景图更新时间
	 * @param uid
	 * @return
	 */
	 public long  getMaxShowUpdateTime(long uid) {
		 Query query = new Query();
		 long result = 0;
		// The uid is formatted in as a quoted literal; for example, 42 becomes "uu_user.uid='42'".
		// The join keeps header rows whose uid appears as an fid of that user.
		String querySql =String.format("select max(uu_header.showupdatetime) from uu_header" +
		 										" left join uu_user on uu_header .uid = uu_user.fid" +
		 										" where uu_user.uid='%s' ",uid);
		 query.from("uu_unit", null);
		 Cursor cursor = sqliteTemplate.queryForCursor(query, querySql);
		 // Returns 0 when no cursor or row comes back. The first column is read as an int and
		 // widened into the long result.
		 if(cursor!=null && cursor.getCount()>0 && cursor.moveToFirst()){
			 int maxUpdateTime = cursor.getInt(0);
			 cursor.close();
			 result = maxUpdateTime;
		 }
		 return result;
	 }

	 
}
