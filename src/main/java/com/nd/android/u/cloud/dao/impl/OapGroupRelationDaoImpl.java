/*
 * Keeps the members of a user's groups in uu_grouprelation, one row per uid, gid and member fid.
 * Each method builds a Query and runs it through the shared SqliteTemplate. Writes use
 * gruopRelationToValues and reads use GroupRelationMapper. insertGroupRelation checks isExists on
 * all three keys and otherwise updates the matching row. searchGroupRelations returns either every
 * member of a group or only those with grade 2 or 3.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.dao.OapGroupRelationDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;

public class OapGroupRelationDaoImpl implements OapGroupRelationDao {
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	@Override
	public boolean deleteGroupRelation(long uid, long gid) {
		Query query = new Query();
		query.from("uu_grouprelation", new String[] {"_id"});
		// Removes every member row of this group for the user; the overload below narrows the
		// delete to one member by fid.
		query.where("uid = ?", uid).where("gid = ?", gid);
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteGroupRelations(long uid) {
		Query query = new Query();
		query.from("uu_grouprelation", new String[] {"_id"});
		query.where("uid = ?", uid);
		return sqliteTemplate.delete(query);
	}
	
	@Override
	public boolean deleteGroupRelation(long uid,long fid, long gid) {
		Query query = new Query();
		query.from("uu_grouprelation", new String[] {"_id"});
		query.where("uid = ?", uid).where("gid = ?", gid).where("fid = ?",fid);
		return sqliteTemplate.delete(query);
	}

	@Override
	public long insertGroupRelation(OapGroupRelation groupRelation) {
		// An existing row with the same uid, gid and fid is updated in place and -1 is returned,
		// so repeated inserts of one member never add rows.
		if(!isExists(groupRelation.getUid(),groupRelation.getGid(),groupRelation.getFid())){
			Query query = new Query();
			query.into("uu_grouprelation").values(gruopRelationToValues(groupRelation));
			return sqliteTemplate.insert(query);
		}else{
			updateGroupRelation(groupRelation);
			return -1;
		}
	}

	@Override
	public boolean isExists(long uid,long gid, long fid) {

		Query query = new Query(UDatabase.getDb(false));
		query.from("uu_grouprelation", new String[] {"_id"});
		query.where("gid = ?", gid).where("fid = ?", fid)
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
	public List<OapGroupRelation> searchGroupRelations(long uid, long gid, int type) {
		Query query = new Query();
		// type 0 lists all members with the highest _id first; type 1 keeps only grade 2 or 3 and
		// sorts by grade descending, so grade 3 rows come before grade 2.
		if(type == 0){
			query.from("uu_grouprelation", null).where("uid = ?", uid)
					.where("gid = ?", gid).orderBy("_id DESC");
		} else if (type == 1) {
			query.from("uu_grouprelation", null).where("uid = ?", uid)
					.where("gid = ?", gid).where("grade=2 or grade=3").orderBy("grade DESC");
		}

		
		return sqliteTemplate.queryForList(query, new GroupRelationMapper());	
	}


	@Override
	public boolean updateGroupRelation(OapGroupRelation groupRelation) {
		Query query = new Query();
		query.setTable("uu_grouprelation");
		// All seven columns, keys included, are rewritten from the bean, so the row matched by the
		// three keys ends up with the same values an insert would store.
		query.where("uid = ?", groupRelation.getUid()).where("gid = ?",groupRelation.getGid()).where("fid = ?", groupRelation.getFid()).values(gruopRelationToValues(groupRelation));
		return sqliteTemplate.update(query) > 0;
	}

	private ContentValues gruopRelationToValues(OapGroupRelation oapGroupRelation) {
		ContentValues v = new ContentValues();
		v.put("uid", oapGroupRelation.getUid());
		v.put("gid", oapGroupRelation.getGid());
		v.put("fid", oapGroupRelation.getFid());
		v.put("updatetime",oapGroupRelation.getUpdatetime());
		v.put("nickname",oapGroupRelation.getNickname());
		v.put("grade", oapGroupRelation.getGrade());
		v.put("sex", oapGroupRelation.getSex());
		return v;
	}
	
  private static final class GroupRelationMapper implements RowMapper<OapGroupRelation> {

		@Override
		public OapGroupRelation mapRow(Cursor cursor, int rowNum) {
			OapGroupRelation oapGroupRelation = new OapGroupRelation();
			if (cursor != null && cursor.getCount() > 0) {
				oapGroupRelation.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
				oapGroupRelation.setFid(cursor.getLong(cursor.getColumnIndex("fid")));
				oapGroupRelation.setGid(cursor.getLong(cursor.getColumnIndex("gid")));
				oapGroupRelation.setUpdatetime(cursor.getLong(cursor.getColumnIndex("updatetime")));
				oapGroupRelation.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				oapGroupRelation.setGrade(cursor.getInt(cursor.getColumnIndex("grade")));
				oapGroupRelation.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
			}
			return oapGroupRelation;
		}

	}
	
}
