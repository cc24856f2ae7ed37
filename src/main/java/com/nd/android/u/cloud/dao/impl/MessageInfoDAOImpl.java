/*
 * Persists message records in uu_messageinfo, each tagged with the selfuid of the account that
 * owns it. MessageInfoToValues and MessageInfoMapper are the two halves of the column mapping.
 * time is stored as text through UDatabase.DB_DATE_FORMATTER and parsed back in the mapper.
 * Updates and single deletes key on _id, list queries filter on selfuid and optionally msgtype,
 * and results come newest first.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.nd.android.u.cloud.bean.MessageInfo;
import com.nd.android.u.cloud.dao.MessageInfoDAO;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

/**
 * 消息管理Dao实现类
 */
public class MessageInfoDAOImpl implements MessageInfoDAO {

	private static final String TAG = MessageInfoDAOImpl.class.getSimpleName();
	
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	private static final class MessageInfoMapper implements RowMapper<MessageInfo> {

		/**
		 * Returns an empty MessageInfo for a null or empty cursor. If the time text fails to
		 * parse, a warning is logged, time is left unset and the remaining fields still load.
		 */
		public MessageInfo mapRow(Cursor cursor, int rowNum) {
			
			MessageInfo messageinfo = new MessageInfo();
			if(cursor!=null && cursor.getCount() > 0){
				try {
					messageinfo.setTime(UDatabase.DB_DATE_FORMATTER.parse(cursor.getString(cursor.getColumnIndex("time"))));
				} catch (ParseException e) {
					Log.w(TAG, "消息管理时间获取失败");
				}
				messageinfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				messageinfo.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
				messageinfo.setMsgtype(cursor.getInt(cursor.getColumnIndex("msgtype")));
				messageinfo.setSucnum(cursor.getInt(cursor.getColumnIndex("sucnum")));
				messageinfo.setTotalnum(cursor.getInt(cursor.getColumnIndex("totalnum")));
				messageinfo.setIssuccess(cursor.getInt(cursor.getColumnIndex("issuccess")));
				messageinfo.setSendtoname(cursor.getString(cursor.getColumnIndex("sendtoname")));
				messageinfo.setReceiver_ids(cursor.getString(cursor.getColumnIndex("receiverids")));
				messageinfo.setFailednum(cursor.getInt(cursor.getColumnIndex("failednum")));
				messageinfo.setReceiveradmit(cursor.getInt(cursor.getColumnIndex("receiveradmit")));
				messageinfo.setReplynum(cursor.getInt(cursor.getColumnIndex("replynum")));
				messageinfo.setSmsid(cursor.getString(cursor.getColumnIndex("smsid")));
				messageinfo.setSelfuid(cursor.getLong(cursor.getColumnIndex("selfuid")));
				messageinfo.setIsRead(cursor.getInt(cursor.getColumnIndex("isread")));
			}
			return messageinfo;
		}
	}

	/**
	 * _id is not among the written values, so the database assigns it. The return value is
	 * whatever sqliteTemplate.insert reports.
	 */
	public long insertMessageInfo(MessageInfo messageinfo) {
		Query query = new Query();
		query.into("uu_messageinfo").values(MessageInfoToValues(messageinfo));
		return sqliteTemplate.insert(query);
	}

	/**
	 * Overwrites only the supplied columns of row id. Returns true when at least one row changed.
	 */
	public boolean updateMessageInfo(int id, ContentValues newValues) {
		Query query = new Query();
		query.setTable("uu_messageinfo").where("_id=?", id).values(newValues);
		return sqliteTemplate.update(query) > 0;
	}

	/**
	 * Rewrites every mapped column. MessageInfoToValues fills in a null time with the current time
	 * first.
	 */
	public boolean updateMessageInfo(MessageInfo messageinfo) {
		return updateMessageInfo(messageinfo.getId(), MessageInfoToValues(messageinfo));
	}

	/**
	 * id is a comma-separated list placed straight into an IN clause; for example, "3,7,12" gives
	 * "_id in (3,7,12)". After stripping, "3; 7" becomes "37". A null id is concatenated as
	 * "null", giving "_id in (null)", which matches no row.
	 */
	public boolean deleteMessageInfoById(String id){
		Query query=new Query();		
		query.from("uu_messageinfo");
		// only digits, '-' and commas may reach the raw id list
		String safeIds = id == null ? null : id.replaceAll("[^0-9,\\-]", "");
		query.where("_id  in  ("+safeIds+")");
		return sqliteTemplate.delete(query);
	}
	
	public boolean deleteMessageInfoById(int id) {
		Query query=new Query();		
		query.from("uu_messageinfo");
		query.where("_id=?", id);
		return sqliteTemplate.delete(query);
	}

	/**
	 * Deletes every record of one account.
	 */
	public boolean deleteMessageInfo(long uid) {
		Query query=new Query();		
		query.from("uu_messageinfo");
		query.where("selfuid=?", uid);
		return sqliteTemplate.delete(query);
	}

	/**
	 * No condition is added, so this targets every row of the table for all accounts.
	 */
	public boolean deleteAllMessageInfo() {
		Query query=new Query();		
		query.from("uu_messageinfo");
		return sqliteTemplate.delete(query);
	}
	
	/**
	 * Ordering is on the formatted time text, so it follows string comparison of that format.
	 */
	public List<MessageInfo> findMessageInfo(long selfuid) {
		Query query=new Query();
		query.from("uu_messageinfo", null).where("selfuid=?", selfuid).orderBy("time DESC");
		return sqliteTemplate.queryForList(query,new MessageInfoMapper());
	}

	public List<MessageInfo> findMessageInfo(long selfuid, int msgtype) {
		Query query=new Query();
		query.from("uu_messageinfo", null).where("selfuid=?", selfuid).where("msgtype=?", msgtype).orderBy("time DESC");
		return sqliteTemplate.queryForList(query,new MessageInfoMapper());
	}

	private ContentValues MessageInfoToValues(MessageInfo messageinfo) {
		ContentValues v = new ContentValues();
		v.put("msg", messageinfo.getMsg());
		v.put("msgtype", messageinfo.getMsgtype());
		v.put("sucnum", messageinfo.getSucnum());
		v.put("totalnum", messageinfo.getTotalnum());
		v.put("issuccess", messageinfo.getIssuccess());
		v.put("sendtoname", messageinfo.getSendtoname());  
		v.put("receiverids", messageinfo.getReceiver_ids());  
		v.put("failednum", messageinfo.getFailednum()); 
		v.put("receiveradmit", messageinfo.getReceiveradmit()); 
		v.put("replynum", messageinfo.getReplynum()); 
		v.put("smsid", messageinfo.getSmsid());   
		v.put("selfuid", messageinfo.getSelfuid());
		v.put("isread", messageinfo.getIsRead());
		// Has a side effect on the caller's object: a null time is set to now, and both insert and
		// update then store that moment.
		if(messageinfo.getTime() == null)
			messageinfo.setTime(Calendar.getInstance().getTime());
		v.put("time", UDatabase.DB_DATE_FORMATTER.format(messageinfo.getTime()));
		return v;
	}

}
