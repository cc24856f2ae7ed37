/*
 * Keeps each user's departments in the uu_depart table; every row carries a unitid, deptid,
 * parentid, seq, manager, user count and gid. Single writes are upserts that call isExists on uid,
 * unitid and deptid and then insert or update. The list write uses replace inside one database
 * transaction. Searches build equality Queries, most sorted by seq, and turn rows into OapDepart
 * beans with DepartMapper. The max-updatetime lookups run formatted SQL and read the first column.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.dao.OapDepartDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;

public class OapDepartDaoImpl implements OapDepartDao {
	private static final String TAG = "OapDepartDaoImpl";
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	@Override
	public boolean deleteDepart(long uid, int unitid, int deptid) {
		Query query = new Query();
		// Deletes one department of the user within one unit.
		query.from("uu_depart", new String[] { "_id" });
		query.where("deptid = ?", deptid);
		query.where("unitid = ?", unitid);
		query.where("uid = ?", uid);
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteDeparts(long uid, int unitid) {
		Query query = new Query();
		// Without deptid, every department of the user in this unit is removed.
		query.from("uu_depart", new String[] { "_id" });
		query.where("unitid = ?", unitid);
		query.where("uid = ?", uid);
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteDeparts(long uid) {
		Query query = new Query();
		query.from("uu_depart", new String[] { "_id" });
		// Clears all of the user's departments across units.
		query.where("uid = ?", uid);
		return sqliteTemplate.delete(query);
	}

	@Override
	public long insertDepart(OapDepart depart) {
		// -1 is returned whenever the row already existed and was updated instead.
		long result = -1;
		// The update it falls through to matches uid and deptid only, so every row of that user
		// with this deptid takes the new values, unitid included.
		if (!isExists(depart.getUid(), depart.getUnitid(), depart.getDeptid())) {
			Query query = new Query();
			query.into("uu_depart").values(departToValues(depart));
			result = sqliteTemplate.insert(query);
		} else {
			updateDepart(depart);
		}
		return result;
	}

	@Override
	public boolean isExists(long uid, int unitid, int deptid) {
		Query query = new Query(UDatabase.getDb(false));
		query.from("uu_depart", new String[] { "_id" });
		query.where("deptid = ?", deptid);
		query.where("unitid = ?", unitid);
		query.where("uid = ?", uid);
		Cursor cursor = query.select();

		boolean result = false;
		if (cursor != null && cursor.getCount() > 0) {
			result = true;
		}
		cursor.close();
		return result;
	}
	
    @Override
	public boolean isExists(long gid) {
		// Only gid is checked here, so a row of any uid makes this true.
		Query query = new Query(UDatabase.getDb(false));
		query.from("uu_depart", new String[] { "_id" });
		query.where("gid = ?", gid);
		Cursor cursor = query.select();

		boolean result = false;
		if (cursor != null && cursor.getCount() > 0) {
			result = true;
		}
		cursor.close();
		return result;
	}

	@Override
	public List<OapDepart> searchDeparts(long uid) {
		Query query = new Query();
		query.from("uu_depart", null);
		query.where("uid = ?", uid);
		// Rows come back sorted by seq ascending.
		query.orderBy("seq ASC");
		List<OapDepart> list = sqliteTemplate.queryForList(query, new DepartMapper());
		return list;
	}

	@Override
	public List<OapDepart> searchDeparts(SQLiteDatabase db, int unitid) {
		Query query = new Query();
		query.from("uu_depart", null);
		query.where("unitid = ?", unitid);
		query.orderBy("seq ASC");
		List<OapDepart> list = sqliteTemplate.queryForList(db, query, new DepartMapper());
		return list;
	}
	
	@Override
	public List<OapDepart> searchDeparts(long uid, int unitid) {
		Query query = new Query();
		query.from("uu_depart", null);
		query.where("uid = ?", uid);
		query.where("unitid = ?", unitid);
		query.orderBy("seq ASC");
		List<OapDepart> list = sqliteTemplate.queryForList(query, new DepartMapper());
		return list;
	}

	@Override
	public List<OapDepart> searchDeparts(long uid, int unitid, int parentid) {
		Query query = new Query();
		query.from("uu_depart", null);
		query.where("uid = ?", uid);
		query.where("unitid = ?", unitid);
		query.where("parentid = ?", parentid);
		// Sorts on deptid and seq here, while searchSubDepartsByParentid lists seq before deptid.
		query.orderBy("deptid ASC");
		query.orderBy("seq ASC");
		List<OapDepart> list = sqliteTemplate.queryForList(query, new DepartMapper());
		return list;
	}

	@Override
	public void updateDepart(OapDepart depart) {
		updateDepart(depart, departToValues(depart));
	}

	/**
	 * Reports whether any row changed; the public updateDepart discards this flag.
	 */
	private boolean updateDepart(OapDepart depart, ContentValues newValues) {
		Query query = new Query();
		query.setTable("uu_depart");
		query.where("uid = ?", depart.getUid());
		query.where("deptid = ?", depart.getDeptid());
		query.values(newValues);
		boolean flag = sqliteTemplate.update(query) > 0;
		return flag;
	}

	@Override
	public int getMaxUpdatetimeByUnit(long uid, int unitid) {
		int max_updatetime = 0;
		Query query = new Query();
		// Takes the largest updatetime over the user's rows in the unit, with values formatted as
		// quoted literals, e.g. unitid 12 gives unitid='12'; 0 stays the result if there is no
		// cursor or no first row.
		String querySql = String.format("select max(%s) as maxid from %s where %s='%s' and %s='%s'", "updatetime",
				"uu_depart", "uid", uid, "unitid", unitid);
		query.from("uu_unit", null);
		Cursor cursor = sqliteTemplate.queryForCursor(query, querySql);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				max_updatetime = cursor.getInt(0);
				cursor.close();
			}
		}
		return max_updatetime;
	}

	@Override
	public int getMaxUpdatetimeByDept(long uid, int deptid) {
		int max_updatetime = 0;
		Query query = new Query();
		String querySql = String.format("select max(%s) as maxid from %s where %s='%s' and %s='%s'", "updatetime",
				"uu_depart", "uid", uid, "parentid", deptid);
		query.from("uu_unit", null);
		Cursor cursor = sqliteTemplate.queryForCursor(query, querySql);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				max_updatetime = cursor.getInt(0);
				cursor.close();
			}
		}
		return max_updatetime;
	}

	/**
	 * gid and usercount are written here as well, so isExists(gid) and searchDepartGid find what
	 * either insert path stored.
	 */
	private ContentValues departToValues(OapDepart depart) {
		ContentValues v = new ContentValues();
		v.put("uid", depart.getUid());
		v.put("unitid", depart.getUnitid());
		v.put("deptid", depart.getDeptid());
		v.put("deptname", depart.getDeptname());
		v.put("manager_uid", depart.getManager_uid());
		v.put("manager_username", depart.getManager_username());
		v.put("shortname", depart.getShortname());
		v.put("updatetime", depart.getUpdatetime());
		v.put("parentid", depart.getParentid());
		v.put("seq", depart.getSeq());
		v.put("usercount", depart.getUserCount());
		v.put("allow_group", depart.getAllow_group());
		v.put("gid", depart.getGid());
		return v;
	}

	@Override
	public int insertDepart(List<OapDepart> departList) {
		// A null list returns 0; an empty list opens and commits an empty transaction and returns
		// 0 through size().
		if (departList == null) {
			return 0;
		}
		try {
			SQLiteDatabase  db = UDatabase.getDb(true);
			db.beginTransaction(); // 手动设置开始事务
			// 补充存入信息
			int size = departList.size();
			for (int i = 0; i < size; i++) {
				OapDepart od = departList.get(i);
				// replace inserts, or deletes a row that conflicts on a unique constraint and
				// inserts this one, so this path never consults isExists.
				db.replace("uu_depart", null, departToValues(od));
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			db.endTransaction(); // 处理完成
		} catch (Exception e) {
			// Any exception reports 0 rather than a partial count.
			e.printStackTrace();
			return 0;
		}

		// The count is the list size, not the number of rows the replace calls actually wrote.
		return departList.size();
	}
	
	@Override
	public OapDepart searchDepartByDeptid(long uid, int deptid) {
		Query query = new Query();
    	query.from("uu_depart", null);
    	query.where("uid = ?", uid);
    	query.where("deptid = ?", deptid);
    	// Looks up the user's row for this deptid without restricting unitid.
    	OapDepart oapDepart = sqliteTemplate.queryForObject(query, new DepartMapper());
		return oapDepart;
	}

	@Override
	public List<OapDepart> searchSubDepartsByParentid(long uid, int deptid) {
		Query query = new Query();
		query.from("uu_depart", null);
		query.where("uid = ?", uid);
		query.where("parentid = ?", deptid);
		// Children of deptid are sorted by seq, with deptid breaking ties between equal seq
		// values.
		query.orderBy("seq ASC");
		query.orderBy("deptid ASC");
		List<OapDepart> list = sqliteTemplate.queryForList(query, new DepartMapper());
		return list;
	}

	@Override
	public List<OapDepart> searchDepartByName(long uid ,String name) {
		Query query = new Query();
		query.from("uu_depart", null);
		query.where("uid = ?", uid);
		// A null or empty name drops the filter and returns every department of the user;
		// otherwise the name is wrapped in % wildcards, so "sales" matches "East sales office".
		if(name!=null && !"".equals(name)){
			query.where("deptname like ?", "%" + name + "%");
		}
		List<OapDepart> list = sqliteTemplate.queryForList(query, new DepartMapper());
		return list;
	}

	
 
    @Override
    public String searchDepartGid(long uid) {
		
		String gidname = null ;
		Query query = new Query(UDatabase.getDb(false));
		// Only the gid column is read, as text, from the first row with parentid 0; null is
		// returned when no such row exists.
		query.from("uu_depart", new String[] { "gid" });
		query.where("uid = ?", uid);
		query.where("parentid = 0");
		Cursor cursor = query.select();

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			gidname = cursor.getString(0);
		}

		if (cursor != null)
			cursor.close();
		
		return gidname;
	}
 
	private static final class DepartMapper implements RowMapper<OapDepart> {

		@Override
		public OapDepart mapRow(Cursor cursor, int rowNum) {
			OapDepart depart = new OapDepart();
			// On an empty cursor the bean keeps its default field values.
			if (cursor != null && cursor.getCount() > 0) {
				depart.setDeptid(cursor.getInt(cursor.getColumnIndex("deptid")));
				depart.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
				depart.setDeptname(cursor.getString(cursor.getColumnIndex("deptname")));
				depart.setManager_uid(cursor.getInt(cursor.getColumnIndex("manager_uid")));
				depart.setManager_username(cursor.getString(cursor.getColumnIndex("manager_username")));
				depart.setParentid(cursor.getInt(cursor.getColumnIndex("parentid")));
				depart.setShortname(cursor.getString(cursor.getColumnIndex("shortname")));
				depart.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
				depart.setUnitid(cursor.getInt(cursor.getColumnIndex("unitid")));
				depart.setSeq(cursor.getInt(cursor.getColumnIndex("seq")));
				depart.setUserCount(cursor.getInt(cursor.getColumnIndex("usercount")));
				depart.setAllow_group(cursor.getInt(cursor.getColumnIndex("allow_group")));
				// gid is read as a long, while the numeric fields above are read as ints.
				depart.setGid(cursor.getLong(cursor.getColumnIndex("gid")));
			}
			return depart;
		}

	}

}
