package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.OapGroup;

import java.util.List;

/**
 * 群操作Dao接口
 * 
 */
public interface OapGroupDao {

	/**
	 * 插入群
	 * 
	 * @param oapGroup
	 * @return
	 */
	public long insertGroup(OapGroup oapGroup);

	/**
	 * 更新群
	 * 
	 * @param oapGroup
	 */
	public void updateGroup(OapGroup oapGroup);

	/**
	 * 删除群
	 * 
	 * @param userId
	 * @param groupId
	 * @param groupType
	 * 
	 * @return
	 */
	public boolean deleteGroup(long userId, long groupId, int groupType);

	/**
	 * 删除某群类型所有群记录
	 * 
	 * @param userId
	 * @param groupType
	 * @return
	 */
	public boolean deleteGroups(long userId, int groupType);

	/**
	 * 查询该用户某群类型所有群
	 * 
	 * @param userId
	 * @param groupType
	 * @return
	 */
	public List<OapGroup> searchGroups(long userId, int groupType);

	/**
	 * 查询群是否存在
	 * 
	 * 
	 * @param userId
	 * @param groupId
	 * @return
	 */
	public boolean isExists(long userId, long groupId);

	/**
	 * 查询该用户的临时群
	 * @param userId
	 * @param gName
	 * @return
	 */
	public List<OapGroup> searchGroups(long userId, String gName);
	
	/**
	 * Unlike the other lookups, this takes no userId.
	 */
	public OapGroup findTempGroup(long groupId);
	
}
