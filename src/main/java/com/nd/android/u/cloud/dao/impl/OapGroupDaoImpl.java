/*
 * Stores and reads a user's groups in the uu_group table, building each statement as a Query and
 * running it through the shared SqliteTemplate. Writes pass through gruopToValues and reads come
 * back through GroupMapper, so both must use the same column names. insertGroup checks isExists
 * and otherwise calls updateGroup, which makes it an upsert keyed on uid and gid. Searches filter
 * either by type or by an escaped LIKE match on groupname.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.dao.OapGroupDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;

public class OapGroupDaoImpl implements OapGroupDao {
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	@Override
	public boolean deleteGroup(long uid, long gid, int groupType) {
		Query query = new Query();
		query.from("uu_group", new String[] {"_id"});
		// Narrows the delete to one group of one type for this user; deleteGroups drops the gid
		// condition to clear all groups of that type.
		query.where("uid = ?", uid)
		.where("gid = ?", gid)
		.where("type = ?", groupType);
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteGroups(long uid, int groupType) {
		Query query = new Query();
		query.from("uu_group", new String[] {"_id"}).where("uid = ?", uid)
		.where("type = ?", groupType);
		return sqliteTemplate.delete(query);
	}

	@Override
	public long insertGroup(OapGroup groups) {
		// The check ignores groupType, so an existing row with the same uid and gid is
		// overwritten, type included, and -1 is returned because no row was inserted.
		if(!isExists(groups.getUid(),groups.getGid())){

			Query query = new Query();
			query.into("uu_group").values(gruopToValues(groups));
			return sqliteTemplate.insert(query);
		}else{
			updateGroup(groups);
			return -1;
		}
	}

	@Override
	public boolean isExists(long uid,long groupid) {

		Query query = new Query(UDatabase.getDb(false));
		query.from("uu_group", new String[] {"_id"});
		query.where("gid = ?", groupid)
		.where("uid = ?", uid);
		Cursor c = query.select();
		boolean result = false;
		if (c != null && c.getCount() > 0) {
			result = true;
		}
		c.close();
		return result;
	}

	@Override
	public List<OapGroup> searchGroups(long uid,int type) {
		Query query = new Query();
		query.from("uu_group", null)
		.where("uid = ?", uid)
		.where("type = ?", type)
		.orderBy("_id DESC");
		return sqliteTemplate.queryForList(query, new GroupMapper());
	}

	@Override
	public List<OapGroup> searchGroups(long uid,String gName) {
		// trim throws NullPointerException on a null name; a name that is blank after trimming
		// leaves strbuf empty, so all of the user's groups are returned.
		gName = gName.trim();
		String strbuf = "";
		if (!"".equals(gName)) {
			// Escape LIKE wildcards with '/' as the escape character
			String fs = gName;
			// Slashes are doubled first so the escape slashes added next are not doubled again;
			// for example a_b%/ becomes a/_b/%//.
			if (fs.contains("/")) {
				fs = fs.replaceAll("/", "//");
			}
			if (fs.contains("%")) {
				fs = fs.replaceAll("%", "/%");
			}
			if (fs.contains("_")) {
				fs = fs.replaceAll("_", "/_");
			}
			// Quote single quotes so the literal cannot be broken out of
			if (fs.contains("'")) {
				fs = fs.replaceAll("'", "''");
			}
			// The name is spliced into the SQL text, not bound as a parameter; for O'x this yields
			// groupname like '%O''x%' escape '/'.
			strbuf = " groupname like '%" + fs + "%' escape '/'";
		}
		Query query = new Query();
		
		if (strbuf.length() > 0) {
			query.from("uu_group", null).where("uid = ?", uid)
			.where(strbuf);
		} else {
			query.from("uu_group", null).where("uid = ?", uid);
		}
		
		List<OapGroup> groupList = sqliteTemplate.queryForList(query, new GroupMapper());
		return groupList;
	}

	@Override
	public void updateGroup(OapGroup oapGroup) {
		// The private overload's boolean is dropped, so callers cannot tell whether any row
		// matched uid and gid.
		updateGroup(oapGroup, gruopToValues(oapGroup));
	}

	private boolean updateGroup(OapGroup oapGroup, ContentValues newValues) {
		Query query = new Query();
		query.setTable("uu_group");
		query.where("uid = ?", oapGroup.getUid())
		.where("gid = ?", oapGroup.getGid())
		.values(newValues);
		return sqliteTemplate.update(query) > 0;
	}

	private ContentValues gruopToValues(OapGroup groups) {
		ContentValues v = new ContentValues();
		v.put("uid", groups.getUid());
		v.put("gid", groups.getGid());
		v.put("avatar",groups.getAvatar());
		v.put("groupname",groups.getGroupName());
		v.put("imageUrl", groups.getImageUrl());
		v.put("introduction",groups.getIntroduction());
		v.put("notice",groups.getNotice());
		v.put("creatorid",groups.getCreatorid());
		// The joinperm value is stored under the column name joinerm, which GroupMapper reads back
		// under the same name.
		v.put("joinerm", groups.getJoinperm());
		v.put("type", groups.getGroupType());
		return v;
	}
	
	
	/**
	 * A null or empty cursor yields an OapGroup with no fields set; otherwise the current row is
	 * read by column name, so any query used with this mapper must include every column read here.
	 */
	private static final class GroupMapper implements RowMapper<OapGroup> {

		@Override
		public OapGroup mapRow(Cursor cursor, int rowNum) {
			OapGroup group = new OapGroup();
			if (cursor != null && cursor.getCount() > 0) {
				group.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
				group.setGid(cursor.getInt(cursor.getColumnIndex("gid")));
				group.setGroupname(cursor.getString(cursor.getColumnIndex("groupname")));
				group.setAvatar(cursor.getInt(cursor.getColumnIndex("avatar")));
				group.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
				group.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
				group.setNotice(cursor.getString(cursor.getColumnIndex("notice")));
				group.setCreatorid(cursor.getInt(cursor.getColumnIndex("creatorid")));
				group.setJoinperm(cursor.getInt(cursor.getColumnIndex("joinerm")));
				group.setGroupType(cursor.getInt(cursor.getColumnIndex("type")));
			}
			return group;
		}

	}

	@Override
	public OapGroup findTempGroup(long gid) {
		Query query = new Query();
		// Matches on gid alone across all users, so when several users share a group, the row that
		// comes back depends on queryForObject.
		query.from("uu_group", null).where("gid = ?",gid);
		
		OapGroup oapGroup = sqliteTemplate.queryForObject(query, new GroupMapper());
		
		return oapGroup;
	}
}
