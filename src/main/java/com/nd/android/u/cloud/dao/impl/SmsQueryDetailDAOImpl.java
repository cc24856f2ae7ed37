/*
 * Stores and queries rows of uu_smsquerydetail, each holding a username, phone, status, time and
 * read flag tied to an smsid and an owner selfuid. SmsQueryDetailToValues and SmsQueryDetailMapper
 * convert between SmsQueryDetailBean and these columns, and one SqliteTemplate runs every
 * statement. Rows can be deleted by owner, for the whole table, or by a comma-separated list of
 * smsid values that toInList turns into quoted SQL literals.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.nd.android.u.cloud.bean.SmsQueryDetailBean;
import com.nd.android.u.cloud.dao.SmsQueryDetailDAO;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.cloud.db.table.SmsQueryDetailTable;

import java.util.List;

public class SmsQueryDetailDAOImpl implements SmsQueryDetailDAO{

	
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();
	
	@Override
	public long insertSmsQueryDetail(SmsQueryDetailBean messageinfo) {
		Query query = new Query();
		// The bean is inserted with whatever smsid and selfuid it already carries.
		query.into("uu_smsquerydetail").values(SmsQueryDetailToValues(messageinfo));
		return sqliteTemplate.insert(query);
	}
 
	@Override
	public long insertSmsQueryDetailList(List<SmsQueryDetailBean> beanlist,String smsid,long uid) {
		// Each bean is stamped with smsid and uid and inserted on its own, with no transaction and
		// no duplicate check. Any non-null list returns 1 whatever the inserts return, and a null
		// list returns -1.
		if (beanlist != null) {
			for (SmsQueryDetailBean fr : beanlist) {
					insertSmsQueryDetail(fr,smsid,uid);
			}
			return 1;
		}
		
		return -1;
	}
	 
	private boolean isExists(SmsQueryDetailBean user) {
		boolean retbool = false;
		
		if (user != null) {
			Query query = new Query(UDatabase.getDb(false));
	        query.from("uu_smsquerydetail", SmsQueryDetailTable.TABLD_COLUMNS).where("_id = ?", (user.getUid()));
	        Cursor cursor = query.select();
			if (cursor!=null && cursor.getCount()>0){
				retbool = true;
			}else{
				retbool = false;
			}	
			cursor.close();
		}	

		return retbool;
	} 
	
	private long insertSmsQueryDetail(SmsQueryDetailBean messageinfo,String smsid,long uid){
		
		Query query = new Query();
		
		// Overwrites the bean's selfuid and smsid, so the caller's objects are changed.
		messageinfo.setSelfuid(uid);
		messageinfo.setSmsid(smsid);
		
		query.into("uu_smsquerydetail").values(SmsQueryDetailToValues(messageinfo));
		
		return sqliteTemplate.insert(query);
	}
	
	
	
	private boolean deleteAllSmsQueryDetail(String smsid,long uid){
		Query query=new Query();
		query.from("uu_smsquerydetail").where("selfuid=?", uid).where("smsid=?",smsid);
		return sqliteTemplate.delete(query);
	}
	
	
	@Override
	public List<SmsQueryDetailBean> findSmsQueryDetail(long selfuid,String smsid) {
		
		Query query=new Query();
		// Returns the rows for one message of one owner, sorted by status ascending.
		query.from("uu_smsquerydetail", null).where("selfuid=?",selfuid).where("smsid=?", smsid).
		orderBy("status ASC");
		return sqliteTemplate.queryForList(query, new SmsQueryDetailMapper());
	}
	
	@Override
	public boolean deleteSmsQueryDetailById(String id,long uid){
		Query query=new Query();
		// id is a comma-separated list of smsid values. toInList quotes each one, and the result
		// is placed as text inside the IN clause.
		query.from("uu_smsquerydetail").where("selfuid=?", uid).where("smsid  in  ("+toInList(id)+")");
		return sqliteTemplate.delete(query);
	}

	private static String toInList(String ids) {
		if (ids == null) {
			// A null input yields IN (NULL), which matches no row because comparison with NULL is
			// never true.
			return "NULL";
		}
		StringBuilder sb = new StringBuilder();
		for (String part : ids.split(",")) {
			String value = part.trim();
			// Values already wrapped in single quotes are unwrapped and their doubled quotes
			// undone, so sqlEscapeString below does not quote them twice.
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1).replace("''", "'");
			} else if (value.length() == 0) {
				// Empty pieces, such as those left by a trailing comma, are skipped.
				continue;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			// Example: the input "'a''b', c" splits into 'a''b' and c, which become a'b and c, and
			// are then escaped and joined as 'a''b','c'.
			sb.append(DatabaseUtils.sqlEscapeString(value));
		}
		return sb.toString();
	}
	
	@Override
	public boolean deleteSmsQueryDetail(long uid){
 
		Query query=new Query();
		// Removes every row the owner has, across all messages.
		query.from("uu_smsquerydetail").where("selfuid=?", uid);
		return sqliteTemplate.delete(query);
	}
	
	@Override
	public boolean deleteAllSmsQueryDetail(){
 
		Query query=new Query();
		// No condition is given, so every row of the table is removed.
		query.from("uu_smsquerydetail");
		return sqliteTemplate.delete(query);
	}
	
	

	 
  
	
	private ContentValues SmsQueryDetailToValues(SmsQueryDetailBean detailbean){
		ContentValues v = new ContentValues();
		v.put("username", detailbean.getUsername());
		v.put("status", detailbean.getStatus());
		v.put("phone", detailbean.getPhone());
		// The time column is filled from getTime2, and the mapper writes it back with setTime2.
		v.put("time", detailbean.getTime2());
		v.put("smsid", detailbean.getSmsid());
		v.put("selfuid", detailbean.getSelfuid());
		v.put("isread",detailbean.getIsRead());
		return v;
	} 
	 
	
	private static final class SmsQueryDetailMapper implements RowMapper<SmsQueryDetailBean> {
		@Override
		public SmsQueryDetailBean mapRow(Cursor cursor, int rowNum) {
			SmsQueryDetailBean detailbean = new SmsQueryDetailBean();

			// _id is never read, so the beans carry no row id. A cursor with no rows gives an
			// empty bean.
			if (cursor != null && cursor.getCount() > 0) {
				  
				
				detailbean.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				detailbean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				detailbean.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				detailbean.setTime2(cursor.getString(cursor.getColumnIndex("time")));
				detailbean.setSmsid(cursor.getString(cursor.getColumnIndex("smsid")));
				detailbean.setSelfuid(cursor.getLong(cursor.getColumnIndex("selfuid")));
				detailbean.setIsRead(cursor.getInt(cursor.getColumnIndex("isread")));
 
			}

			return detailbean;

		}
	}
}
