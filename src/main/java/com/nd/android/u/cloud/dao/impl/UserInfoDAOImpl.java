/*
 * Reads and writes user profile rows in uu_userInfo, keyed by uid. insertUserInfo checks isExists
 * by uid and then either inserts or delegates to updateUserInfo, and both build their column map
 * with userInfoToValues. Finders select UserInfoTable.TABLE_COLUMNS and turn the row into a
 * BindUser with UserInfoMapper, which yields null when nothing matched. Timestamp and flag lookups
 * read one column from the uid's row with the greatest updatetime. Deletes remove rows by a single
 * uid, by a comma-separated uid list, or all at once.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.dao.UserInfoDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.cloud.db.table.UserInfoTable;

public class UserInfoDAOImpl implements UserInfoDao {

	private static final String TAG = "UserInfoDAOImpl";
	
	private SqliteTemplate sqliteTemplate ;

	public UserInfoDAOImpl() {
		sqliteTemplate = new SqliteTemplate();
	}
	
	@Override
	public BindUser findCurrerUser(String userName) {
		Query query = new Query();
		
		// Looks up by username rather than uid, and limit 1 keeps only the first match if several
		// rows share the name.
		query.from("uu_userInfo", UserInfoTable.TABLE_COLUMNS)
		     .where("username = ?", userName).limit(1);
		return sqliteTemplate.queryForObject(query, new UserInfoMapper());
	}

	@Override
	public long insertUserInfo(BindUser user) {
		// -1 is returned when the row already existed and was updated, because the update result
		// is not passed back.
		long result = -1;
		
		if(!isExists(user)) {
			Query query = new Query();
			query.into("uu_userInfo").values(userInfoToValues(user));
			result = sqliteTemplate.insert(query);
		} else {
			updateUserInfo(user);
		}
		
		return result ;
	}
	
	@Override
	public boolean updateUserInfo(long uid, ContentValues newValues) {
		
		Query query = new Query();
		// Only the columns present in newValues change, and the row is chosen by uid alone.
		query.setTable("uu_userInfo")
		     .where("uid=?", uid).values(newValues);
		
		return sqliteTemplate.update(query) > 0;
	}
	
	public  boolean updateUserInfo(BindUser user) {
		ContentValues newValues = userInfoToValues(user);
		// Writes every bean field, so any null or default value in the bean overwrites the stored
		// one.
		return updateUserInfo(user.getUid(), newValues);
	}
	
	/**
	 * 判断指定的用户信息是否存在
	 */
	@Override
	public boolean isExists(BindUser user) {
		boolean result = false;
		// A null user counts as not existing, and no query runs.
		if(user != null){
			Query query = new Query(UDatabase.getDb(false));
			query.from("uu_userInfo", UserInfoTable.TABLE_COLUMNS)
			     .where("uid = ?",user.getUid());
			Cursor cursor = query.select();
			if(cursor!= null && cursor.getCount()>0) {
				result = true;
			} else {
				result = false;
			}
			cursor.close();
		}
		return result;
	}

	@Override
	public BindUser findUserInfo(long uid) {
		
		Query query = new Query();
		query.from("uu_userInfo", UserInfoTable.TABLE_COLUMNS)
			 .where("uid = ?",uid)
			 .limit(1);
		
		return sqliteTemplate.queryForObject(query, new UserInfoMapper());
	}
	
	@Override
	public BindUser findUserInfo(String uidstr) {
		
		Query query = new Query();
		query.from("uu_userInfo",UserInfoTable.TABLE_COLUMNS)
			 .where("uid = ?", uidstr)
			 .limit(1);
		return sqliteTemplate.queryForObject(query, new UserInfoMapper());
	}
	
	/**
	 * Runs the same delete as deleteUserInfo(long): every row with that uid is removed.
	 */
	public boolean deleteUserInfos(long uid) {
		
		Query query = new Query();
		query.from("uu_userInfo")
			.where("uid=?",uid);
		
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteUserInfo() {
		Query query = new Query();
		query.from("uu_userInfo");
		return sqliteTemplate.delete(query);
	}
	
	@Override
	public boolean deleteUserInfo(long uid) {
		
		Query query = new Query();
		query.from("uu_userInfo")
			 .where("uid=?", uid);
		return sqliteTemplate.delete(query);
	}
	
	@Override
	public boolean deletegroupUserInfos(String uids) {
		// Null or blank input deletes nothing and still reports true.
		if(uids == null || uids.trim().length() == 0){
			return true;
		}
		// uids 为逗号分隔的列表，逐个绑定为参数
		String[] uidArgs = uids.split(",");
		StringBuilder placeholders = new StringBuilder();
		// For "12, 34" this gives the arguments {"12","34"} and the placeholders "?,?". Each id is
		// bound separately, so the statement always has as many parameters as list entries.
		for(int i = 0; i < uidArgs.length; i++){
			uidArgs[i] = uidArgs[i].trim();
			placeholders.append(i == 0 ? "?" : ",?");
		}
		String querySql = "DELETE FROM uu_userInfo WHERE uid  in ("+placeholders+")";
		Log.d(TAG, querySql);

		// Always returns true after the statement runs, because execSQL reports no row count.
		UDatabase.getDb(true).execSQL(querySql, uidArgs);
		
		return true;
	}
	
	@Override
	public long[] findUpdateTime(long uid) {
		
		Query query = new Query();
		// Selects updatetime and then friend_updatetime, in that order. Sorting by updatetime DESC
		// picks the newest of any rows that share the uid.
		query.from("uu_userInfo", new String[]{"updatetime","friend_updatetime"})
			 .where("uid = ?", uid)
			 .orderBy("updatetime DESC")
			 .limit(1);
		
		return sqliteTemplate.queryForLongArray(query);
	}
	
	@Override
	public long findUserInfoUpdate(long uid) {
		
		Query query = new Query();
		query.from("uu_userInfo", new String[]{"updatetime"})
			 .where("uid = ?", uid)
			 .orderBy("updatetime DESC")
			 .limit(1);
		
		return sqliteTemplate.queryForLong(query);
	}
	
	@Override
	public int findReceivegroupmsg(long uid) {
		
		Query query = new Query();
		// Like findUserInfoUpdate, this reads from the row with the greatest updatetime for the
		// uid.
		query.from("uu_userInfo", new String[]{"receivegroupmsg"})
			 .where("uid = ?", uid)
			 .orderBy("updatetime DESC")
			 .limit(1);
		
		return sqliteTemplate.queryForInt(query);
	}
	
	
	@Override
	public long findFriendUpdate(long uid) {
		
		Query query = new Query();
		// Same row choice as findUpdateTime, but only friend_updatetime is returned.
		query.from("uu_userInfo", new String[]{"friend_updatetime"})
			 .where("uid = ?", uid)
			 .orderBy("updatetime DESC")
			 .limit(1);
		return sqliteTemplate.queryForLong(query);
	}


	/**
	 * Maps each BindUser field to the column of the same name. Insert and full update both use
	 * this map, so a new column must be added here and in UserInfoMapper.
	 */
	private ContentValues userInfoToValues(BindUser user) {
		
        ContentValues v = new ContentValues();

        v.put("username", user.getUsername());
		v.put("type", user.getType());
		v.put("workid", user.getWorkid());
    	v.put("studentid", user.getStudentid());
    	v.put("duty", user.getDuty());
		v.put("mobilephone", user.getMobilephone());
    	v.put("email", user.getEmail());
    	v.put("unitid", user.getUnitid());
    	v.put("unitname", user.getUnitname());
    	v.put("unitshortname", user.getUnitshortname());
    	v.put("unitcode", user.getUnitcode());
    	v.put("uid", user.getUid());
    	v.put("uap_uid", user.getUap_uid());
    	v.put("nickname", user.getNickname());
    	v.put("joindate", user.getJoindate());
    	v.put("telephone", user.getTelephone());
    	v.put("signature", user.getSignature());
    	v.put("updatetime", user.getUpdatetime());
    	v.put("friend_updatetime", user.getFriend_updatetime());
    	v.put("sysavatar", user.getSysavatar());
    	v.put("gender", user.getGender());
    	v.put("birthday", user.getBirthday());
    	v.put("blood", user.getBlood());
    	v.put("site", user.getSite());
    	v.put("description", user.getDescription());
    	v.put("fax", user.getFax());
    	v.put("addr", user.getAddr());
    	v.put("postcode", user.getPostcode());
    	v.put("isadmin", user.getIsadmin());
    	v.put("unittype", user.getUnittype());
    	v.put("isgetall", user.getIsgetall());
    	v.put("isgetextinfo", user.getIsgetextinfo());
    	v.put("receivegroupmsg", user.getReceivegroupmsg());
    	v.put("deporcassid", user.getDeporcassid());
    	
    	return v;
    }

	/**
	 * 用户信息行映射器
	 * 
	 */
	private static final class UserInfoMapper implements RowMapper<BindUser> {

		public BindUser mapRow(Cursor cursor, int rowNum) {

			BindUser user = null;
			// Returns null on an empty cursor, which is how the finders report a missing user.
			// Columns are read by name, so the query's projection must include every column read
			// below.
			if (cursor != null && cursor.getCount() > 0) {
				user = new BindUser();
				
				user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				user.setMobilephone(cursor.getString(cursor.getColumnIndex("mobilephone")));
				user.setType(cursor.getInt(cursor.getColumnIndex("type")));
				user.setWorkid(cursor.getString(cursor.getColumnIndex("workid")));
				user.setStudentid(cursor.getString(cursor.getColumnIndex("studentid")));

				user.setMobilephone(cursor.getString(cursor.getColumnIndex("mobilephone")));
				user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				user.setDuty(cursor.getString(cursor.getColumnIndex("duty")));
				user.setUnitid(cursor.getInt(cursor.getColumnIndex("unitid")));
			    user.setUnitname(cursor.getString(cursor.getColumnIndex("unitname")));
				user.setUnitshortname(cursor.getString(cursor.getColumnIndex("unitshortname")));
				user.setUnitcode(cursor.getString(cursor.getColumnIndex("unitcode")));
				user.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
				user.setUap_uid(cursor.getInt(cursor.getColumnIndex("uap_uid")));
				user.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				user.setJoindate(cursor.getString(cursor.getColumnIndex("joindate")));
				user.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
				user.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
				user.setUpdatetime(cursor.getLong(cursor.getColumnIndex("updatetime")));
				user.setFriend_updatetime(cursor.getLong(cursor.getColumnIndex("friend_updatetime")));
				user.setSysavatar(cursor.getInt(cursor.getColumnIndex("sysavatar")));
				user.setGender(cursor.getString(cursor.getColumnIndex("gender")));
				user.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
				user.setBlood(cursor.getString(cursor.getColumnIndex("blood")));
				user.setSite(cursor.getString(cursor.getColumnIndex("site")));
				
				user.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				user.setFax(cursor.getString(cursor.getColumnIndex("fax")));
				user.setAddr(cursor.getString(cursor.getColumnIndex("addr")));
				user.setPostcode(cursor.getString(cursor.getColumnIndex("postcode")));
				user.setIsadmin(cursor.getInt(cursor.getColumnIndex("isadmin")));
				user.setUnittype(cursor.getInt(cursor.getColumnIndex("unittype")));
				user.setIsgetall(cursor.getInt(cursor.getColumnIndex("isgetall")));
				user.setIsgetextinfo(cursor.getInt(cursor.getColumnIndex("isgetextinfo")));
				user.setReceivegroupmsg(cursor.getInt(cursor.getColumnIndex("receivegroupmsg")));
				user.setDeporcassid(cursor.getInt(cursor.getColumnIndex("deporcassid")));
			} else {
				Log.v(TAG, "user is null");
			}
			return user;
		}
	}

	

}
