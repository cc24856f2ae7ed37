package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.FriendRelation;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友关联操作Dao接口
 * 
 */
public interface FriendRelationDao {

	/**
	 * 插入好友关联
	 * 
	 * @param friendRelation
	 * @return
	 */
	public long insertFriendRelation(FriendRelation friendRelation);

	/**
	 * 批量插入好友关联
	 * 
	 * @param friendRelations
	 * @return
	 */
	public long insertFriendRelation(List<FriendRelation> friendRelations);

	/**
	 * 更新好友关联
	 * 
	 * @param friendRelation
	 */
	public void updateFriendRelation(FriendRelation friendRelation);

	/**
	 * 删除好友关联关系表中的一条记录（特定好友）-拉黑
	 * 
	 * @param userId
	 * @param friendId
	 * @return
	 */
	public boolean deleteFriendRelation(long userId, long friendId);

	/**
	 * 删除好友关联关系表中的一条分组记录
	 * 
	 * @param userId
	 * @param groupId
	 * @return
	 */
	public boolean deleteFriendRelationByGroup(long userId, int groupId);

	/**
	 * 删除好友关联关系表中所有记录
	 * 
	 * @param userId
	 * @return
	 */
	public boolean deleteFriendRelation(long userId);

	/**
	 * 查询所有好友关联关系
	 * 
	 * @param userId
	 * @return
	 */
	public List<FriendRelation> searchFriendRelation(long userId);

	/**
	 * 查询某个分组的所有好友关联
	 * 
	 * @param userId
	 * @param groupId
	 * @return
	 */
	public List<FriendRelation> searchFriendRelation(long userId, int groupId);

	/**
	 * 查询好友关联是否存在
	 * 
	 * @param userId
	 * @param friendId
	 * @return
	 */
	public boolean isExists(long userId, long friendId);

	/**
	 * 根据性别查询好友关联
	 * 
	 * @param userId
	 * @param sex
	 * @return
	 */
	public ArrayList<Long> searchFriendRelationByGender(long userId, int sex);
}
