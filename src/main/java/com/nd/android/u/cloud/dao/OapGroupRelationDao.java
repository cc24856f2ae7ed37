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
	 * @param uid
	 * @param gid
	 * @return
	 */
	public boolean deleteGroupRelation(long uid, long gid);

	/**
	 * 删除某成员某关联类型的群组关联
	 * 
	 * @param uid
	 * @param fid
	 * @param gid
	 * @return
	 */
	public boolean deleteGroupRelation(long uid, long fid,
			long gid);
	/**
	 * 删除某一群的所有关联用户
	 * 
	 * @param uid
	 * @return
	 */
	public boolean deleteGroupRelations(long uid);

	/**
	 * 查询某群某关联类型的所有用户或群记录
	 * 
	 * 
	 * @param uid
	 * @param gid
	 * @param type
	 * @return
	 */
	public List<OapGroupRelation> searchGroupRelations(long uid,
			long gid, int type);

	/**
	 * 查询某群某成员关联是否存在
	 * 
	 * 
	 * @param uid
	 * @param gid
	 * @param fid
	 * @return
	 */
	public boolean isExists(long uid, long gid, long fid);
	
}
