/*
 * Stores flower records in uu_flower, each holding uid, fuid, tuid, count and updatetime. Callers
 * search or delete them within one uid by either tuid or fuid. Single inserts go through
 * SqliteTemplate, while insertFlowers writes a whole list with SQLite replace inside one
 * transaction. FlowerMapper rebuilds each row as a Flower.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.Flower;
import com.nd.android.u.cloud.dao.FlowerDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.ArrayList;

public class FlowerDaoImpl implements FlowerDao {

	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	@Override
	public long inseartFlower(Flower flower) {
		Query q = new Query();
		q.into("uu_flower").values(flowerToValues(flower));
		
		return sqliteTemplate.insert(q);
	}
	
	@Override
	public ArrayList<Flower> searchFlowerByTuid(long uid,long tuid)
	{
		Query q = new Query();
		q.from("uu_flower", null).where("uid = ?", uid)
		.where("tuid =? ", tuid);
		ArrayList<Flower> flowerlist = (ArrayList<Flower>) sqliteTemplate.queryForList(q, new FlowerMapper());
		return flowerlist;
	}
	
	@Override
	public ArrayList<Flower> searchFlowerByFuid(long uid,long fuid)
	{
		Query q = new Query();
		q.from("uu_flower", null).where("uid = ?", uid)
		.where("fuid =? ", fuid);
		ArrayList<Flower> flowerlist = (ArrayList<Flower>) sqliteTemplate.queryForList(q, new FlowerMapper());
		return flowerlist;
	}
	
	/**
	 * Removes every row for this uid whose tuid matches; deleteFlowerByFuid does the same using
	 * fuid.
	 */
	@Override
	public boolean deleteFlowerByTuid(long uid,long tuid)
	{
		Query q = new Query();
		q.from("uu_flower", new String[]{"_id"});
		q.where("uid = ?", uid);
		q.where("tuid = ?",tuid);
		
		return sqliteTemplate.delete(q);
	}

	
	@Override
	public boolean deleteFlowerByFuid(long uid,long fuid)
	{
		Query q = new Query();
		q.from("uu_flower", new String[]{"_id"});
		q.where("uid = ?", uid);
		q.where("fuid = ?",fuid);
		
		return sqliteTemplate.delete(q);
	}
	
	/**
	 * Uses replace rather than insert, so a row that conflicts with a unique constraint on
	 * uu_flower is replaced instead of failing. All rows commit together, and only after
	 * setTransactionSuccessful.
	 */
	@Override
	public void insertFlowers(ArrayList<Flower> flowerlist)
	{
		try{
			SQLiteDatabase db = UDatabase.getDb(true);
			db.beginTransaction();
			for(Flower flower:flowerlist){
				db.replace("uu_flower", null, flowerToValues(flower));
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			}catch(Exception e){
				e.printStackTrace();
			}
		
	}
	
	private ContentValues flowerToValues(Flower flower) {
		ContentValues v = new ContentValues();
		v.put("uid", flower.getUid());
		v.put("fuid", flower.getFuid());
		v.put("tuid", flower.getTuid());
		v.put("count", flower.getCount());
		v.put("updatetime", flower.getUpdatetime());
		return v;
		}
	
	private static final class FlowerMapper implements RowMapper<Flower>{
		
		@Override
		public Flower mapRow(Cursor cursor, int rowNum) {
			Flower flower = new Flower();
			// A null or empty cursor gives a Flower with default field values rather than null.
			if(cursor != null && cursor.getCount()>0){
				flower.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
				flower.setFuid(cursor.getLong(cursor.getColumnIndex("fuid")));
				flower.setTuid(cursor.getLong(cursor.getColumnIndex("tuid")));
				flower.setCount(cursor.getInt(cursor.getColumnIndex("count")));
				flower.setUpdatetime(cursor.getLong(cursor.getColumnIndex("updatetime")));
			}
			return flower;
		}
	}

}
