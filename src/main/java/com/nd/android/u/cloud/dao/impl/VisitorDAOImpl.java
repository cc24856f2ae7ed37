/*
 * Stores visitor records in the uu_visitor table through SqliteTemplate, building each statement
 * with the Query builder. A record is identified by the triple of tuid, fuid and dateline.
 * insertVisitor asks isExists for that triple and then either inserts a new row or rewrites the
 * matching one, and insertVisitorList repeats that for each item. findVisitor reads rows back
 * through VisitorMapper, and deleteVisitor clears the rows for one tuid.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.VisitorInfo;
import com.nd.android.u.cloud.dao.VisitorDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;

public class VisitorDAOImpl implements VisitorDao {
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();
	
	@Override
	public long insertVisitorList(List<VisitorInfo> visitorList) {
		// Returns -1 only for a null list; any non-null list, even an empty one, gives 1 whatever
		// the per-item results were.
		long ret = -1;
		
		if (visitorList != null) {
			for (VisitorInfo fr : visitorList) {
				insertVisitor(fr);
			}

			ret = 1;
		}
		
		return ret;
	}

	@Override
	public long insertVisitor(VisitorInfo visitor) {
		// Stays -1 when the row already existed and was updated, so callers get a row id only for
		// a real insert.
		long ret = -1;
		
		if (!isExists(visitor)) {
			Query query = new Query();
			query.into("uu_visitor").values(visitorToValues(visitor));
			
			ret = sqliteTemplate.insert(query);
		} else {
			updateVisitor(visitor);
		}
		
		return ret;
	}
	
	/**
	 * Matches on all three key columns, so a visitor with the same tuid and fuid but another
	 * dateline counts as new; the cursor is closed whether or not a row was found.
	 */
	public boolean isExists(VisitorInfo visitorInfo) {
		boolean exist = false;
		Query query = new Query(UDatabase.getDb(false));
		query.from("uu_visitor", new String[]{"_id"}).
				where("tuid = ?", visitorInfo.getTuid()).
				where("fuid = ? ", visitorInfo.getFid()).
				where("dateline = ? ", visitorInfo.getDateline());
		
		Cursor c = query.select();
		if (c != null && c.getCount() > 0) {
			exist = true;
		}

		if (c != null) {
			c.close();
		}
		
		return exist;
	}
	
	public boolean updateVisitor(VisitorInfo visitor) {
		return updateVisitor(visitorToValues(visitor));
	}

	@Override
	public List<VisitorInfo> findVisitor(long tuid) {
		Query query = new Query();
		query.from("uu_visitor", null).where("tuid = ?", tuid);
		List<VisitorInfo> visitorList = sqliteTemplate.queryForList(query, new VisitorMapper());
		
		return visitorList;
	}
	
	@Override
	public boolean deleteVisitor(long tuid) {
		Query query = new Query();
		query.from("uu_visitor", new String[] { "_id" });
		query.where("tuid = ?", tuid);
		
		return sqliteTemplate.delete(query);
	}
	
	/**
	 * The where clause uses the same three values that are written, so only rows already holding
	 * them are touched; true means at least one row changed.
	 */
	public boolean updateVisitor(ContentValues newValues) {
		Query query = new Query();
		query.setTable("uu_visitor").values(newValues).
				where("tuid = ?", newValues.getAsLong("tuid")).
				where("fuid = ? ", newValues.getAsLong("fuid")).
				where("dateline = ? ", newValues.getAsLong("dateline"));
		
		return sqliteTemplate.update(query) > 0;
	}
	
	private ContentValues visitorToValues(VisitorInfo visitor) {
		ContentValues v = new ContentValues();
		v.put("tuid", visitor.getTuid());
		v.put("fuid", visitor.getFid());
		v.put("dateline", visitor.getDateline());
		
		return v;
	}
	
	private static final class VisitorMapper implements RowMapper<VisitorInfo> {
		public VisitorInfo mapRow(Cursor cursor, int rowNum) {
			VisitorInfo visitor = new VisitorInfo();
			// An empty cursor yields a VisitorInfo with no fields set rather than null.
			if (cursor != null && cursor.getCount() > 0) {
				visitor.setFid(cursor.getLong(cursor.getColumnIndex("fuid")));
				visitor.setTuid(cursor.getLong(cursor.getColumnIndex("tuid")));
				visitor.setDateline(cursor.getLong(cursor.getColumnIndex("dateline")));
			}
			
			return visitor;
		}
	}
}
