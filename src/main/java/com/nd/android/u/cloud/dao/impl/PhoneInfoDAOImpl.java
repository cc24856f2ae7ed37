/*
 * Adds, lists and deletes rows of uu_phoneinfo, read back per owner selfuid. phoneInfoToValues
 * turns a PhoneInfo into column values and stores begintime as text formatted by
 * UDatabase.DB_DATE_FORMATTER. PhoneInfoMapper turns rows back into beans and parses that text
 * with DateTimeHelper.parseDateTimeFromSqlite.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.PhoneInfo;
import com.nd.android.u.cloud.dao.PhoneInfoDAO;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.cloud.helper.DateTimeHelper;

import java.util.Calendar;
import java.util.List;

public class PhoneInfoDAOImpl implements PhoneInfoDAO{
	private static final String TAG = "PhomeInfoDAOImpl";
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();
	
	@Override
	public long insertPhoneInfo(PhoneInfo phoneinfo) {
		Query query = new Query();
		query.into("uu_phoneinfo").values(phoneInfoToValues(phoneinfo));
		return sqliteTemplate.insert(query);
	}

	@Override
	public List<PhoneInfo> findPhoneInfo(long selfuid) {
		Query query=new Query();
		// Returns every row for the owner, sorted by the stored begintime text in descending
		// order.
		query.from("uu_phoneinfo", null).where("selfuid=?",selfuid).
		orderBy("begintime DESC");
		return sqliteTemplate.queryForList(query, new PhoneInfoMapper());
	}

	@Override
	public boolean deletePhoneInfoById(int id){
		Query query=new Query();
		// Removes one row by its _id, the value PhoneInfoMapper passes to setId.
		query.from("uu_phoneinfo").where("_id=?", id);
		return sqliteTemplate.delete(query);
	}
 
	
	private ContentValues phoneInfoToValues(PhoneInfo phoneinfo){
		ContentValues v = new ContentValues();
		v.put("uid", phoneinfo.getUid());
		v.put("type", phoneinfo.getType());
		v.put("telephonenum", phoneinfo.getTelephonenum());
		v.put("selfuid", phoneinfo.getSelfuid());
		v.put("endtime",phoneinfo.getEndtime());
		// A missing begintime is set to the current time on the bean itself, so inserting changes
		// the caller's object.
		if(phoneinfo.getBegintime()==null)
			phoneinfo.setBegintime(Calendar.getInstance().getTime());
		v.put("begintime", UDatabase.DB_DATE_FORMATTER.format(phoneinfo.getBegintime()));
		return v;
	} 
	
	private static final class PhoneInfoMapper implements RowMapper<PhoneInfo> {
		@Override
		public PhoneInfo mapRow(Cursor cursor, int rowNum) {
			PhoneInfo phoneinfo = new PhoneInfo();

			// A cursor with no rows gives a PhoneInfo with no fields set, not null.
			if (cursor != null && cursor.getCount() > 0) {
				phoneinfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				phoneinfo
						.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
				phoneinfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
				phoneinfo.setTelephonenum(cursor.getString(cursor
						.getColumnIndex("telephonenum")));
				phoneinfo.setSelfuid(cursor.getLong(cursor
						.getColumnIndex("selfuid")));
				phoneinfo.setEndtime(cursor
						.getLong(cursor.getColumnIndex("endtime")));
				String timeStr = cursor.getString(cursor
						.getColumnIndex("begintime"));
				// Null or empty text leaves begintime unset instead of being parsed.
				if (timeStr != null && !"".equals(timeStr)) {
					phoneinfo.setBegintime(DateTimeHelper.parseDateTimeFromSqlite(timeStr));
				}
			}

			return phoneinfo;
		}
	}
	
}
