/*
 * Stores and queries rows of the uu_unitrelation table, each linking a uid to a unit, a department
 * and an fid, plus an updatetime value. Beans are turned into column values by
 * unitRelationToValues and rows are turned back into beans by UnitRelationMapper, while a single
 * shared SqliteTemplate runs the Query objects the methods build. A single insert first checks
 * isExists on all four key columns and falls back to updateUnitRelation when the row is already
 * there. List inserts skip that check and use SQLite replace inside transactions, fifty rows per
 * transaction for insertUnitRelation(List) and one transaction for insertUnitRelationBySingle.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.dao.OapUnitRelationDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;

/**
 * 组织结构用户与部门关联关系dao实现
 */
public class OapUnitRelationDaoImpl implements OapUnitRelationDao {
	private static final String TAG = "OapUnitRelationDaoImpl";
	/**
	 * Shared by every method of this instance to run the Query objects built below.
	 */
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();
	
	
	/**
	 * 转换为values
	 */
	private ContentValues unitRelationToValues(OapUnitRelation departRelation){
		// These column names must match the ones UnitRelationMapper reads back; no _id value is
		// set here.
		ContentValues v = new ContentValues();
		v.put("uid",departRelation.getUid());
		v.put("deptid", departRelation.getDeptid());
		v.put("fid", departRelation.getFid());
		v.put("unitid", departRelation.getUnitid());
		v.put("updatetime", departRelation.getUpdatetime());
		return v;
	} 
	
	/**
	 * 删除组织结构用户与部门关联关系
	 */
	@Override
	public boolean deleteUnitRelation(long uid, long fid, int unitid, int deptid) {
		Query query=new Query();
		query.from("uu_unitrelation", new String[] { "_id" });
		// All four key columns are matched, so only the relation for this exact uid, fid, unit and
		// department is removed.
		query.where("deptid = ?", deptid).where( "unitid = ?", unitid).where("uid = ?", uid).where("fid = ?", fid);
		return sqliteTemplate.delete(query);
	}
	
	/**
	 * 删除组织结构用户与部门关联关系
	 */
	@Override
	public boolean deleteUnitRelation(long uid, long fid, int unitid) {
		Query query=new Query();
		query.from("uu_unitrelation", new String[] { "_id" });
		// deptid is not matched, so every department row the user has under this fid and unit is
		// removed.
		query.where("unitid = ?", unitid).where("uid = ?", uid).where("fid = ?", fid);
		return sqliteTemplate.delete(query);
	}
	
	
	
	
	/**
	 * 删除组织结构用户与部门关联关系
	 */
	@Override
	public boolean deleteUnitRelation(long uid, int deptid, int unitid) {
		
		Query query=new Query();
		query.from("uu_unitrelation", new String[] { "_id" });
		// fid is not matched here, so rows for the user in this unit and department go whatever
		// their fid.
		query.where("unitid = ?", unitid).where("uid = ?", uid).where("deptid = ?", deptid);
		return sqliteTemplate.delete(query);
	}

	/**
	 * 删除组织结构用户与部门关联关系
	 */
	@Override
	public boolean deleteUnitRelation(long uid) {
		Query query=new Query();
		query.from("uu_unitrelation", new String[] { "_id" });
		
		// Only uid is matched, so every relation the user has is removed.
		query.where("uid = ?", uid);
		return sqliteTemplate.delete(query);
	}

	/**
	 * 删除组织结构用户与部门关联关系
	 */
	@Override
	public boolean deleteUnitRelation(long uid, long fid) {
		Query query=new Query();
		query.from("uu_unitrelation", new String[] { "_id" });
		// Removes the user's rows for this fid across all units and departments.
		query.where("uid = ?", uid).where("fid = ?", fid);
		return sqliteTemplate.delete(query);
	}

	/**
	 * 根据部门统计更新时间
	 */
	@Override
	public int getMaxUpdatetimeByDepart(long uid,int unitid, int deptid) {
		int retint = 0;

		Query query=new Query();
		// max() over no matching rows still returns one row holding NULL, and getInt reads NULL as
		// 0, so the method gives 0 both when nothing matches and when no cursor comes back.
		String querySql = String.format("select max(%s) as maxid from %s where %s='%s' and %s='%s' and %s='%s'",
				"updatetime", "uu_unitrelation", "uid", uid,"unitid", unitid, "deptid", deptid);
		query.from("uu_unitrelation", null);

		Cursor cursor = sqliteTemplate.queryForCursor(query,querySql);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				// Only the first column, maxid, is read.
				retint = cursor.getInt(0);
				cursor.close();
			}
		}
		
		return retint;
	}
	

	
	/**
	 * 根据公司统计最大更新时间
	 */
	@Override
	public int getMaxUpdatetimeByUnit(long uid,int unitid) {
		int retint = 0;
		
		Query query=new Query();
		// Same query as the department variant without the deptid condition, so the maximum spans
		// every department the user has in the unit.
		String querySql = String.format("select max(%s) as maxid from %s where %s='%s' and %s='%s' ",
				"updatetime", "uu_unitrelation", "uid", uid,"unitid", unitid);
		query.from("uu_unitrelation", null);

		Cursor cursor = sqliteTemplate.queryForCursor(query,querySql);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				retint = cursor.getInt(0);
				cursor.close();
			}
		}
		
		return retint;
	}

	/**
	 * 插入组织结构用户与部门关联关系
	 */
	@Override
	public long insertUnitRelation(OapUnitRelation ur) {
		// When the row exists it is rewritten through updateUnitRelation and -1 is returned in
		// place of a row id.
		if(!isExists(ur.getUid(), ur.getFid(), ur.getUnitid(), ur.getDeptid())){
			Query query=new Query();
			query.into("uu_unitrelation").values(unitRelationToValues(ur));
			return sqliteTemplate.insert(query);
		}else{
			updateUnitRelation(ur);
			return -1;
		}
		
	}
	
	/**
	 * 分批插入，每批50条
	 */
	@Override
	public long insertUnitRelation(List<OapUnitRelation> urList){
		long ret = 0;
		if (urList != null){
			
			// Example with 120 items: the loop writes the ranges [0,50), [50,100) and [100,120),
			// each range in its own transaction.
			int step = 50;
			int len = urList.size();
			int toIndex = step;
			if (step > len)
				toIndex = len;
			int fromIndex = 0;
			do{			
				// ret keeps only the last batch's result. The three-argument overload catches its
				// own exceptions, so a failing batch does not stop the later ones.
				ret = insertUnitRelation(urList, fromIndex, toIndex);
				
				fromIndex = toIndex;
				// Reaching len ends the loop. An empty list runs the range [0,0) once, which opens
				// and commits an empty transaction, and then breaks.
				if (toIndex == len)
					break;
				toIndex += step;
				if (toIndex > len)
					toIndex = len;
			}while(true);
		}
		return ret;
	}
	
	/**
	 * 在一个事务中批量插入组织结构用户与部门关联关系
	 */
	public long insertUnitRelation(List<OapUnitRelation> urList, int start, int end) {
		ContentValues values;
		try {
			// Uses getDb(true), while isExists reads through getDb(false).
			SQLiteDatabase sdb  = UDatabase.getDb(true);
			sdb.beginTransaction();
			try {
				// start is inclusive and end is exclusive, matching the ranges the batching loop
				// passes.
				for (int i = start; i < end; i++) {
					OapUnitRelation ur = urList.get(i);
					values = unitRelationToValues(ur);
					// replace inserts the row and first deletes any existing row that conflicts
					// with it on a unique constraint. Without such a conflict it simply adds a
					// row.
					sdb.replace("uu_unitrelation", null, values);

				}
				// If any row throws, this is never reached, so endTransaction rolls back the whole
				// batch.
				sdb.setTransactionSuccessful();
			} finally {
				sdb.endTransaction();
			}
			// Both the committed path and the caught-exception path return 0.
			return 0;
		}catch (Exception e){
			e.printStackTrace();
		}
		return  0;
	}


	/**
	 * Writes the whole list in one transaction with replace, unlike the fifty-row batches of
	 * insertUnitRelation(List). A null list does nothing, and any exception rolls back every row
	 * and is only printed.
	 */
	@Override
	public void insertUnitRelationBySingle(List<OapUnitRelation> urList) {
		try {
			if (urList != null) {
				SQLiteDatabase sdb = UDatabase.getDb(true);
				sdb.beginTransaction();
				try {
					int len = urList.size();
					for (int i = 0; i < len; i++) {
						OapUnitRelation ur = urList.get(i);
						ContentValues cv = unitRelationToValues(ur);
						sdb.replace("uu_unitrelation", null, cv);
					}
					sdb.setTransactionSuccessful();
				} finally {
					sdb.endTransaction();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 是否存在用户与部门关联关系
	 * @param unitid 组织结构ID
	 * @param deptid  部门ID
	 */
	@Override
	public boolean isExists(long uid, long fid, int unitid, int deptid) {
		boolean retbool = false;
		
		// Selects only _id through getDb(false). Any number of matching rows above zero gives
		// true.
		Query query=new Query(UDatabase.getDb(false));
		query.from("uu_unitrelation", new String[]{"_id"});
		query.where("deptid = ?", deptid).where("fid = ?", fid).where("unitid = ?", unitid).where("uid = ?", uid);
		
		Cursor cursor = query.select();
		if (cursor!=null && cursor.getCount()>0){
			retbool = true;
		}
		cursor.close();
		
		return retbool;
	}

	/**
	 * 查询用户关联的部门
	 */
	@Override
	public List<OapUnitRelation> searchUnitRelation(long uid) {
		Query query=new Query();
		query.from("uu_unitrelation", null).where("uid = ?", uid).orderBy("uid ASC");
		List<OapUnitRelation> list = sqliteTemplate.queryForList(query,new UnitRelationMapper());
		return list;
	}
	/**
	 * 查询组织结构下的全部关联关系
	 */
	@Override
	public List<OapUnitRelation> searchUnitRelation(SQLiteDatabase db, int unitid) {
		Query query=new Query();
		query.from("uu_unitrelation", null).where("unitid = ?", unitid).orderBy("uid ASC");
		// Runs against the db passed in by the caller and returns every relation in the unit.
		List<OapUnitRelation> list = sqliteTemplate.queryForList(db,query,new UnitRelationMapper());
		return list;
	}

	/**
	 * Returns the user's relations in one unit and department. fid is not matched, so several rows
	 * can come back.
	 */
	@Override
	public List<OapUnitRelation> searchUnitRelation(long uid,int unitid, int deptid) {
		Query query=new Query();
		query.from("uu_unitrelation", null).where("uid = ?", uid).where("deptid = ?", deptid).where(
				"unitid = ?", unitid).orderBy("uid ASC");
		List<OapUnitRelation> list = sqliteTemplate.queryForList(query,new UnitRelationMapper());
		return list;
	}

	/**
	 * Like the overload above, but without the department condition.
	 */
	@Override
	public List<OapUnitRelation> searchUnitRelation(long uid,int unitid) {
		Query query=new Query();
		query.from("uu_unitrelation", null).where("uid = ?", uid).where(
				"unitid = ?", unitid).orderBy("uid ASC");
		List<OapUnitRelation> list = sqliteTemplate.queryForList(query,new UnitRelationMapper());
		return list;
	}


	/**
	 * 修改部门
	 */
	@Override
	public boolean updateUnitRelation(OapUnitRelation ur) {
		Query query=new Query();
		// All four key columns are used to find the row and are also written back unchanged, so
		// only updatetime can actually change. The method returns true when at least one row was
		// updated.
		query.setTable("uu_unitrelation").where
		("uid = ?", ur.getUid()).where("deptid = ?", ur.getDeptid()).where("fid = ?", ur.getFid())
		.where("unitid = ?", ur.getUnitid()).values(unitRelationToValues(ur));
		return sqliteTemplate.update(query)>0;
	}

	
	/**
	 * 查询用户指定的部门
	 */
	@Override
	public OapUnitRelation searchUnitRelation(long uid, long fid) {
		Query query=new Query();
		query.from("uu_unitrelation", null)
		.where("uid = ?", uid).where("fid = ?", fid);
		// queryForObject yields a single bean. When the uid and fid pair has rows in several units
		// or departments, searchListUnitRelation returns all of them.
		OapUnitRelation oapUnitRelation = sqliteTemplate.queryForObject(query,new UnitRelationMapper());
		return oapUnitRelation;
	}
	
	/**
	 * 查询用户指定的部门
	 */
	@Override
	public List<OapUnitRelation> searchListUnitRelation(long uid, long fid) {
		Query query=new Query();
		query.from("uu_unitrelation", null)
		.where("uid = ?", uid).where("fid = ?", fid);
		List<OapUnitRelation> list = sqliteTemplate.queryForList(query,new UnitRelationMapper());
		return list;
	}
 

	/**
	 * 通过部门ID查询UNITRELATION
	 */
	@Override
	public List<OapUnitRelation> searchUnitRelationByDeptid(long uid, int deptid) {
		
		Query query=new Query();
		query.from("uu_unitrelation", null).where("uid = ?", uid)
		.where("deptid = ?", deptid).orderBy("uid ASC");
		List<OapUnitRelation> list = sqliteTemplate.queryForList(query,new UnitRelationMapper());
		return list;
	}
 	/**
 	 * Reads columns by name, so the cursor must carry deptid, uid, unitid, fid and updatetime; the
 	 * search methods here pass null as the column list. A cursor with no rows gives an empty bean,
 	 * not null.
 	 */
 	private static final class UnitRelationMapper implements RowMapper<OapUnitRelation> {
		@Override
		public OapUnitRelation mapRow(Cursor cursor, int rowNum) {
			OapUnitRelation unitrelation = new OapUnitRelation();

			if (cursor != null && cursor.getCount() > 0) {
				unitrelation.setDeptid(cursor.getInt(cursor.getColumnIndex("deptid")));
				unitrelation.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
				unitrelation.setUnitid(cursor.getInt(cursor.getColumnIndex("unitid")));
				unitrelation.setFid(cursor.getLong(cursor.getColumnIndex("fid")));
				unitrelation.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
			}

			return unitrelation;

		}
	}


}
