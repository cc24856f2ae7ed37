/*
 * Stores quick-reply texts per user in uu_quickreply, keyed by the pair of uid and uuid and
 * ordered by the _index column. Insert and update both call isExists first, which runs its own
 * select and closes its cursor. updateReply falls back to insertReply when the pair is absent.
 * insertReply reports a rejected record through the RECORD_NULL and RECORD_EXIST codes in place of
 * a template insert result.
 */
package com.nd.android.u.chat.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.chat.bean.QuickReply;
import com.nd.android.u.chat.bean.QuickReplyList;
import com.nd.android.u.chat.db.Query;
import com.nd.android.u.chat.db.RowMapper;
import com.nd.android.u.chat.db.SqliteTemplate;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.chat.db.dao.QuickReplyDao;

import java.util.List;

public class QuickReplyDaoImpl  implements QuickReplyDao{
	
	private SqliteTemplate sqliteTemplate =new SqliteTemplate();
	
	/**
	 * insertReply returns this when the reply is null or its uid is 0.
	 */
	public static final long RECORD_NULL = -9999;
	
	/**
	 * insertReply returns this when a row with the same uid and uuid pair already exists.
	 */
	public static final long RECORD_EXIST = -999;

	@Override
	public long insertReply(QuickReply quickReply) {
		
		long result = 0;
		
		// A null reply or uid 0 is rejected before any database access.
		if(quickReply ==null|| quickReply.getUid()==0){
			result = RECORD_NULL;
		}else if(!isExists(quickReply)){
			Query query =new Query();
			query.into("uu_quickreply").values(QuickReplyToValues(quickReply));
			result = sqliteTemplate.insert(query);
		}else {
			result = RECORD_EXIST;
		}
		
			
		

		return result;
	
		
	}

	@Override
	public boolean deleteReply(QuickReply quickReply) {
		// Removes only the row matching both uid and uuid.
		long uid = quickReply.getUid();
		String UUID =quickReply.getUUID();
		Query query = new Query();
		query.from("uu_quickreply",null);
		query.where("uid = ?",uid);
		query.where("uuid = ?",UUID);
		return sqliteTemplate.delete(query);
	}

	@Override
	public long updateReply(QuickReply quickReply) {
		
		long result =0;
		
		// Inserts when no row has this uid and uuid pair. The update branch matches on uid and uuid.
		if(!isExists(quickReply)){
			result = insertReply(quickReply);
		}else{
			Query query = new Query();
			query.from("uu_quickreply",null);
			query.where("uid = ?",quickReply.getUid());
			query.where("uuid = ?",quickReply.getUUID());
			query.values(QuickReplyToValues(quickReply));
			// On this branch the result is the template's updated-row count, so a caller gets
			// either an insert result or sentinel, or a count.
			result =sqliteTemplate.update(query);
		}
		return result;
	}

	@Override
	public QuickReplyList getReplyByUid(long uid) {
		Query query = new Query();
		query.from("uu_quickreply",null);
		query.where("uid = ?",uid);
		query.orderBy("_index ASC");
		List<QuickReply> list = sqliteTemplate.queryForList(query,new QuickReplyMapper());
		QuickReplyList qlist = new QuickReplyList();
		qlist.addAll(list);
	
		return qlist;
		

	}
    
	
	  private static final class QuickReplyMapper implements RowMapper<QuickReply>{
			
			@Override
			public QuickReply mapRow(Cursor cursor, int rowNum) {
				QuickReply quickReply;
				// An empty cursor maps to null.
				if(cursor!=null&&cursor.getCount()!=0){
					// uid goes through the constructor and the other fields through setters; the
					// _index column becomes the order.
					quickReply = new QuickReply(cursor.getLong(cursor.getColumnIndex("uid")));
					quickReply.setText(cursor.getString(cursor.getColumnIndex("text")));
					quickReply.setUUID(cursor.getString(cursor.getColumnIndex("uuid")));
					quickReply.setOrder(cursor.getInt(cursor.getColumnIndex("_index")));
				}else{
					quickReply = null;
				}
				return quickReply;
			}
			
		}




	@Override
	public boolean isExists(QuickReply quickReply) {		
			long uid = quickReply.getUid();
			String uuid = quickReply.getUUID();

			Query q = new Query(UDatabase.getDb(false));
			q.from("uu_quickreply", null);
			q.where("uid = ?", uid);
			q.where("uuid = ?", uuid);
			Cursor cursor = q.select();
			boolean flag = false;
			if (cursor != null && cursor.getCount() > 0) {
				flag = true;
			}
			if (cursor != null) {
				cursor.close();
			}
			return flag;
	}
	
	  /**
	   * Writes all four columns, uid and uuid included, so an update rewrites the key columns with
	   * their existing values.
	   */
	  private ContentValues QuickReplyToValues(QuickReply quickReply){
	    	
			ContentValues v = new ContentValues();
			long uid = quickReply.getUid();
			int order = quickReply.getOrder();
			String text = quickReply.getText();
			String UUID = quickReply.getUUID();
			
		    v.put("uid",uid);
	 		v.put("uuid",UUID);
			v.put("text",text);
			v.put("_index",order);
		
			return v;
		}
	





	
}
