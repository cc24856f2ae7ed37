package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.SmsQueryDetailBean;

import java.util.List;

/**
 * 短信查询详情Dao接口
 */
public interface SmsQueryDetailDAO {
    
    /**
     * 批量添加短信
     * @param smsList
     * @param syncId
     * @param userId
     */
    public long insertSmsQueryDetailList(List<SmsQueryDetailBean> smsList,String syncId,long userId);
    
    /**
     * 添加短信
     * @param detailBean
     */
    public long insertSmsQueryDetail(SmsQueryDetailBean detailBean);
    
    /**
     * 从DB中获取短信query
     * @return List<SmsQueryDetailBean>-找出的短信
     */
    public List<SmsQueryDetailBean> findSmsQueryDetail(long userId,String syncId);
    
    /**
     * 从DB中删除短信query
     * @param id-删除条件的Id
     * @return
     */
    public boolean deleteSmsQueryDetailById(String id,long userId);
    
    /**
     * 从DB中删除短信query
     * @param userId-删除条件的userId
     * @return
     */
    public boolean deleteSmsQueryDetail(long userId);
    
    /**
     * 删除所有
     * @return
     */
    public boolean deleteAllSmsQueryDetail();
}
