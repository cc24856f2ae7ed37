package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.OapAppUpdateTime;

/**
 * 应用更新信息Dao接口
 * 
 */
public interface OapAppUpdateTimeDao {

	/**
	 * 插入应用更新信息
	 * 
	 * @param oapAppupdTime
	 * @return
	 */
	public long insertOapAppUpdateTime(OapAppUpdateTime oapAppupdTime);

	/**
	 * 更新应用更新信息
	 * 
	 * @param oapAppupdTime
	 */
	public void updateOapAppUpdateTime(OapAppUpdateTime oapAppupdTime);

	/**
	 * 删除某应用更新信息
	 * 
	 * @param userId
	 * @param appType
	 * @param appCode
	 * @return
	 */
	public boolean deleteOapAppUpdateTime(long userId,int appType, String appCode);

	/**
	 * 查询某应用更新信息
	 * 
	 * @param userId
	 * @param appType
	 * @param appCode
	 * @return
	 */
	public OapAppUpdateTime findOapAppUpdateTime(long userId , int appType, String appCode);

	/**
	 * 查询某应用更新信息是否存在
	 * 
	 * @param userId
	 * @param appType
	 * @param appCode
	 * @return
	 */
	public boolean isExists(long userId , int appType, String appCode);
}
