/*
 * Persists organisation units for a user in uu_unit, keyed on uid and unitid, with Query objects
 * run through a shared SqliteTemplate. unitToValues and UnitMapper convert between OapUnit and the
 * twelve columns they write and read. Single inserts go through isExists and update on a match,
 * while insertUnits writes a whole list in one transaction with SQLiteDatabase.replace. Lookups by
 * user, parent, level or unitid all order by seq ascending, and getMaxUpdatetime runs raw SQL to
 * find the newest updatetime for a user.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.dao.OapUnitDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;

public class OapUnitDaoImpl implements OapUnitDao {

	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	@Override
	public boolean deleteUnit(long uid, int unitid) {
		Query query = new Query();
		query.from("uu_unit", new String[] {"_id"}).where	("unitid = ?", unitid).where("uid = ?", uid);
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteUnits(long uid) {
		Query query = new Query();
		query.from("uu_unit", new String[] {"_id"}).where("uid = ?", uid);
		return sqliteTemplate.delete(query);
	}

	@Override
	public long insertUnit(OapUnit oapUnit) {
		// A unit already stored for this uid and unitid is updated instead, and -1 is returned
		// because no row was inserted.
		if (!isExists(oapUnit.getUid(), oapUnit.getUnitid())) {
			Query query = new Query();
			query.from("uu_unit");
			query.into("uu_unit").values(unitToValues(oapUnit));
			return sqliteTemplate.insert(query);
		} else {
			updateUnit(oapUnit);
			return -1;
		}
	}

	@Override
	public boolean isExists(long uid, int unitId) {
		Query query = new Query(UDatabase.getDb(false));
		query.from("uu_unit", new String[] { "_id" });
		query.where("unitid = ?", unitId).where("uid = ?", uid);
		Cursor c = query.select();
		boolean result = false;
		if (c != null && c.getCount() > 0) {
			result = true;
		}
		c.close();
		return result;
	}

	@Override
	public List<OapUnit> searchUnit(long uid) {
		Query query = new Query();
		query.from("uu_unit", null).where("uid = ?", uid).orderBy("seq ASC");
		return sqliteTemplate.queryForList(query, new UnitMapper());
	}

	@Override
	public List<OapUnit> searchUnitByUnitid(SQLiteDatabase db, int unitid) {
		Query query = new Query();
		query.from("uu_unit", null).where("unitid = ?", unitid).orderBy("seq ASC");
		return sqliteTemplate.queryForList(db, query, new UnitMapper());
	}
	
	@Override
	public List<OapUnit> searchUnitByParentId(long uid,int parentId) {
		Query query = new Query();
		query.from("uu_unit", null).where("uid = ?", uid).where("parentId = ?", parentId).orderBy("seq ASC");
		return sqliteTemplate.queryForList(query, new UnitMapper());
	}
	

	@Override
	public List<OapUnit> searchUnitByLevel(long uid, int level) {
		Query query = new Query();
		query.from("uu_unit", null).where("uid = ?", uid).where("level = ?", level).orderBy("seq ASC");
		return sqliteTemplate.queryForList(query, new UnitMapper());
	}

	@Override
	public int getMaxUpdatetime(long uid) {
		Query query = new Query();
		// uid is formatted into a quoted literal rather than bound; for uid 42 the SQL is select
		// max(updatetime) as maxupdatetime from uu_unit where uid='42'.
		String querySql = String.format("select max(%s) as maxupdatetime from %s where %s='%s'",
				"updatetime", "uu_unit", "uid", uid);
		query.from("uu_unit", null);
		Cursor cursor = sqliteTemplate.queryForCursor(query, querySql);

		// Stays 0 when no cursor comes back or the cursor has no first row.
		int result = 0;
		if (cursor != null && cursor.moveToFirst()) {
			result = cursor.getInt(0);
			cursor.close();
		}
		return result;
	}

	@Override
	public void updateUnit(OapUnit oapUnit) {
		updateUnit(oapUnit, unitToValues(oapUnit));
	}

	private boolean updateUnit(OapUnit unit, ContentValues newValues) {
		Query query = new Query();
		query.setTable("uu_unit").where("uid = ?", unit.getUid())
				.where("unitid = ?", unit.getUnitid())
				.values(newValues);
		return sqliteTemplate.update(query) > 0;
	}

	private ContentValues unitToValues(OapUnit unit) {
		ContentValues v = new ContentValues();
		v.put("uid", unit.getUid());
		v.put("isleaf", unit.getIsleaf());
		v.put("name", unit.getName());
		v.put("parentId", unit.getParentId());
		v.put("shortname", unit.getShortname());
		v.put("unitcode", unit.getUnitcode());
		v.put("unitid", unit.getUnitid());
		v.put("unittype", unit.getUnittype());
		v.put("updatetime", unit.getUpdatetime());
		v.put("level", unit.getLevel());
		v.put("seq", unit.getSeq());
		v.put("usercount", unit.getUserCount());
		
		return v;
	}

	@Override
	public int insertUnits(List<OapUnit> unitList) {

		SQLiteDatabase db;
		try {
			db = UDatabase.getDb(true);
			// The replacements commit together at endTransaction only if setTransactionSuccessful
			// was reached; an exception in the loop, such as from a null list, skips it, so
			// endTransaction rolls everything back before the outer catch prints the trace.
			db.beginTransaction();
			try {
				for (OapUnit ou : unitList) {
					// replace inserts the row, or replaces a row that clashes with one of the
					// table's uniqueness constraints; unlike insertUnit it never calls isExists. A
					// failed row makes replace return -1, which is ignored here, so the other rows
					// still commit.
					db.replace("uu_unit", null, unitToValues(ou));
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// 0 is returned on success and on failure alike, so the result says nothing about how
			// many units were written.
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	private static final class UnitMapper implements RowMapper<OapUnit> {
		@Override
		public OapUnit mapRow(Cursor cursor, int rowNum) {
			OapUnit unit = new OapUnit();
			if (cursor != null && cursor.getCount() > 0) {
				unit.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
				unit.setName(cursor.getString(cursor.getColumnIndex("name")));
				unit.setUnitcode(cursor.getString(cursor.getColumnIndex("unitcode")));
				unit.setIsleaf(cursor.getInt(cursor.getColumnIndex("isleaf")));
				unit.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
				unit.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
				unit.setShortname(cursor.getString(cursor.getColumnIndex("shortname")));
				unit.setUnitid(cursor.getInt(cursor.getColumnIndex("unitid")));
				unit.setUnittype(cursor.getInt(cursor.getColumnIndex("unittype")));
				unit.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
				unit.setSeq(cursor.getInt(cursor.getColumnIndex("seq")));
				unit.setUserCount(cursor.getInt(cursor.getColumnIndex("usercount")));
			}
			return unit;
		}
	}
}
