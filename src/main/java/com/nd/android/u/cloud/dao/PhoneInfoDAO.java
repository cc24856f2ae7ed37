package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.PhoneInfo;

import java.util.List;

/**
 * 手机信息Dao接口
 */
public interface PhoneInfoDAO {
    
    /**
     * 添加手机信息记录
     *  @param phoneInfo
     */
    public long insertPhoneInfo(PhoneInfo phoneInfo);
    
    /**
     * 从DB中获取手机号记录
     * @return List<phoneInfo>-找出的手机信息
     */
    public List<PhoneInfo> findPhoneInfo(long userId);
    
    /**
     * 从DB中删除手机信息
     * @param id-删除条件的id
     * @return
     */
    public boolean deletePhoneInfoById(int id);
}
