/*
 * Reads and writes contact rows in the local SQLite table uu_user, where each row is keyed by an
 * owner uid and a contact fid. Single-row inserts first check isExists and fall back to an update
 * on the same uid/fid pair. Rows are turned into ContentValues through userAllToValues or
 * friendToValues, and read back through UserMapper. The keyword searches join uu_user with the
 * friend, unit and class relation tables. Each paged search has a matching count method that uses
 * the same joins and filters, so page totals agree with page contents.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.dao.OapUserDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.cloud.helper.utils.CommUtil;

import java.util.ArrayList;
import java.util.List;

public class OapUserDaoImpl implements OapUserDao {
	
	/**
	 * One helper per DAO instance, used by every method that goes through Query rather than
	 * calling rawQuery directly.
	 */
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();
	private static final String TAG = "OapUserDaoImpl";

	/**
	 * Upserts on the uid/fid pair. An existing row is overwritten with every column from
	 * userAllToValues and -1 is returned; otherwise the result of the template insert is passed
	 * back. Callers can treat -1 as meaning the row was updated rather than inserted.
	 */
	@Override
	public long insertUser(OapUser user) {
		if (isExists(user.getUid(), user.getFid())) {
			updateUser(user);
			return -1;
		}else {
			Query query = new Query();
			query.into("uu_user").values(userAllToValues(user));
			return sqliteTemplate.insert(query);
		}
	}
	
	/**
	 * Maps the cursor's current row to an OapUser. The column names here must match those written
	 * by userAllToValues, including "mobilehone" and "addr" (the latter stored as the address).
	 */
	public static final class UserMapper implements RowMapper<OapUser>{

		@Override
		public OapUser mapRow(Cursor cursor, int rowNum) {
			OapUser user = new OapUser();
			
			// A null or empty cursor gives a blank OapUser instead of throwing on a missing row.
			if (cursor == null || cursor.getCount() <= 0) {
				return user;
			}
			
			user.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
			user.setFid(cursor.getInt(cursor.getColumnIndex("fid")));
			user.setDepts(cursor.getString(cursor.getColumnIndex("depts")));
			user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
			user.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
			user.setJoindate(cursor.getString(cursor.getColumnIndex("joindate")));
			user.setMobilehone(cursor.getString(cursor.getColumnIndex("mobilehone")));
			user.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
			user.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
			user.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
			user.setUap_uid(cursor.getInt(cursor.getColumnIndex("uap_uid")));
			user.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
			user.setUnitid(cursor.getInt(cursor.getColumnIndex("unitid")));
			user.setNote(cursor.getString(cursor.getColumnIndex("note")));
			user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			user.setWorkid(cursor.getString(cursor.getColumnIndex("workid")));
			user.setType(cursor.getInt((cursor.getColumnIndex("type"))));
			user.setDuty(cursor.getString(cursor.getColumnIndex("duty")));
			user.setIsactive(cursor.getInt(cursor.getColumnIndex("isactive")));
			user.setSysavatar(cursor.getInt(cursor.getColumnIndex("sysavatar")));	
			user.setUnitName(cursor.getString(cursor.getColumnIndex("unitname")));	
			user.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));	
			user.setSite(cursor.getString(cursor.getColumnIndex("site")));	
			user.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			user.setFax(cursor.getString(cursor.getColumnIndex("fax")));
			user.setAddress(cursor.getString(cursor.getColumnIndex("addr")));
			user.setPostcode(cursor.getString(cursor.getColumnIndex("postcode")));
			user.setSpell1(cursor.getString(cursor.getColumnIndex("spell1")));
			user.setSpell2(cursor.getString(cursor.getColumnIndex("spell2")));	
			user.setStudentid(cursor.getString(cursor.getColumnIndex("studentid")));	
			return user;
		}
		
	}

	@Override
	public boolean isExists(long uid, long fid) {
		// Only _id is selected, since the row count is all the check needs. The order of the two
		// where clauses does not change the match.
		Query query = new Query(UDatabase.getDb(false));
		query.from("uu_user", new String[]{"_id"});
		query.where("fid = ?", fid).where("uid = ?", uid);
		Cursor cursor = query.select();
		boolean result = false;
		// A single matching row is enough for true. Duplicates on uid/fid also give true.
		if (cursor != null && cursor.getCount() > 0) {
			result = true;
		}
		cursor.close();
		return result;
	}

	@Override
	public List<OapUser> searchUsers(long uid) {
		Query query = new Query();
		query.from("uu_user", null).where("uid = ?", uid);
		List<OapUser> list = sqliteTemplate.queryForList(query, new UserMapper());
		return list;
	}
	@Override
	public List<OapUser> searchUsers(SQLiteDatabase db,long unitid) {
		Query query = new Query();
		query.from("uu_user", null).where("unitid = ?", unitid);
		List<OapUser> list = sqliteTemplate.queryForList(db,query, new UserMapper());
		return list;
	}
	@Override
	public List<OapUser> searchUsers(long uid, int unitid) {
		Query query = new Query();
		query.from("uu_user", null).where("uid = ?", uid).where("unitid = ?", unitid);
		List<OapUser> list = sqliteTemplate.queryForList(query, new UserMapper());
		return list;
	}
	@Override
	public void updateUser(OapUser user) {
		updateUser(user, userAllToValues(user));
	}
	
	/**
	 * Full column set, used by insertUser, updateUser and the bulk replace. Because uid and fid
	 * are included, an update rewrites the key columns with the same values it matched on.
	 */
	private ContentValues userAllToValues(OapUser user) {
		ContentValues v = new ContentValues();
		v.put("uid", user.getUid());
		v.put("depts", user.getDepts());
		v.put("email", user.getEmail());
		v.put("fid", user.getFid());
		v.put("gender", user.getGender());
		v.put("joindate", user.getJoindate());
		v.put("mobilehone", user.getMobilehone());
		v.put("nickname", user.getNickname());
		v.put("signature", user.getSignature());
		v.put("telephone", user.getTelephone());
		v.put("uap_uid", user.getUap_uid());
		v.put("unitid", user.getUnitid());
		v.put("updatetime", user.getUpdatetime());
		v.put("username", user.getUserName());
		v.put("note", user.getNote());
		v.put("workid", user.getWorkid());
		v.put("type", user.getType());
		v.put("duty", user.getDuty());
		v.put("isactive", user.getIsactive());
		v.put("sysavatar", user.getSysavatar());
		v.put("unitname", user.getUnitName());
		v.put("birthday", user.getBirthday());
		v.put("site", user.getSite());
		v.put("description", user.getDescription());
		v.put("fax", user.getFax());
		v.put("addr", user.getAddress());
		v.put("postcode", user.getPostcode());
		v.put("spell1", user.getSpell1());
		v.put("spell2", user.getSpell2());
		v.put("studentid", user.getStudentid());
		
		return v;
	}
	
	/**
	 * Matches on uid and fid together and returns true only when the update changed at least one
	 * row.
	 */
	private boolean updateUser(OapUser user, ContentValues newValues) {
		Query query = new Query();
		query.setTable("uu_user");
		query.where("uid = ?", user.getUid()).where("fid = ?", user.getFid()).values(newValues);
		return sqliteTemplate.update(query) > 0 ? true : false;
	}

	@Override
	public void updateFriend(OapUser user) {
		updateUser(user, friendToValues(user));
	}
	
	/**
	 * Subset of columns used for friend data. When it is used to insert, columns not listed here
	 * are left to the table's defaults.
	 */
	private ContentValues friendToValues(OapUser user) {
		ContentValues v = new ContentValues();
		v.put("uid", user.getUid());
		v.put("fid", user.getFid());
		v.put("nickname", user.getNickname());
		v.put("signature", user.getSignature());
		v.put("uap_uid", user.getUap_uid());
		v.put("updatetime", user.getUpdatetime());
		v.put("username", user.getUserName());
		v.put("note", user.getNote());
		v.put("spell1", user.getSpell1());
		v.put("spell2", user.getSpell2());
		v.put("sysavatar", user.getSysavatar());
		v.put("sysavatar", user.getSysavatar());
		v.put("isactive", user.getIsactive());	
		return v;
	}

	@Override
	public int insertUser(List<OapUser> userList) {
		int count = 0;
		if (userList != null && userList.size() != 0) {
			try {
				SQLiteDatabase db = UDatabase.getDb(true);
				db.beginTransaction();
				for (OapUser ou : userList) {
					// Uses replace rather than isExists plus update. In SQLite, replace deletes
					// any row that conflicts on a unique constraint and then inserts the new one.
					db.replace("uu_user", null, userAllToValues(ou));
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				
			}
			// The count is the list size. It is set after the try block, whether or not every
			// replace ran.
			count = userList.size();
		}
		return count;
	}

	@Override
	public long insertFriend(OapUser user) {
		if (isExists(user.getUid(), user.getFid())) {
			updateFriend(user);
			return -1;
		}else {
			Query query = new Query();
			query.into("uu_user").values(friendToValues(user));
			return sqliteTemplate.insert(query);
		}
	}

	@Override
	public OapUser findOapUser(long uid, long fid) {
		Query query = new Query();
		query.from("uu_user", null).where("uid = ?", uid).where("fid = ?", fid);
		OapUser oapUser = sqliteTemplate.queryForObject(query, new UserMapper());
		return oapUser;
	}
	
	/**
	 * Counts rows whose depts column equals exactly "[" + deptid + "]". For deptid 12 that is the
	 * string "[12]", so a row whose depts value lists other departments alongside 12 does not
	 * match.
	 */
	public int getCountUserByDepart(long uid, int unitid, int deptid) {
	    Query query = new Query();
	    String querySql = String.format("select count(*) as count from %s where %s='%s' and %s='%s'  and %s='%s'", "uu_user",
	            "uid", uid, "unitid", unitid, "depts", "[" + deptid + "]");
	    query.from("uu_unit", null);
	    Cursor cursor = sqliteTemplate.queryForCursor(query, querySql);
	    // The count comes from column 0 of the first row. Without a row the method returns 0.
	    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
	        int count = cursor.getInt(0);
	        cursor.close();
	        return count;
	    }
	    return 0;
	}

	/**
	 * 用于分组,联系人模糊查询
	 * 
	 */
	@Override
	public ArrayList<Long> searchMemberByKey(long uid,String key, int type) {
		key = key.trim();	
		// Doubles single quotes so the key can sit inside the quoted SQL literal built below.
		key = key.replace("'", "''");
		Query query = new Query();
		
		 ArrayList<Long> list = new ArrayList<Long>();
		StringBuffer strbuf =new StringBuffer();
		
		switch(type){	
		case 1:
			strbuf.append("select a.fid  from uu_user a ,uu_classrelation b where a.uid=b.uid and a.fid=b.fid" +
					"  and a.uid='"+uid+"' and b.classid>0 " );
			break;
		case 2: //同事	
			strbuf.append("select a.fid  from uu_user a ,uu_unitrelation b where a.uid=b.uid and a.fid=b.fid " +
					"  and a.uid='"+uid+"' and b.deptid>0 ");
			break;	
		case 3:	//全部	
			strbuf.append("select  a.fid  from uu_user a left join  uu_unitrelation b on (a.uid=b.uid and a.fid=b.fid) " );
			strbuf.append(" left join uu_classrelation c on (a.uid = c.uid and a.fid=c.fid)  where  a.uid='"+uid+"' " );
			strbuf.append(" and (c.classid>0 or b.deptid>0) ");
			break;
	}
		//关键字
		if (!"".equals(key)) {
			// Slash is the LIKE escape character, so existing slashes are doubled before % and _
			// are escaped. Example: "5%_a/b" becomes "5/%/_a//b". If this step ran last, the
			// slashes just added before % and _ would be doubled too.
			if (key.contains("/")) {//含有特殊字符转义
				key = key.replaceAll("/", "//");
			}
			if (key.contains("%")) {//含有特殊字符转义
				key = key.replaceAll("%", "/%");
			}
			if (key.contains("_")) {//含有特殊字符转义
				key = key.replaceAll("_", "/_");
			}
			// The key is matched anywhere in username, note, spell1 or spell2. Any one of the four
			// is enough.
			strbuf.append(" and ( a.username like'%" + key + "%' escape '/'");
			strbuf.append(" or  a.note like'%" + key + "%' escape '/'");
			strbuf.append(" or  a.spell1 like'%" + key + "%' escape '/'");
			strbuf.append(" or  a.spell2 like'%" + key + "%' escape '/' )");
		}	
		// Grouping by fid collapses the duplicate rows that the joins produce when a contact has
		// several class or department relations, so each fid appears once.
		strbuf.append(" group by a.fid ");
		// Rows with an empty spell1 sort by the value 'zzzzzz', which places them after spellings
		// that compare lower than it.
		strbuf.append("  order by  (CASE WHEN length(a.spell1)>0  THEN a.spell1 ELSE 'zzzzzz' END) ");
		Cursor cursor = sqliteTemplate.queryForCursor(query, strbuf.toString());
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Collects only the fid of each row, in the query's sort order.
				list.add(cursor.getLong(cursor.getColumnIndex("fid")));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 查询全部-模糊查询
	 * 
	 */
	@Override
	public List<SearchContract> searchContracByKey(long uid,int pageNo,int pageSize,String key) {
		key = key.trim();
		key = key.replace("'", "''");
		List<SearchContract> list = new ArrayList<SearchContract>();
		// SQLite's "limit offset,count" form is used. For example, pageNo 2 and pageSize 20 give
		// "40,20", which skips 40 rows and returns 20. Pages start at pageNo 0.
		String limitpar = pageNo * pageSize + "," + pageSize;
		StringBuffer strbuf = new StringBuffer();
		// group_concat merges the relation ids for one fid into a string. For example, a contact
		// in departments 3 and 7 gets deptid "3,7", and a contact with no relation gets null.
		strbuf.append("select uu_user.fid as fid,uu_user.uap_uid as uapuid,uu_user.sysavatar as sysavatar,uu_user.note as note,uu_user.username as username,uu_user.signature as signature," +
				"uu_friendrelation.fgid as fgid,group_concat(uu_unitrelation.deptid) as deptid,group_concat(uu_classrelation.classid) " +
				"as classid from uu_user");
		strbuf.append(" left join uu_friendrelation on (uu_user.uid = uu_friendrelation.uid and uu_user.fid = uu_friendrelation.fid)");
		strbuf.append(" left join uu_unitrelation on (uu_user.uid = uu_unitrelation.uid and uu_user.fid=uu_unitrelation.fid)");
		strbuf.append(" left join uu_classrelation on (uu_user.uid = uu_classrelation.uid and uu_user.fid=uu_classrelation.fid)");
		strbuf.append(" where uu_user.uid='"+uid+"'");
		// Keeps a contact when it has a friend-group id of zero or more, or a non-empty department
		// or class id.
		strbuf.append(" and (fgid>=0 or  length(deptid)>0 or length(classid)>0) ");
		//关键字
		if (!"".equals(key)) {
			if (key.contains("/")) {//含有特殊字符转义
				key = key.replaceAll("/", "//");
			}
			if (key.contains("%")) {//含有特殊字符转义
				key = key.replaceAll("%", "/%");
			}
			if (key.contains("_")) {//含有特殊字符转义
				key = key.replaceAll("_", "/_");
			}
			strbuf.append(" and ( uu_user.username like'%" + key + "%' escape '/'");
			strbuf.append(" or  uu_user.note like'%" + key + "%' escape '/'");
			strbuf.append(" or  uu_user.spell1 like'%" + key + "%' escape '/'");
			strbuf.append(" or  uu_user.spell2 like'%" + key + "%' escape '/' )");
		}	
		strbuf.append(" group by uu_user.fid ");
		strbuf.append("  order by  (CASE WHEN length(uu_user.spell1)>0  THEN uu_user.spell1 ELSE 'zzzzzz' END) ");
		// A pageSize of -1 turns off paging and returns every match.
		if (-1 != pageSize) {
			strbuf.append(" limit "+limitpar);
		}
		SQLiteDatabase database = UDatabase.getDb(false);
		Cursor cur = database.rawQuery(strbuf.toString(), null);
		if(cur!=null&&cur.getCount()>0){
			cur.moveToFirst();
	    	while(!cur.isAfterLast()){
    			SearchContract oc = new SearchContract();
    			oc.setFid(cur.getLong(cur.getColumnIndex("fid")));
    			oc.setUapuid(cur.getLong(cur.getColumnIndex("uapuid")));
    			oc.setSysavatar(cur.getInt(cur.getColumnIndex("sysavatar")));
    			oc.setUsername(cur.getString(cur.getColumnIndex("username")));
    			oc.setSignature(cur.getString(cur.getColumnIndex("signature")));
				String fgid = cur.getString(cur.getColumnIndex("fgid"));
				if(fgid!=null){
					// A stored friend group of "0" is reported as group 1 before parsing. A null
					// fgid leaves the bean's group unset.
					if("0".equals(fgid)){
						fgid = "1";
					}
					oc.setFgid(CommUtil.parseInt(fgid));
				}
				oc.setDeptid(cur.getString(cur.getColumnIndex("deptid")));
				oc.setClassid(cur.getString(cur.getColumnIndex("classid")));
				oc.setNote(cur.getString(cur.getColumnIndex("note")));
				list.add(oc);
	    		cur.moveToNext();
	    	}
	    }
		cur.close();
		return list;
	}
	
	/**
	 * 查询全部-模糊查询
	 * 
	 */
	@Override
	public int getSearchContracByKeySize(long uid) {
		Query query = new Query();
		String querySql = "select count(*) from( select uu_user.fid,uu_friendrelation.fgid as fgid,"+
				"group_concat(uu_unitrelation.deptid) as deptid,"+
				"group_concat(uu_classrelation.classid) as classid from uu_user"+
				" left join uu_friendrelation on (uu_user.uid = uu_friendrelation.uid and uu_user.fid = uu_friendrelation.fid)"+
				" left join  uu_unitrelation on (uu_user.uid = uu_unitrelation.uid and uu_user.fid=uu_unitrelation.fid)"+
				" left join uu_classrelation on  (uu_user.uid = uu_classrelation.uid and uu_user.fid=uu_classrelation.fid)"+
				" where uu_user.uid='"+uid+"' "+
				" and (fgid>=0 or  length(deptid)>0 or length(classid)>0) ";
				querySql += " group by uu_user.fid )";
		SQLiteDatabase database = UDatabase.getDb(false);
		Cursor cur = database.rawQuery(querySql, null);
		int count=0;
		// If the query returns no row, the count stays 0.
		if (cur != null && cur.getCount() > 0
				&& cur.moveToFirst()) {
			count = cur.getInt(0);
			cur.close();
		}
		return count;
	}
	
	@Override
	public int getSearchContracByKeySize(long uid,String key) {
		key = key.trim();
		key = key.replace("'", "''");
		Query query = new Query();
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("select count(*) from( select uu_user.fid,uu_friendrelation.fgid as fgid,"+
				"group_concat(uu_unitrelation.deptid) as deptid,"+
				"group_concat(uu_classrelation.classid) as classid from uu_user"+
				" left join uu_friendrelation on (uu_user.uid = uu_friendrelation.uid and uu_user.fid = uu_friendrelation.fid) left join ");
		strbuf.append(" uu_unitrelation on (uu_user.uid = uu_unitrelation.uid and uu_user.fid=uu_unitrelation.fid) left join uu_classrelation on ");
		strbuf.append(" (uu_user.uid = uu_classrelation.uid and uu_user.fid=uu_classrelation.fid) where uu_user.uid='"+uid+"' ");
		strbuf.append(" and (fgid>=0 or  length(deptid)>0 or length(classid)>0)  ");
		
		//关键字
		if (!"".equals(key)) {
			if (key.contains("/")) {//含有特殊字符转义
				key = key.replaceAll("/", "//");
			}
			if (key.contains("%")) {//含有特殊字符转义
				key = key.replaceAll("%", "/%");
			}
			if (key.contains("_")) {//含有特殊字符转义
				key = key.replaceAll("_", "/_");
			}
			strbuf.append(" and ( uu_user.username like'%" + key + "%' escape '/'");
			strbuf.append(" or  uu_user.note like'%" + key + "%' escape '/'");
			strbuf.append(" or  uu_user.spell1 like'%" + key + "%' escape '/'");
			strbuf.append(" or  uu_user.spell2 like'%" + key + "%' escape '/' )");
			
			// Both branches close the subquery with the same group by. Only the keyword clause
			// differs between them.
			strbuf.append(" group by uu_user.fid )");
		}else{
			strbuf.append(" group by uu_user.fid )");		
		}
		SQLiteDatabase database = UDatabase.getDb(false);
		Cursor cur = database.rawQuery(strbuf.toString(), null);
		int count=0;
		if (cur != null && cur.getCount() > 0
				&& cur.moveToFirst()) {
			count = cur.getInt(0);
			cur.close();
		}
		return count;
	}
	
	
	/**
	 * 查询全部-模糊查询
	 * 
	 */
	@Override
	public List<SearchContract> searchContract(long uid,int pageNo,int pageSize,String key) {
		key = key.trim();
		key = key.replace("'", "''");
		List<SearchContract> list = new ArrayList<SearchContract>();
		String limitpar = pageNo * pageSize + "," + pageSize;
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("select  uu_user.fid as fid,uu_user.sysavatar as sysavatar,uu_user.note as note,"+
				"uu_user.username as username,uu_user.signature as signature," +
				"group_concat(uu_unitrelation.deptid) as deptid,group_concat(uu_classrelation.classid) " +
				"as classid from uu_user");
		strbuf.append(" left join uu_friendrelation on (uu_user.uid = uu_friendrelation.uid and uu_user.fid = uu_friendrelation.fid)");
		strbuf.append(" left join uu_unitrelation on (uu_user.uid = uu_unitrelation.uid and uu_user.fid=uu_unitrelation.fid and uu_unitrelation.deptid>0)");
		strbuf.append(" left join uu_classrelation on (uu_user.uid = uu_classrelation.uid and uu_user.fid=uu_classrelation.fid)");
		strbuf.append(" where uu_user.uid='"+uid+"'");
		strbuf.append(" and (fgid>=0 or  length(deptid)>0 or length(classid)>0) ");
		//关键字
		if (!"".equals(key)) {
			if (key.contains("/")) {//含有特殊字符转义
				key = key.replaceAll("/", "//");
			}
			if (key.contains("%")) {//含有特殊字符转义
				key = key.replaceAll("%", "/%");
			}
			if (key.contains("_")) {//含有特殊字符转义
				key = key.replaceAll("_", "/_");
			}
			strbuf.append(" and ( uu_user.username like'%" + key + "%' escape '/'");
			strbuf.append(" or  uu_user.note like'%" + key + "%' escape '/'");
			strbuf.append(" or  uu_user.spell1 like'%" + key + "%' escape '/'");
			strbuf.append(" or  uu_user.spell2 like'%" + key + "%' escape '/' )");
		}	
		strbuf.append(" group by uu_user.fid ");
		strbuf.append(" order by  (CASE WHEN length(uu_user.spell1)>0  THEN uu_user.spell1 ELSE 'zzzzzz' END) ");
		// Offset and count are worked out from pageNo and pageSize in the same way as in
		// searchContracByKey.
		strbuf.append(" limit "+limitpar);
		SQLiteDatabase database = UDatabase.getDb(false);
		Cursor cur = database.rawQuery(strbuf.toString(), null);
		if(cur!=null&&cur.getCount()>0){
			cur.moveToFirst();
	    	while(!cur.isAfterLast()){
    			SearchContract oc = new SearchContract();
    			oc.setFid(cur.getLong(cur.getColumnIndex("fid")));
    			oc.setSysavatar(cur.getInt(cur.getColumnIndex("sysavatar")));
    			oc.setSignature(cur.getString(cur.getColumnIndex("signature")));
    			
    			// The display name is the note when the note is non-empty, and the username
    			// otherwise. The note itself is not stored on the result.
    			if(!TextHelper.isEmpty(cur.getString(cur.getColumnIndex("note")))){
    				oc.setUsername(cur.getString(cur.getColumnIndex("note")));
    			}else{
    				oc.setUsername(cur.getString(cur.getColumnIndex("username")));                     
    			}
    			list.add(oc);
	    		cur.moveToNext();
	    	}
	    }
		cur.close();
		return list;
	}
	
	/**
	 * 查询全部-模糊查询
	 * 
	 */
	@Override
	public int getsearchContractSize(long uid) {
		String querySql = "select count(*) from( select uu_user.fid ,uu_friendrelation.fgid as fgid,"+
				"group_concat(uu_unitrelation.deptid) as deptid,"+
				"group_concat(uu_classrelation.classid) as classid from uu_user"+
				" left join uu_friendrelation on (uu_user.uid = uu_friendrelation.uid and uu_user.fid = uu_friendrelation.fid)"+
				" left join  uu_unitrelation on (uu_user.uid = uu_unitrelation.uid and uu_user.fid=uu_unitrelation.fid and uu_unitrelation.deptid>0)"+
				" left join uu_classrelation on  (uu_user.uid = uu_classrelation.uid and uu_user.fid=uu_classrelation.fid)"+
				" where uu_user.uid='"+uid+"' "+
				" and (fgid>=0 or  length(deptid)>0 or length(classid)>0) ";
				querySql += "  group by uu_user.fid )";
		SQLiteDatabase database = UDatabase.getDb(false);
		Cursor cur = database.rawQuery(querySql, null);
		int count=0;
		if (cur != null && cur.getCount() > 0
				&& cur.moveToFirst()) {
			count = cur.getInt(0);
			cur.close();
		}
		return count;
	}
	
	@Override
	public int getsearchContractSize(long uid,String key) {
			key = key.trim();	
			key = key.replace("'", "''");
			StringBuffer strbuf = new StringBuffer();
			strbuf.append("select count(*) from( select uu_user.fid,uu_friendrelation.fgid as fgid,"+
					"group_concat(uu_unitrelation.deptid) as deptid,"+
					"group_concat(uu_classrelation.classid) as classid from uu_user"+
					" left join uu_friendrelation on (uu_user.uid = uu_friendrelation.uid and uu_user.fid = uu_friendrelation.fid) left join ");
			strbuf.append(" uu_unitrelation on (uu_user.uid = uu_unitrelation.uid and uu_user.fid=uu_unitrelation.fid and uu_unitrelation.deptid>0) left join uu_classrelation on ");
			strbuf.append(" (uu_user.uid = uu_classrelation.uid and uu_user.fid=uu_classrelation.fid) where uu_user.uid='"+uid+"' ");
			strbuf.append(" and (fgid>=0 or  length(deptid)>0 or length(classid)>0)  ");
			//关键字
			if (!"".equals(key)) {
				if (key.contains("/")) {//含有特殊字符转义
					key = key.replaceAll("/", "//");
				}
				if (key.contains("%")) {//含有特殊字符转义
					key = key.replaceAll("%", "/%");
				}
				if (key.contains("_")) {//含有特殊字符转义
					key = key.replaceAll("_", "/_");
				}
				strbuf.append(" and ( uu_user.username like'%" + key + "%' escape '/'");
				strbuf.append(" or  uu_user.note like'%" + key + "%' escape '/'");
				strbuf.append(" or  uu_user.spell1 like'%" + key + "%' escape '/'");
				strbuf.append(" or  uu_user.spell2 like'%" + key + "%' escape '/' ) ");
				strbuf.append(" group by uu_user.fid )");
			}else{
				strbuf.append(" group by uu_user.fid )");		
			}
		SQLiteDatabase database = UDatabase.getDb(false);
		Cursor cur = database.rawQuery(strbuf.toString(), null);
		int count=0;
		if (cur != null && cur.getCount() > 0
				&& cur.moveToFirst()) {
			count = cur.getInt(0);
			cur.close();
		}
		return count;
	}

	/** {@inheritDoc} */
	@Override
	public List<OapUser> searchUserByKey(long uid, int pageNo, int pageSize, String key) {
		key = key.trim();
		key = key.replace("'", "''");
		// Offset and count follow the "limit offset,count" form, so pageNo 0 with pageSize 10
		// gives "0,10".
		String limitpar = pageNo * pageSize + "," + pageSize;
	    Query query = new Query();
	    query.from("uu_user", null).where("uid = ?", uid)
	    .where("(username like "+"'%"+key+"%'"+"  or spell1 like "+"'%"+key+"%'"+" or spell2 like"+
	    		" '%"+key+"%'"+" or workid like"+" '%"+key+"%'"+")")
	    .limit(limitpar);
	    List<OapUser> list = sqliteTemplate.queryForList(query, new UserMapper());
	    return list;
	}
	
	/** {@inheritDoc} */
	@Override
	public List<OapUser> searchUserByKey(long uid, int unitid, String key) {
		key = key.trim();
		key = key.replace("'", "''");
	    Query query = new Query();
	    query.from("uu_user", null).where("uid = ?", uid).where("unitid = ?", unitid)
	    												.where("(username like "+"'%"+key+"%'"+"  or spell1 like "+"'%"+key+"%'"+
	    														" or spell2 like"+" '%"+key+"%'"+" or workid like"+" '%"+key+"%'"+")");
	    List<OapUser> list = sqliteTemplate.queryForList(query, new UserMapper());
	    return list;
	}
	
	/**
	 * Counts uid's rows in the given unit. The count is read from column 0 of the first row, and
	 * the method returns 0 when there is no row.
	 */
	public int getCountUserByUnit(long uid, int unitid) {
	    Query query = new Query();
	    String querySql = String.format("select count(*) as count from %s where %s='%s' and %s='%s'", "uu_user",
	            "uid", uid, "unitid", unitid);
	    query.from("uu_unit", null);
	    Cursor cursor = sqliteTemplate.queryForCursor(query, querySql);
	    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
	        int count = cursor.getInt(0);
	        cursor.close();
	        return count;
	    }
	    return 0;
	}
	
	@Override
	public void deleteUnitRelation(long uid, int unitid) {
	    Query query = new Query();
	    String querySql = String.format("UPDATE uu_user SET unitid = '-1',depts= '-1' WHERE uid= %s and unitid= %s",
	    		uid+"",unitid+"");
	    query.from("uu_unit", null);
	    sqliteTemplate.queryForCursor(query, querySql);
	}
	
	@Override
	public ArrayList<Long> searchUserByDeptids(long uid,int unitid,String depts,int gender) {
		StringBuffer sqlStr=new StringBuffer();
		sqlStr.append("select uu_unitrelation.fid from uu_unitrelation left join uu_user on(uu_unitrelation.uid = uu_user.uid and uu_unitrelation.fid = uu_user.fid) ");
		// The depts argument is comma-separated. Each part is trimmed and bound to its own
		// placeholder, so "3, 5,8" becomes "in(?,?,?)" with the arguments "3", "5" and "8".
		String[] deptArgs = depts.split(",");
		sqlStr.append(" where uu_unitrelation.deptid in( ");
		for (int i = 0; i < deptArgs.length; i++) {
			if (i > 0) {
				sqlStr.append(",");
			}
			sqlStr.append("?");
			deptArgs[i] = deptArgs[i].trim();
		}
		sqlStr.append(") ");	
		sqlStr.append(" and uu_unitrelation.uid = '"+uid+"'");
		sqlStr.append(" and uu_unitrelation.unitid = '"+unitid+"'");
	    if(gender != -1){
	    	sqlStr.append(" and uu_user.gender = '"+gender+"'");
	    }
		// Only users whose sysavatar is 0 are returned. Because this condition is on uu_user,
		// relation rows with no matching user row are dropped even though the join is a left join.
		sqlStr.append(" and uu_user.sysavatar = '0'");
		sqlStr.append(" order by random() ");	
		SQLiteDatabase database = UDatabase.getDb(false);
		Cursor cur = database.rawQuery(sqlStr.toString(), deptArgs);
		ArrayList<Long> list = new ArrayList<Long>();
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				// Column 0 is uu_unitrelation.fid, the only selected column.
				list.add(cur.getLong(0));
				cur.moveToNext();
			}
		}
		cur.close();
		return list;
	}
	
	@Override
	public ArrayList<Long> searchUserByUnitid(long uid,int unitid,int gender) {
		StringBuffer sqlStr=new StringBuffer();
		sqlStr.append("select uu_unitrelation.fid from uu_unitrelation left join uu_user on(uu_unitrelation.uid = uu_user.uid and uu_unitrelation.fid = uu_user.fid) ");
		sqlStr.append(" where uu_unitrelation.unitid = '"+unitid+"' ");	
		sqlStr.append(" and uu_unitrelation.uid = '"+uid+"'");
	    if(gender != -1){
	    	sqlStr.append(" and uu_user.gender = '"+gender+"'");
	    }
		sqlStr.append(" and uu_user.sysavatar = '0'");
		sqlStr.append(" order by random() ");	
		SQLiteDatabase database = UDatabase.getDb(false);
		Cursor cur = database.rawQuery(sqlStr.toString(), null);
		ArrayList<Long> list = new ArrayList<Long>();
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				list.add(cur.getLong(0));
				cur.moveToNext();
			}
		}
		cur.close();
		return list;
	}
	
	@Override
	public boolean deleteUser(long uid) {
		Query query = new Query();
		query.from("uu_user").where("uid=" + uid);
		return sqliteTemplate.delete(query);
	}
	
	@Override
	public boolean deleteUser(long uid,int unitid) {
		Query query = new Query();
		query.from("uu_user").where("uid=" + uid).where("unitid=" + unitid);
		return sqliteTemplate.delete(query);
	}
	
	/**通过关键字过滤联系人
	 * 
	 */  
	@Override
	public List<SearchContract> searchFilterContracByKey(long uid,int pageNo,int pageSize,String key, ArrayList<Long> filter) {
		key = key.trim();
		key = key.replace("'", "''");
		List<SearchContract> list = new ArrayList<SearchContract>();
		String limitpar = pageNo * pageSize + "," + pageSize;
		StringBuffer strbuf =new StringBuffer();
		strbuf.append("select uu_user.fid as fid,uu_user.uap_uid as uapuid,uu_user.sysavatar as sysavatar,uu_user.note as note,uu_user.username as username," +
				"group_concat(uu_unitrelation.deptid) as deptid,group_concat(uu_classrelation.classid) " +
				"as classid from uu_user");
		strbuf.append(" left join uu_unitrelation on (uu_user.uid = uu_unitrelation.uid and uu_user.fid=uu_unitrelation.fid and uu_unitrelation.deptid>0)");
		strbuf.append(" left join uu_classrelation on (uu_user.uid = uu_classrelation.uid and uu_user.fid=uu_classrelation.fid)");
		strbuf.append(" where uu_user.uid='"+uid+"'");
		strbuf.append(" and (length(deptid)>0 or length(classid)>0) ");	
		
		if(filter!=null){
			int j= filter.size();
			if(j>0){
				// The exclusion list is written inline, so [4, 9] becomes "not in (4,9)". A null
				// or empty filter adds no clause.
				strbuf.append(" and uu_user.fid not in (");
				for(int i=0;i<j;i++){
					strbuf.append(filter.get(i));
					if(i==j-1){
						strbuf.append(")");
					}else{
						strbuf.append(",");
					}
				}	
			}			
		}
		//关键字
		if (!"".equals(key)) {
			if (key.contains("/")) {//含有特殊字符转义
				key = key.replaceAll("/", "//");
			}
			if (key.contains("%")) {//含有特殊字符转义
				key = key.replaceAll("%", "/%");
			}
			if (key.contains("_")) {//含有特殊字符转义
				key = key.replaceAll("_", "/_");
			}
			strbuf.append(" and ( uu_user.username like'%" + key + "%' escape '/'");
			strbuf.append(" or  uu_user.note like'%" + key + "%' escape '/'");
			strbuf.append(" or  uu_user.spell1 like'%" + key + "%' escape '/'");
			strbuf.append(" or  uu_user.spell2 like'%" + key + "%' escape '/' )");
		}	
		strbuf.append(" group by uu_user.fid ");
		strbuf.append("  order by  (CASE WHEN length(uu_user.spell1)>0  THEN uu_user.spell1 ELSE 'zzzzzz' END) ");
		strbuf.append(" limit "+limitpar);
		SQLiteDatabase database = UDatabase.getDb(false);
		Cursor cur = database.rawQuery(strbuf.toString(), null);
		if(cur!=null&&cur.getCount()>0){
			cur.moveToFirst();
	    	while(!cur.isAfterLast()){
    			SearchContract oc = new SearchContract();
    			// Unlike searchContract, username and note are stored separately, and the username
    			// is not replaced by the note.
    			oc.setFid(cur.getLong(cur.getColumnIndex("fid")));
    			oc.setUapuid(cur.getLong(cur.getColumnIndex("uapuid")));
    			oc.setSysavatar(cur.getInt(cur.getColumnIndex("sysavatar")));
    			oc.setUsername(cur.getString(cur.getColumnIndex("username")));
    			oc.setNote(cur.getString(cur.getColumnIndex("note")));
				list.add(oc);
	    		cur.moveToNext();
	    	}
	    }
		cur.close();
		return list;
	}
	
	
	/**通过关键字过滤联系人
	 * 
	 */  
	@Override
	public int getSearchFilterContracByKeySize(long uid,String key, ArrayList<Long> filter) {
		key = key.trim();
		key = key.replace("'", "''");
		new Query();
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("select count(*) from( select uu_user.fid,"+
				"group_concat(uu_unitrelation.deptid) as deptid,"+
				"group_concat(uu_classrelation.classid) as classid from uu_user"+
				" left join ");
		strbuf.append(" uu_unitrelation on (uu_user.uid = uu_unitrelation.uid and uu_user.fid=uu_unitrelation.fid and uu_unitrelation.deptid>0) left join uu_classrelation on ");
		strbuf.append(" (uu_user.uid = uu_classrelation.uid and uu_user.fid=uu_classrelation.fid) where uu_user.uid='"+uid+"' ");
		strbuf.append(" and (length(deptid)>0 or length(classid)>0)  ");
		
		// Builds the same inline exclusion list as the paged search so that the total matches the
		// pages.
		if(filter!=null){
			int j= filter.size();
			if(j>0){
				strbuf.append(" and uu_user.fid not in (");
				for(int i=0;i<j;i++){
					strbuf.append(filter.get(i));
					if(i==j-1){
						strbuf.append(")");
					}else{
						strbuf.append(",");
					}
				}	
			}			
		}
		
		//关键字
		if (!"".equals(key)) {
			if (key.contains("/")) {//含有特殊字符转义
				key = key.replaceAll("/", "//");
			}
			if (key.contains("%")) {//含有特殊字符转义
				key = key.replaceAll("%", "/%");
			}
			if (key.contains("_")) {//含有特殊字符转义
				key = key.replaceAll("_", "/_");
			}
			strbuf.append(" and ( uu_user.username like'%" + key + "%' escape '/'");
			strbuf.append(" or  uu_user.note like'%" + key + "%' escape '/'");
			strbuf.append(" or  uu_user.spell1 like'%" + key + "%' escape '/'");
			strbuf.append(" or  uu_user.spell2 like'%" + key + "%' escape '/' )");
			
			// Both branches close the subquery with the same group by. Only the keyword clause
			// differs between them.
			strbuf.append(" group by uu_user.fid )");
		}else{
			strbuf.append(" group by uu_user.fid )");		
		}
		SQLiteDatabase database = UDatabase.getDb(false);
		Cursor cur = database.rawQuery(strbuf.toString(), null);
		int count=0;
		if (cur != null && cur.getCount() > 0
				&& cur.moveToFirst()) {
			count = cur.getInt(0);
			cur.close();
		}
		return count;
	}

}
