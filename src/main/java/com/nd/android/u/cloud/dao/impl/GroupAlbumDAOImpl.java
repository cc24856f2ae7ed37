/*
 * Keeps a local copy of group album images in uu_group_album. The table holds creator, group,
 * thumbnail and large URLs, file_dna, imageId and the create and update times. The batch path
 * (insertImages → insertOrUpdateImage) writes an image only when isExists(Image) finds no row with
 * the same gid and imageId, and it leaves existing rows as they are. Reads produce Image objects
 * through GroupAlbumMapper or bare ids through GroupAlbumIdMapper. Deletes work on a whole group
 * or on single imageId/gid pairs.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.dao.GroupAlbumDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;

public class GroupAlbumDAOImpl implements GroupAlbumDao {
	private static final String TAG = GroupAlbumDAOImpl.class.getSimpleName();
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();
	
	/**
	 * Returns an empty Image for a null or empty cursor. All nine columns are looked up by name,
	 * so callers pass a null column list; findImages and findImage both do.
	 */
	private  static final class GroupAlbumMapper    implements RowMapper<Image>{

		public Image mapRow(Cursor Cursor, int rowNum) {
			Image img = new Image();
			if(Cursor!=null && Cursor.getCount() > 0){
				img.setCreateUid(Cursor.getLong(Cursor.getColumnIndex("creator_uid")));
				img.setGid(Cursor.getLong(Cursor.getColumnIndex("gid")));
				img.setUrl_160(Cursor.getString(Cursor.getColumnIndex("thumburl")));
				img.setUrl_480(Cursor.getString(Cursor.getColumnIndex("largeurl")));
				img.setNav_cnt(Cursor.getInt(Cursor.getColumnIndex("navcnt")));
				img.setFile_dna(Cursor.getString(Cursor.getColumnIndex("file_dna")));
				img.setImageId(Cursor.getLong(Cursor.getColumnIndex("imageId")));
				img.setCreateTime(Cursor.getString(Cursor.getColumnIndex("create_time")));
				img.setUpdateTime(Cursor.getString(Cursor.getColumnIndex("update_time")));
			}
			return img;			
		}
	}
	
	/**
	 * Plain insert with no existence check, unlike insertOrUpdateImage.
	 */
	public long insertImage(Image img) {
		Query query=new Query();
		query.into("uu_group_album").values(albumToValues(img));
		return sqliteTemplate.insert(query);
	}
	
	
	@Override
	public List<Long> getImageIds(long gid) {
		// Only imageId is selected, which is the one column GroupAlbumIdMapper reads. Rows come
		// largest id first.
		Query query=new Query();
		query.from("uu_group_album", new String[]{"imageId"})
			 .where("gid = ?", gid)
			 .orderBy("imageId DESC");
	    List<Long>lst= sqliteTemplate.queryForList(query,new GroupAlbumIdMapper()) ;
		return lst;
	}
	@Override
	public long getMaxUpdateTime(long gid){
		// A descending sort with limit 1 yields the group's greatest update_time, which
		// queryForLong turns into the returned long.
		Query query=new Query();
		query.from("uu_group_album", new String[]{"update_time"})
			 .where("gid = ?", gid)
			 .orderBy("update_time DESC")
			 .limit(1);
		return  sqliteTemplate.queryForLong(query);
	}


	/**
	 * Yields 0 when the cursor is null or empty.
	 */
	private  static final class GroupAlbumIdMapper	implements RowMapper<Long>{
		public Long mapRow(Cursor Cursor, int rowNum) {
			long id=0;
			if(Cursor!=null && Cursor.getCount() > 0){
				id=Cursor.getLong(Cursor.getColumnIndex("imageId"));
			}
			return id;
		}
	}

	/**
	 * Deletes every image row of the group.
	 */
	public boolean deleteImage(long gid) {
		Query query=new Query();
		query.from("uu_group_album", null);
		query.where("gid = ?", gid);
		return sqliteTemplate.delete(query);
	}
	
	/**
	 * Both imageId and gid must match. The println writes to standard output on every call,
	 * including each iteration of deleteImages.
	 */
	public boolean deleteImage(long pic_id,long gid) {
		System.out.println("deleteImage!!!!!!!!!pic_id=== "+pic_id+",gid====="+gid);

		Query query=new Query();
		query.from("uu_group_album", null);
		query.where("imageId = ?", pic_id)
			 .where("gid = ?",gid);
		return sqliteTemplate.delete(query);
	}

	/**
	 * No orderBy is set, so rows come back in the database's own order.
	 */
	public List<Image> findImages(long gid) {
		Query query=new Query();
		query.from("uu_group_album", null).where("gid = ?", gid);
		return sqliteTemplate.queryForList(query,new GroupAlbumMapper()) ;
	}
	/**
	 * 检查是否存在
	 * @param file_dna
	 * @param uid
	 * @param gid
	 * @return
	 */
	public boolean isExists(String file_dna,long uid,long gid){
		// Matches on creator, group and file_dna together, and opens the read database directly.
		// The cursor is closed before returning.
		boolean result= false;
		Query query = new Query( UDatabase.getDb(false));
		query.from("uu_group_album", null).where("creator_uid = ?",uid).where("gid = ?", gid).where("file_dna = ? ", file_dna);
		Cursor cursor=query.select();
		if(cursor!=null && cursor.getCount() > 0){
			result = true;
		}
		cursor.close();
		return result;
	}
	
	/**
	 * 从数据库中获取带缩略图的图片
	 * @param file_dna
	 * @return
	 */
	public Image findImage(String file_dna){	
		// Returns the first row with this file_dna whose thumburl is non-empty, from any group or
		// creator. length(NULL) is NULL, so rows with a null thumburl are excluded as well.
		Query query =new Query();
		query.from("uu_group_album", null)
		     .where("file_dna = ?", file_dna)
		     .where(" length(thumburl)>0").limit(1);
		return sqliteTemplate.queryForObject(query, new GroupAlbumMapper());
	}
    /**
     * 批量插入记录
     * @param albumList
     * @return
     */
	public long insertImages(List<Image> albumList) {
		// Returns 1 for any non-null list and -1 for null. The results of the individual inserts
		// are not collected.
		if(albumList!=null){
			for (Image fr:albumList) {
				insertOrUpdateImage(fr);
			}
		    return 1;
		}else{
			return -1;
		}
		
	}
	/**
	 * The gid plus imageId pair is the identity insertOrUpdateImage uses to decide whether a row
	 * already exists.
	 */
	private boolean isExists(Image image){
		boolean result= false;
		Query query = new Query( UDatabase.getDb(false));
		query.from("uu_group_album", null).where("gid = ?", image.getGid()).where("imageId = ? ", image.getImageId());
		Cursor cursor=query.select();
		if(cursor!=null && cursor.getCount() > 0){
			result = true;
		}
		cursor.close();
		return result;
	}
	/**
	 * Returns the insert result for a new gid/imageId pair. An existing row is not written and
	 * gives -1.
	 */
	public long insertOrUpdateImage(Image image) {
		long result=-1;
		if (!isExists(image)){
			Query query=new Query();
			query.into("uu_group_album").values(albumToValues(image));
			result = sqliteTemplate.insert(query);
		}
		return result;
	}
	
	/**
	 * 更新记录
	 */
	private boolean updateAlbum(Image image) {
		return updateAlbum(albumToValues(image));
	}
	
	
	/**
	 * 根据值更新记录
	 * @param newValues
	 * @return
	 */
	private boolean updateAlbum(ContentValues newValues) {
		// Returns true when the update reports more than zero affected rows.
		Query query=new Query();
		query.setTable("uu_group_album").values(newValues);
		return	sqliteTemplate.update(query)>0;
	}
	
	/**
	 * These columns must mirror the ones GroupAlbumMapper reads.
	 */
	private ContentValues albumToValues(Image image) {
		ContentValues v = new ContentValues();
		v.put("creator_uid", image.getCreateUid());
		v.put("gid", image.getGid());
		v.put("thumburl", image.getUrl_160());
		v.put("largeurl", image.getUrl_480());
		v.put("navcnt", image.getNav_cnt());
		v.put("file_dna",image.getFile_dna());
		v.put("imageId", image.getImageId());
		v.put("create_time", image.getCreateTime());
		v.put("update_time", image.getUpdateTime());
		return v;
	}
	@Override
	public long deleteImages(long gid, List<Long> idList) {
		if(idList!=null){
			for (long id:idList) {
				deleteImage(id,gid);
			}
		    return 1;
		}else{
			return -1;
		}		
	}
}
