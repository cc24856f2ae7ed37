/*
 * Stores per-network traffic counters and online time in the uu_trafficstatic table, mostly
 * through Query builders run by SqliteTemplate and in two places through raw SQL on UDatabase. For
 * insert and update, a row is identified by its networktype and recsentype pair.
 * insertTrafficStatic checks that pair with isExists and then either inserts or falls through to
 * updateTrafficStatic. Both paths build their column map with TrafficStaticToValues. Reads return
 * a single column from the newest row by createdAt, or whole rows mapped by TrafficStaticMapper.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.TrafficStatic;
import com.nd.android.u.cloud.dao.TrafficStaticDAO;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.cloud.helper.DateTimeHelper;

import java.util.Calendar;
import java.util.List;

/**
 * 流量统计DAO实现类
 *
 */
public class TrafficStaticDAOImpl implements TrafficStaticDAO {

	private SqliteTemplate sqliteTemplate;
	public TrafficStaticDAOImpl() {
		sqliteTemplate = new SqliteTemplate();
	}

	@Override
	public long insertTrafficStatic(TrafficStatic trafficstatic) {
		// Stays -1 when an existing row is updated instead, so the update path never yields a row
		// id.
		long result = -1;
		if (!isExists(trafficstatic)) {
			Query query = new Query();
			// A missing creation time is set to now on the caller's object, and only on the insert
			// path. An update leaves the stored createdAt alone because TrafficStaticToValues
			// skips a null date.
			if(trafficstatic.getCreatedAt() == null) {
				trafficstatic.setCreatedAt(Calendar.getInstance().getTime());
			}
			query.into("uu_trafficstatic").values(TrafficStaticToValues(trafficstatic));
			result = sqliteTemplate.insert(query);
			
		} else {			
			updateTrafficStatic(trafficstatic);
		}
		return result;
	}
	@Override
	public void updateTrafficStatic(long totalonlinetime) {
		// The statement has no where clause, so every row gets the same onlinetime whatever its
		// network type or user.
		String querySql = "update uu_trafficstatic set onlinetime=" +
				totalonlinetime;
		UDatabase.getDb(true).execSQL(querySql);
		
	}
	@Override
	public boolean updateTrafficStatic(TrafficStatic trafficstatic) {
		return updateTrafficStatic(trafficstatic, TrafficStaticToValues(trafficstatic));
	}

	@Override
	public boolean updateTrafficStatic(TrafficStatic trafficstatic,ContentValues newValues) {
		Query query = new Query();
		// Matches on the same two columns isExists uses and ignores uid, so every row for that
		// networktype and recsentype pair is rewritten.
		query.setTable("uu_trafficstatic")
		.where("networktype = ?", trafficstatic.getNetworktype()+"")
			.where("recsentype = ?", trafficstatic.getRecsentype()+"")
				.values(newValues);
		return sqliteTemplate.update(query) > 0;
	}
	
	public boolean deleteTrafficStatic(long uid){
		Query query = new Query();
		query.from("uu_trafficstatic")
			.where("uid=?", uid);
		return sqliteTemplate.delete(query);
	}
	
	@Override
	public boolean deleteTrafficStatic() {
		Query query = new Query();
		query.from("uu_trafficstatic");
		return sqliteTemplate.delete(query);
	}
	@Override
	public long findTotalonlinetime(int networkytpe){
		Query query = new Query();
		// With no ordering, limit 1 takes whichever matching row SQLite yields first. Rows whose
		// onlinetime is 0 or null fail the second condition.
		query.from("uu_trafficstatic", new String[] {"onlinetime"})
		.where("networktype=?", networkytpe)
		.where("onlinetime>?",0)
		.limit(1);
		return sqliteTemplate.queryForLong(query);
	}
	//根据用户id查询在线时长
	public int findTrafficStaticDate(long uid){
		Query query = new Query();
		// Reads onlinetime from the user's newest row by createdAt, through queryForInt.
		query.from("uu_trafficstatic", new String[] {"onlinetime"})
		.where("uid=?", uid)
		.orderBy("createdAt DESC")
		.limit(1);
		  return sqliteTemplate.queryForInt(query);
	}

	//查询记录的创建时间
	 public String findTrafficStaticDate(){
		String date=null;
		// Returns the raw stored text of the first row with a non-empty createdAt, in scan order,
		// or null when there is no such row.
		String querySql = "select createdAt " +
				" from   uu_trafficstatic" +
				"  where  length(createdAt)>0" +
				"   limit 1";
		SQLiteDatabase db = UDatabase.getDb(false);
		Cursor cursor = db.rawQuery(querySql, null);
		if(cursor!=null&&cursor.getCount()>0){
			if(cursor.moveToFirst()){
			  date=cursor.getString(0);
		    }
	    }
		cursor.close();
		 return date;
	 }
	//查询一个用户在某网络类型下的流量计数
	public int findTrafficStatic(int networktype,int recsentype,long uid){
		Query query = new Query();
		query.from("uu_trafficstatic", new String[] {"count"})
		.where("networktype=?", networktype+"")
		.where("recsentype=?", recsentype+"")
		.where("uid=?", uid)
		.orderBy("createdAt DESC")
		.limit(1);
		return sqliteTemplate.queryForInt(query);
	}
	@Override
	public int findTrafficStatic(int networktype,int recsentype) {
		Query query = new Query();
		query.from("uu_trafficstatic", new String[] {"count"})
		.where("networktype=?", networktype+"")
		.where("recsentype=?", recsentype+"")
		.orderBy("createdAt DESC")
		.limit(1);
		return sqliteTemplate.queryForInt(query);
	}
	@Override
	public List<TrafficStatic> findTrafficStatic(){
		Query query = new Query();
		// A null column list selects all columns, which TrafficStaticMapper then reads by name.
		query.from("uu_trafficstatic",null)
			.orderBy("createdAt DESC");
		return sqliteTemplate.queryForList(query, new TrafficStaticMapper());
	}
	
	@Override
	public boolean isExists(TrafficStatic trafficstatic) {
		Query query = new Query(UDatabase.getDb(false));
		query.from("uu_trafficstatic",null)
			.where("networktype = ?", trafficstatic.getNetworktype())
				.where("recsentype = ?", trafficstatic.getRecsentype());
		Cursor cursor = query.select();
		boolean result;
		// Any count above zero means the pair exists, so duplicate rows for one pair still take
		// the update path.
		if(cursor!= null && cursor.getCount()>0) {
			result = true;
		} else {
			result= false;
		}
		cursor.close();
		return result;
	}
	
	private ContentValues TrafficStaticToValues(TrafficStatic trafficstatic) {	
		ContentValues v = new ContentValues();
		v.put("networktype", trafficstatic.getNetworktype());
		v.put("count", trafficstatic.getCount());	
		v.put("recsentype", trafficstatic.getRecsentype());
		v.put("uid", trafficstatic.getUid());
		// Zero is left out so that an update built from this map keeps the stored onlinetime
		// instead of resetting it to 0.
		if(trafficstatic.getOnlinetime()!=0){
			v.put("onlinetime", trafficstatic.getOnlinetime());
		}
		if(trafficstatic.getCreatedAt()!=null){
			v.put("createdAt", UDatabase.DB_DATE_FORMATTER.format(trafficstatic.getCreatedAt()));
		}
		return v;
	}

	
	/**
	 * Rebuilds a TrafficStatic from one row by column name. createdAt stays null when the stored
	 * text is null or empty; otherwise it is parsed with DateTimeHelper.parseDateTimeFromSqlite.
	 */
	private static final class TrafficStaticMapper implements RowMapper<TrafficStatic> {

		public TrafficStatic mapRow(Cursor cursor, int rowNum) {
			TrafficStatic trafficstatic = new TrafficStatic();
			trafficstatic.setNetworktype(cursor.getInt(cursor.getColumnIndex("networktype")));
			trafficstatic.setCount(cursor.getInt(cursor.getColumnIndex("count")));
			trafficstatic.setRecsentype(cursor.getInt(cursor.getColumnIndex("recsentype")));
			trafficstatic.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
			trafficstatic.setOnlinetime(cursor.getLong(cursor.getColumnIndex("onlinetime")));
			String timeStr =  cursor.getString(cursor.getColumnIndex("createdAt"));
			if(timeStr!=null&&(!"".equals(timeStr)))
			trafficstatic.setCreatedAt(DateTimeHelper.parseDateTimeFromSqlite(timeStr));
			return trafficstatic;
		}
	}

}
