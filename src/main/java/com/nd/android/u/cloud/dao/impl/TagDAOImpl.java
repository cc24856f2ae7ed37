/*
 * Keeps users' tag entries in uu_ability, one row per uid and tag id, with the tag id stored in
 * the tigid column. insertTag works as an upsert: isExists looks up the uid and tigid pair, then
 * either a new row is inserted or updateTag rewrites the matching one. Reads go through TagMapper,
 * either for all of a user's tags or capped by a limit.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.dao.TagDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;

/**
 * 能力标签实现类
 */
public class TagDAOImpl implements TagDao {
	private SqliteTemplate sqliteTemplate=new SqliteTemplate();

	
	@Override
	public long insertTagList(List<TagInfo> tagList){
		if(tagList!=null){
			// Each tag goes through insertTag separately, with no transaction. Any non-null list
			// returns 1 whatever happens to the individual rows, and a null list returns -1.
			for (TagInfo fr: tagList){
					insertTag(fr);
			}
			return 1;
		}
		return -1;
	}
	
 
	@Override
	public long insertTag(TagInfo tag) {
		// Returns the template's insert result for a new row, or -1 when an existing row was
		// updated instead.
		if(!isExists(tag)){
			Query query = new Query();
			query.into("uu_ability").values(tagToValues(tag));
			return sqliteTemplate.insert(query) ;
		} else {
			updateTag(tag);
			return -1;
		}
		 
	}
	
	public boolean isExists(TagInfo tagInfo) {
		boolean retbool = false;
		
		Query query = new Query(UDatabase.getDb(false));
        // Only _id is selected. The order clause has no effect on whether a row is found.
        query.from("uu_ability", new String[]{"_id"}).where("uid = ?", tagInfo.getUid()).
        where("tigid = ? ", tagInfo.getTagid()).orderBy("tigid ASC");
        
        Cursor cursor = query.select();
		if (cursor!=null && cursor.getCount()>0){
			retbool = true;
		}
		cursor.close();
		
		return retbool;
	}
	 
	/**
	 * 只更新该用户的同一标签
	 */
	public boolean updateTag(TagInfo tag){
		Query query = new Query();
		// Matches on uid and tigid and rewrites all three columns, so only tagname can actually
		// change.
		query.setTable("uu_ability").where("uid = ?", tag.getUid())
		.where("tigid = ?", tag.getTagid()).values(tagToValues(tag));
		return sqliteTemplate.update(query)>0;
	}
	
	public boolean updateTag(ContentValues newValues){
		Query query = new Query();
		// Unlike the overload above, no uid or tigid condition is added before the update.
		query.setTable("uu_ability").values(newValues);
		return sqliteTemplate.update(query)>0;
	}
  
	@Override
	public List<TagInfo> findTag(long uid) {
		Query query = new Query();
		query.from("uu_ability", null).where("uid = ?", uid);
		List<TagInfo> list = sqliteTemplate.queryForList(query, new TagMapper());
		return list;
	}
	
	/**
	 * 根据uid取指定数量的标签信息
	 */
	@Override
	public List<TagInfo> findTagByLimit(long uid ,int limit){
		Query query = new Query();
		// limit caps how many rows come back. No order is given, so which tags are returned is
		// left to SQLite.
		query.from("uu_ability", null).where("uid = ?", uid).limit(limit);
		List<TagInfo> list = sqliteTemplate.queryForList(query, new TagMapper());
		return list;
	}

 
	@Override
	public boolean deleteTag(long uid) {
		Query query=new Query();
		query.from("uu_ability", new String[] { "_id" });
		// Removes every tag row the user has.
		query.where("uid = ?", uid);
		return sqliteTemplate.delete(query);
	}

 
	private ContentValues tagToValues(TagInfo tag){
		ContentValues v = new ContentValues();
		v.put("uid", tag.getUid());
		v.put("tigid", tag.getTagid());
		v.put("tagname", tag.getTagname());
		return v;
	} 
	
	private static final class TagMapper implements RowMapper<TagInfo> {
		@Override
		public TagInfo mapRow(Cursor cursor, int rowNum) {
			TagInfo img = new TagInfo();
			// A cursor with no rows gives an empty TagInfo, and the row's _id is never read.
			if (cursor != null && cursor.getCount() > 0) {
				img.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
				img.setTagid(cursor.getInt(cursor.getColumnIndex("tigid")));
				img.setTagname(cursor.getString(cursor.getColumnIndex("tagname")));
			}
			return img;
		}
	}

}
