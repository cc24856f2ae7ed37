package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.OapAppType;

import java.util.Vector;

/**
 * 应用类型操作Dao接口
 * 
 */
public interface OapAppTypeDao {

	/**
	 * 插入应用类型
	 * 
	 * @param oapAppType
	 */
	public void insertOapAppType(OapAppType oapAppType);

	/**
	 * 查询所有应用类型
	 * 
	 * @return
	 */
	public Vector<OapAppType> getOapAppTypeList();

	/**
	 * 查询某应用类型是否存在
	 * 
	 * @param appTypeCode
	 * @return
	 */
	public boolean isExists(String appTypeCode);

	/**
	 * 通过应用类型代码获取应用类型名称
	 * 
	 * @param typeCode
	 * @return
	 */
	public String getTypenameByTypecode(String typeCode);

	/**
	 * 删除某应用类型
	 * 
	 * @param typeCode
	 * @return
	 */
	public boolean deleteOapAppType(String typeCode);
	/**
	 * Unlike deleteOapAppType(String), this takes no type code, so it cannot be limited to a single
	 * application type.
	 */
	public boolean deleteOapAppType();
}
