/*
 * Persists a user's friend groups, each a uid, fgid and name, in the uu_friendgroup table.
 * insertFriendGroup checks isExists on uid and fgid and then inserts a row or updates the row with
 * that same pair. The list insert repeats this for each bean. searchFriendGroups lists a user's
 * groups by ascending fgid, and FriendGroupMapper turns each row into an OapFriendGroup.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.dao.OapFriendGroupDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;

public class OapFriendGroupDaoImpl implements OapFriendGroupDao {
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	@Override
	public boolean deleteFriendGroup(long uid, int fgid) {

		Query query = new Query();
		query.from("uu_friendgroup", new String[] { "_id" });
		query.where("uid = ?", uid);
		query.where("fgid = ?", fgid);
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteFriendGroups(long uid) {

		Query query = new Query();
		// Deletes every friend group of the user in one statement.
		query.from("uu_friendgroup", new String[] { "_id" }).where("uid = ?", uid);
		return sqliteTemplate.delete(query);
	}

	@Override
	public long insertFriendGroup(OapFriendGroup oapFriendGroup) {
		// -1 stays the result when an existing group was updated instead of inserted.
		long result = -1;
		if (!isExists(oapFriendGroup.getUid(), oapFriendGroup.getFgid())) {
			Query query = new Query();
			query.into("uu_friendgroup").values(friendgroupToValues(oapFriendGroup));
			result = sqliteTemplate.insert(query);
		} else {
			updateFriendGroup(oapFriendGroup);
		}
		return result;
	}

	@Override
	public boolean isExists(long uid, int fgid) {
		// Reads through UDatabase.getDb(false) directly rather than the template, and any matching
		// row gives true.
		Query query = new Query(UDatabase.getDb(false));
		query.from("uu_friendgroup", new String[] { "_id" });
		query.where("fgid = ?", fgid);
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
	public List<OapFriendGroup> searchFriendGroups(long uid) {
		Query query = new Query();
		query.from("uu_friendgroup", null);
		query.where("uid = ?", uid);
		query.orderBy("fgid ASC");
		List<OapFriendGroup> list = sqliteTemplate.queryForList(query, new FriendGroupMapper());
		return list;
	}

	@Override
	public void updateFriendGroup(OapFriendGroup oapFriendGroup) {
		updateFriendGroup(oapFriendGroup, friendgroupToValues(oapFriendGroup));

	}

	private boolean updateFriendGroup(OapFriendGroup oapFriendGroup, ContentValues newValues) {
		Query query = new Query();
		query.setTable("uu_friendgroup");
		query.where("uid = ?", oapFriendGroup.getUid());
		query.where("fgid = ?", oapFriendGroup.getFgid());
		query.values(newValues);
		// True when at least one row with this uid and fgid changed; the public overload ignores
		// it.
		boolean flag = sqliteTemplate.update(query) > 0;
		return flag;
	}

	private ContentValues friendgroupToValues(OapFriendGroup friendGroup) {
		ContentValues v = new ContentValues();
		v.put("uid", friendGroup.getUid());
		v.put("fgid", friendGroup.getFgid());
		v.put("name", friendGroup.getName());
		return v;
	}

	@Override
	public long insertFriendGroups(List<OapFriendGroup> friendGroupList) {
		// A null or empty list returns 0 without touching the table.
		if (friendGroupList == null || friendGroupList.size() == 0) {
			return 0;
		}

		// Walks the list from last to first, so among beans sharing a uid and fgid the first one
		// in the list is written last and its name is the one kept.
		for (int i = friendGroupList.size() - 1; i >= 0; i--) {
			OapFriendGroup friendGroup = friendGroupList.get(i);
			insertFriendGroup(friendGroup);
		}
		// Returns the list size whatever the individual upserts returned.
		return friendGroupList.size();
	}

	public static final class FriendGroupMapper implements RowMapper<OapFriendGroup> {

		@Override
		public OapFriendGroup mapRow(Cursor cursor, int rowNum) {
			OapFriendGroup friendGroup = new OapFriendGroup();
			// An empty cursor leaves the bean with default uid, fgid and a null name.
			if (cursor != null && cursor.getCount() > 0) {
				friendGroup.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
				friendGroup.setFgid(cursor.getInt(cursor.getColumnIndex("fgid")));
				friendGroup.setName(cursor.getString(cursor.getColumnIndex("name")));
			}
			return friendGroup;
		}

	}

}
