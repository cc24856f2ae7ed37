package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.TagInfo;

import java.util.List;

/**
 * 标签信息Dao接口
 * 
 */
public interface TagDao {

	/*
	 * 新增标签信息
	 * 
	 * @param tag
	 */
	public long insertTag(TagInfo tag);
	
	/**
	 * This is the list form of insertTag, and it returns one long for the whole list.
	 */
	public long insertTagList(List<TagInfo> list);

	/*
	 * 删除标签信息
	 * 
	 * @param userId
	 * @return
	 */
	public boolean deleteTag(long userId);

	/*
	 * 查询标签信息
	 * 
	 * @param userId
	 * @return
	 */
	public List<TagInfo> findTag(long userId);
	/*limit查询标签信息
	 * 
	 * @param userId
	 * @param limitNum
	 * @return
	 */
	List<TagInfo> findTagByLimit(long userId, int limitNum);
}
