/*
 * Stores and reads rows of uu_friendrelation, each linking a uid to an fid together with an fgid
 * and a note. Writes build a Query and hand it to the shared SqliteTemplate. insertFriendRelation
 * first asks isExists about the uid/fid pair and falls back to updateFriendRelation, so the pair
 * acts as the row's identity for writes. Reads turn cursor rows into FriendRelation objects
 * through FriendRelationMapper. searchFriendRelationByGender skips the template and runs a raw
 * join against uu_user on the database from UDatabase.getDb(false).
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.FriendRelation;
import com.nd.android.u.cloud.dao.FriendRelationDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人分组
 */
public class FriendRelationDaoImpl implements FriendRelationDao {

	/**
	 * Each method builds its own Query and passes it to this one template instance.
	 */
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();
	
	private  static final class FriendRelationMapper	implements RowMapper<FriendRelation>{

		/**
		 * Returns an empty FriendRelation rather than null when the cursor is null or has no rows.
		 * Columns are looked up by name, so the query must return uid, fgid, fid and note; the two
		 * searches pass a null column list.
		 */
		public FriendRelation mapRow(Cursor Cursor, int rowNum) {
			FriendRelation friendRelation=new FriendRelation();
			if(Cursor!=null && Cursor.getCount() > 0){
				friendRelation.setUid(Cursor.getInt(Cursor.getColumnIndex("uid")));
				friendRelation.setFgid(Cursor.getInt(Cursor.getColumnIndex("fgid")));
				friendRelation.setFid(Cursor.getInt(Cursor.getColumnIndex("fid")));
				friendRelation.setNoTe(Cursor.getString(Cursor.getColumnIndex("note")));
			}
			return friendRelation;
		}
	}
	
	
	/**
	 * Removes the single relation between uid and fid and returns whatever sqliteTemplate.delete
	 * reports.
	 */
	public boolean deleteFriendRelation(long uid,long fid) {
		Query query=new Query();
		query.from("uu_friendrelation", new String[]{"_id"});
		query.where("uid = ?",uid).where("fid = ?", fid);
		return sqliteTemplate.delete(query);
	}

	/**
	 * Removes every relation of uid that sits in group fgId, whatever its fid.
	 */
	public boolean deleteFriendRelationByGroup(long uid,int fgId) {
		Query query=new Query();
		query.from("uu_friendrelation", new String[]{"_id"});
		query.where("uid = ?",uid).where("fgid = ?",fgId);
		return sqliteTemplate.delete(query);
	}

	/**
	 * Removes all relations owned by uid across every fgid.
	 */
	public boolean deleteFriendRelation(long uid) {
		Query query=new Query();
		query.from("uu_friendrelation", new String[]{"_id"});
		query.where("uid = ?",uid);
		return sqliteTemplate.delete(query);
	}
	
	/**
	 * Upsert keyed on uid and fid. A new pair returns what sqliteTemplate.insert returns. An
	 * existing pair is updated in place and -1 is returned, so -1 can also mean "updated".
	 */
	public long insertFriendRelation(FriendRelation fr) {
		long result=-1;
		//如果存在怎更新数据
		if (!isExists(fr.getUid(),fr.getFid())){
		 Query query=new Query();
		 query.into("uu_friendrelation").values(friendrelationToValues(fr));
		 result = sqliteTemplate.insert(query);
		}else{
		     updateFriendRelation(fr);
		}
		return result;
	}
	
	/**
	 * Each element goes through the single-item upsert, which means a lookup plus a write per
	 * item, and the per-item results are dropped. Any non-null list returns 1, an empty one
	 * included; null returns -1.
	 */
	public long insertFriendRelation(List<FriendRelation> friendRelationList) {
		if(friendRelationList!=null){
			for (FriendRelation fr:friendRelationList) {
				insertFriendRelation(fr);
			}
		    return 1;
		}else{
			return -1;
		}
		
	}
	

	/**
	 * Uses a separate Query bound to the read database from getDb(false). The cursor is closed
	 * before the result is returned.
	 */
	public boolean isExists(long uid,long fid){
		boolean result= false;
		Query query = new Query( UDatabase.getDb(false));
		query.from("uu_friendrelation", new String[]{"_id"});
		query.where("fid = ?", fid).where("uid = ?",uid);
		Cursor cursor=query.select();
		if(cursor!=null && cursor.getCount() > 0){
			result = true;
		}
		cursor.close();
		return result;
	}

	public List<FriendRelation> searchFriendRelation(long uid) {
		Query query=new Query();
		query.from("uu_friendrelation", null)
		     .where("uid = ?", uid)
		     .orderBy("fgid ASC");
		List<FriendRelation> friendRelationList= sqliteTemplate.queryForList(query,new FriendRelationMapper()) ;
		return friendRelationList;
	}

	/**
	 * Narrows searchFriendRelation(uid) to a single fgid.
	 */
	public List<FriendRelation> searchFriendRelation(long uid,int groupId) {
		Query query=new Query();
		query.from("uu_friendrelation", null)
		     .where("uid = ?", uid)
		     .where("fgid = ?", groupId)
		     .orderBy("fgid ASC");
		List<FriendRelation> friendRelationList= sqliteTemplate.queryForList(query,new FriendRelationMapper()) ;
		return friendRelationList;
	}

	/**
	 * Matches on uid and fid and rewrites all four mapped columns, uid and fid included with their
	 * same values.
	 */
	public void updateFriendRelation(FriendRelation fr) {
		Query query=new Query();
		query.setTable("uu_friendrelation")
	    .where("uid = ?", fr.getUid())
	    .where("fid = ?", fr.getFid())
	    .values(friendrelationToValues(fr));
		sqliteTemplate.update(query);
	}
	
	/**
	 * These column names must stay in step with the ones FriendRelationMapper reads.
	 */
	private ContentValues friendrelationToValues(FriendRelation friendrelation){
		ContentValues v = new ContentValues();
		v.put("uid", friendrelation.getUid());
		v.put("fgid", friendrelation.getFgid());
		v.put("fid", friendrelation.getFid());
		v.put("note", friendrelation.getNote());
		return v;
	}
		/*
		 * 查询联系人列表中符合性别的所有联系人Id
		 */
		public ArrayList<Long> searchFriendRelationByGender(long uid,int gender) {
			StringBuffer sqlStr = new StringBuffer();
			// Selects each distinct uu_user.fid once, even when several relation rows join to it.
			sqlStr.append("select DISTINCT uu_user.fid from uu_user left join uu_friendrelation on (uu_user.uid = uu_friendrelation.uid)");
			// The values are inlined as quoted text; for example, uid 5 and gender 1 give
			// "uu_user.uid = '5' and uu_user.gender = '1'". Left-join rows with no matching
			// relation have a NULL fgid, and NULL <> '' is not true, so those users are dropped.
			sqlStr.append("where uu_user.uid = \'" + uid + "\' and uu_user.gender = \'" + gender + "\' and uu_friendrelation.fgid <> ''");
			Cursor cursor = UDatabase.getDb(false).rawQuery(sqlStr.toString(), null);	
			ArrayList<Long> list = new ArrayList<Long>();
			if(cursor != null && cursor.getCount() > 0) {
				// Reads column 0 of every row as a long. The list stays empty when there are no
				// rows.
				for(cursor.moveToFirst();!cursor.isAfterLast(); cursor.moveToNext()) {
					long fid = cursor.getLong(0);
					list.add(fid);

				}
			}
			cursor.close();
			return list;
		}

	
}
