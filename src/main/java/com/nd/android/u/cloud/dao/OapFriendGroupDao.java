package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.OapFriendGroup;

import java.util.List;

/**
 * 好友分组操作Dao接口
 * 
 */
public interface OapFriendGroupDao {

	/**
	 * 插入分组
	 * 
	 * @param oapFriendGroup
	 * @return
	 */
	public long insertFriendGroup(OapFriendGroup oapFriendGroup);

	/**
	 * 批量插入分组
	 * 
	 * @param oapFriendGroups
	 * @return
	 */
	public long insertFriendGroups(List<OapFriendGroup> oapFriendGroups);

	/**
	 * 更新分组
	 * 
	 * @param oapFriendGroup
	 */
	public void updateFriendGroup(OapFriendGroup oapFriendGroup);

	/**
	 * 删除分组中的一条记录
	 * 
	 * @param userId
	 * @param groupId
	 * @return
	 */
	public boolean deleteFriendGroup(long userId, int groupId);

	/**
	 * 删除所有分组
	 * 
	 * @param userId
	 * @return
	 */
	public boolean deleteFriendGroups(long userId);

	/**
	 * 查询该用户所有分组
	 * 
	 * @param userId
	 * @return
	 */
	public List<OapFriendGroup> searchFriendGroups(long userId);

	/**
	 * 查询某组是否存在
	 * 
	 * @param userId
	 * @param groupId
	 * @return
	 */
	public boolean isExists(long userId, int groupId);
}
