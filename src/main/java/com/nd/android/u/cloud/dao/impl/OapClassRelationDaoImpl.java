/*
 * Stores and reads rows of the uu_classrelation table, each tying a uid to a classid, fid, type,
 * courseid and course name, through a shared SqliteTemplate. Writes are upserts:
 * insertClassRelation asks isExists about the five-column key and then either inserts a row or
 * rewrites the matching one. The list form repeats that for each bean. Reads build a Query of
 * equality conditions and map each row to an OapClassRelation with ClassRelationMapper. The
 * course-name and count lookups instead run hand-formatted SQL and read the cursor directly.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.OapClassRelation;
import com.nd.android.u.cloud.dao.OapClassRelationDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;

public class OapClassRelationDaoImpl implements OapClassRelationDao  {
	private static final String TAG = "OapClassRelationDaoImpl";
	/**
	 * Every method except isExists sends its Query through this template; isExists selects through
	 * UDatabase.getDb(false) instead.
	 */
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	@Override
	public boolean deleteClassRelation(long uid, int classid ) {
		// Removes every row with both this uid and classid, whatever its fid, type or courseid.
		Query query = new Query();
		query.from("uu_classrelation", new String[]{"_id"} );
		query.where("uid = ?", uid);
		query.where("classid = ?", classid);
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteClassRelation(long uid) {
		Query query = new Query();
		query.from("uu_classrelation", new String[]{"_id"} );
		// Only uid constrains this delete, so all of the user's class relations go.
		query.where("uid = ?", uid);
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteClassRelation(long uid, int classid, int type) {
		Query query = new Query();
		query.from("uu_classrelation", new String[]{"_id"} );
		query.where("uid = ?", uid);
		query.where("classid = ?", classid);
		// Adding type narrows the delete, so rows of the same class with another type survive.
		query.where("type = ?", type );
		return sqliteTemplate.delete(query);
	}

	@Override
	public long insertClassRelation(OapClassRelation cm) {
		// -1 stays the result when an existing row is updated instead, so a caller gets no row id
		// from the update path.
		long result = -1;
		// The existence check uses the same five columns as the update below, so a bean that
		// differs from a stored row in any of them, say courseid 3 against 4, becomes a new row
		// rather than overwriting it.
		if (!isExists(cm.getUid(), cm.getClassid(), cm.getFid(), cm.getType(),cm.getCourseid() )) {
			Query query = new Query();
			query.into("uu_classrelation").values(classMastersToValues(cm));
			result = sqliteTemplate.insert(query);
		}else{
			// The update matches on uid, classid, fid, type and courseid, so only the row that
			// matches this bean gets its course name.
			Query query = new Query();
			query.setTable("uu_classrelation");
			query.where("uid = ?", cm.getUid());
			query.where("classid = ?", cm.getClassid());
			query.where("fid = ?", cm.getFid());
			query.where("type = ?", cm.getType());
			query.where("courseid = ?", cm.getCourseid());
			query.values(classMastersToValues(cm));
			sqliteTemplate.update(query);
		}
		return result;
	}

    @Override
	public long insertClassRelation(List<OapClassRelation> cmList) {

    	// A null or empty list returns -1. Otherwise 1 comes back once every bean has been passed
    	// to the single upsert, whatever each of those returned.
    	if(cmList==null || cmList.size()==0){
    		return -1;
    	}
    	
    	for(OapClassRelation cm:cmList){
			insertClassRelation(cm);
     	}
    	
    	return 1;
	}

	@Override
	public boolean isExists(long uid, int classid, long fid ,int type,int courseid) {
		// Any matching row counts, so duplicates of the key still give true.
		Query query = new Query(UDatabase.getDb(false));
		query.from("uu_classrelation", new String[] { "_id" });
		query.where("classid = ?", classid);
		query.where("uid = ?", uid);
		query.where("fid = ?", fid);
		query.where("courseid = ?", courseid);
		query.where("type = ?", type);
		Cursor cursor = query.select();

		boolean result = false;
		if (cursor != null && cursor.getCount() > 0) {
			result = true;
		}

		cursor.close();

		return result;
	}

    @Override
    public List<OapClassRelation> searchClassRelation(long uid) {
    	Query query = new Query();
    	query.from("uu_classrelation", null);
    	query.where("uid = ?", uid);
    	// Rows whose fid is 0 are left out here, unlike the (uid, fid) lookup, which returns them
    	// when fid 0 is asked for.
    	query.where("fid <> 0");
    	List<OapClassRelation> list = sqliteTemplate.queryForList(query, new ClassRelationMapper());
    	return list;
    }

    @Override
	public List<OapClassRelation> searchClassRelation(long uid, int classid,int type) {
    	Query query = new Query();
    	query.from("uu_classrelation", null);
    	query.where("classid = ?", classid);
    	query.where("type = ?", type);
    	query.where("uid = ?", uid);
    	query.where("fid <> 0");
    	List<OapClassRelation> list = sqliteTemplate.queryForList(query, new ClassRelationMapper());
    	return list;
	}

	@Override
	public void updateClassRelation(OapClassRelation cm) {
		// Matches on uid, classid and fid only, so every row sharing those three, across types and
		// courses, receives the same type, courseid and course_name.
		ContentValues values = classMastersToValues(cm);

		Query query = new Query();
		query.setTable("uu_classrelation");
		query.where("uid = ?", cm.getUid());
		query.where("classid = ?", cm.getClassid());
		query.where("fid = ?", cm.getFid());
		query.values(values);
		sqliteTemplate.update(query);
	}

	/**
	 * These column names must match the ones ClassRelationMapper reads back; all six fields are
	 * written on both insert and update.
	 */
	private ContentValues classMastersToValues(OapClassRelation classMasters) {
		ContentValues v = new ContentValues();
		v.put("uid", classMasters.getUid());
		v.put("classid", classMasters.getClassid());
		v.put("fid", classMasters.getFid());
		v.put("type", classMasters.getType());
		v.put("course_name", classMasters.getCourse_name());
		v.put("courseid", classMasters.getCourseid());
		return v;
	}
	
	private static final class ClassRelationMapper implements RowMapper<OapClassRelation> {

		@Override
		public OapClassRelation mapRow(Cursor cursor, int rowNum) {
			OapClassRelation classMasters = new OapClassRelation();
			// On an empty cursor the bean comes back with default field values instead of null.
			if (cursor != null && cursor.getCount() > 0) {
				classMasters.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
				classMasters.setClassid(cursor.getInt(cursor.getColumnIndex("classid")));
				classMasters.setFid(cursor.getInt(cursor.getColumnIndex("fid")));
				classMasters.setType(cursor.getInt(cursor.getColumnIndex("type")));
				classMasters.setCourse_name(cursor.getString(cursor.getColumnIndex("course_name")));
				classMasters.setCourseid(cursor.getInt(cursor.getColumnIndex("courseid")));
			}
		    return classMasters;
		}

	}

	@Override
	public OapClassRelation searchClassRelation(long uid, long fid, int classid, int courseid) {
		// Type is not a condition here, so rows that differ only by type all match.
		Query query = new Query();
    	query.from("uu_classrelation", null);
    	query.where("uid = ?", uid);
    	query.where("fid = ?", fid);
    	query.where("classid = ?", classid);
    	query.where("courseid = ?", courseid );
    	OapClassRelation oapClassRelation = sqliteTemplate.queryForObject(query, new ClassRelationMapper());
		return oapClassRelation;
	}

	@Override
	public String getClassRelationCourseName(long uid, long fid, int classid) {
		
		String strUnitName=null;
		Query query = new Query();
		
		// Values are formatted into quoted literals, so uid 7 gives uid='7', and the whole
		// statement text is handed to queryForCursor.
		String querySql = String.format("select %s  from %s where %s='%s' and %s='%s'  and %s='%s'", "course_name", "uu_classrelation","uid",uid,"fid",fid,"classid",classid);
    	query.from("uu_unit", null); 
		Cursor cursor = sqliteTemplate.queryForCursor(query, querySql);		
		if (cursor != null&&cursor.getCount() > 0 ) {
			cursor.moveToFirst();
			StringBuffer strBuf = new StringBuffer();
			strBuf.append(cursor.getString(cursor.getColumnIndex("course_name")));
			// Course names from all matching rows are joined with commas, so rows Math and Art
			// yield "Math,Art"; with no rows the method returns null.
			while (cursor.moveToNext()) {
				strBuf.append("," + cursor.getString(cursor.getColumnIndex("course_name")));			
			}
			if (cursor != null)
				cursor.close();			
			return strBuf.toString() ;
		}
		if (cursor != null)
			cursor.close();		
		return strUnitName;
	}
	@Override
	public List<OapClassRelation> searchClassRelation(long uid, long fid) {
		Query query = new Query();
    	query.from("uu_classrelation", null);
    	query.where("fid = ?", fid);
    	query.where("uid = ?", uid);
    	List<OapClassRelation> list = sqliteTemplate.queryForList(query, new ClassRelationMapper());
    	return list;
	}

	@Override
	public int getCountClassRelationByType(long uid, int classid,int type) {
		Query query = new Query();
		int count=0;
		// Counts rows for the user, class and type regardless of fid, unlike the type-filtered
		// list search, which skips fid 0.
		String querySql = String.format("select count(*) from %s where %s='%s' and %s='%s'  and %s='%s'", "uu_classrelation","uid",uid,"classid",classid,"type",type);
    	query.from("uu_unit", null); 
		Cursor cursor = sqliteTemplate.queryForCursor(query, querySql);		
		if (cursor != null&&cursor.getCount() > 0 ) {
			cursor.moveToFirst();
			// count(*) yields one row that holds 0 when nothing matches; the initial 0 covers a
			// null cursor.
			count=cursor.getInt(0);
		}
		if (cursor != null)
			cursor.close();
		return count;
	}
	@Override
	public List<OapClassRelation> searchClassRelation(long uid, int classid) {		
		Query query = new Query();
    	query.from("uu_classrelation", null);
    	query.where("classid = ?", classid);
    	query.where("uid = ?", uid);
    	// As in the other list lookups, rows with fid 0 are excluded, but no type filter applies.
    	query.where("fid <> 0");
    	List<OapClassRelation> list = sqliteTemplate.queryForList(query, new ClassRelationMapper());
    	return list;	
	}

	
}
