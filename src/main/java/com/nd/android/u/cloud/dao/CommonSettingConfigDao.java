package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.CommonSettingConfig;

/**
 * 通用设置配置Dao接口
 */
public interface CommonSettingConfigDao {
    /**
     * 添加通用设置配置
     * @param info CommonSettingConfig对象
     * @return
     */
    public long insertCommonSettingConfig(CommonSettingConfig info);
    /**
     * 更新通用设置配置表
     * @param info  CommonSettingConfig对象
     * @return   boolean更新结果
     */
	public boolean updateCommonSettingConfig(CommonSettingConfig info);
	/**
	 * 读取初始通用设置配置
	 * @return CommonSettingConfig对象
	 */
	public CommonSettingConfig findinitCommonSettingConfig();

	/**
	 * 读取通用设置配置
	 * @return CommonSettingConfig对象
	 */
	public CommonSettingConfig findCommonSettingConfig();

}
