package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.OapApp;

import java.util.List;
import java.util.Vector;

/**
 * 应用操作Dao接口
 * 
 */
public interface OapAppDao {

	/**
	 * 插入应用
	 * 
	 * @param oapApp
	 */
	public void insertOapApp(OapApp oapApp);

	/**
	 * 批量插入应用
	 * 
	 * @param oapApps
	 */
	public void insertOapApp(List<OapApp> oapApps);

	/**
	 * 更新应用
	 * 
	 * @param oapApp
	 * @return
	 */
	public boolean updateOapApp(OapApp oapApp);

	/**
	 * 删除某应用
	 * 
	 * @param userId
	 * @param appType
	 * @param appCode
	 * @return
	 */
	public boolean deleteOapApp(long userId, int appType, String appCode);

	/**
	 * 删除某应用类型的所有应用
	 * 
	 * @param userId
	 * @param appType
	 * @return
	 */
	public boolean deleteOapApp(long userId, int appType);

	/**
	 * 删除某用户所有应用
	 * 
	 * @param userId
	 * @return
	 */
	public boolean deleteOapApp(long userId);

	/**
	 * 查询某应用
	 * 
	 * @param userId
	 * @param appType
	 * @param appCode
	 * @return
	 */
	public OapApp findOapApp(long userId, int appType, String appCode);

	/**
	 * 查询该用户所有应用
	 * 
	 * @param userId
	 * @return
	 */
	public Vector<OapApp> searchOapApps(long userId);

	/**
	 * 查询某应用类型的该用户所有应用
	 * 
	 * @param userId
	 * @param appTypeCode
	 *            ：应用类型代码，使用,隔开
	 * @return
	 */
	public Vector<OapApp> searchOapApps(long userId, String appTypeCode);

	/**
	 * 查询某应用是否存在
	 * 
	 * @param userId
	 * @param appType
	 * @param appCode
	 * @return
	 */
	public boolean isExists(long userId, int appType, String appCode);
	/**
	 * 插入应用信息
	 * 
	 * @param oapApp
	 * @return
	 */
	public long insertOapAppInfo(OapApp oapApp);
	/**
	 * 获取应用版本
	 * 
	 * @param userId
	 * @param appType
	 * @param appCode
	 * @return
	 */
	public Integer getOapAppVer(long userId, int appType, String appCode);
}
