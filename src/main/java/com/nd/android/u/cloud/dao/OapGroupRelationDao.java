package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.OapGroupRelation;

import java.util.List;

/**
 * 群组关联操作Dao接口
 * 
 */
public interface OapGroupRelationDao {

	/**
	 * 插入群组与成员关联
	 * 
	 * @param groupRelation
	 * @return
	 */
	public long insertGroupRelation(OapGroupRelation groupRelation);

	/**
	 * 更新群组与成员关联
	 * 
	 * @param groupRelation
	 * @return
	 */
	public boolean updateGroupRelation(OapGroupRelation groupRelation);

	/**
	 * 删除某群某成员关联
	 * 
	 * @param groupId
	 * @param userId
	 * @return
	 */
	public boolean deleteGroupRelation(long groupId, long userId);

	/**
	 * 删除某成员某关联类型的群组关联
	 * 
	 * @param groupId
	 * @param userId
	 * @param relationType
	 * @return
	 */
	public boolean deleteGroupRelation(long groupId, long userId,
			long relationType);
	/**
	 * 删除某一群的所有关联用户
	 * 
	 * @param groupId
	 * @return
	 */
	public boolean deleteGroupRelations(long groupId);

	/**
	 * 查询某群某关联类型的所有用户或群记录
	 * 
	 * 
	 * @param groupId
	 * @param userId
	 * @param relationType
	 * @return
	 */
	public List<OapGroupRelation> searchGroupRelations(long groupId,
			long userId, int relationType);

	/**
	 * 查询某群某成员关联是否存在
	 * 
	 * 
	 * @param groupId
	 * @param userId
	 * @param relationType
	 * @return
	 */
	public boolean isExists(long groupId, long userId, long relationType);
	
}
