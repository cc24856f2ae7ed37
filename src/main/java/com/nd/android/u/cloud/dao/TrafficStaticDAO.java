package com.nd.android.u.cloud.dao;

import android.content.ContentValues;

import com.nd.android.u.cloud.bean.TrafficStatic;

import java.util.List;

/**
 * 流量统计Dao接口
 */
public interface TrafficStaticDAO {
    /**
     * 添加统计流量信息
     * @param info TrafficStatic对象
     * @return
     */
    public long insertTrafficStatic(TrafficStatic info);
    /**
     * updata统计流量信息
     * @param info TrafficStatic对象
     * @return
     */
	public boolean updateTrafficStatic(TrafficStatic info);
	/**
	 * 查询统计流量信息
	 * @return
	 */
    public List<TrafficStatic> findTrafficStatic(); 
    /**
     * 删除统计流量信息
     * @return
     */
    public boolean deleteTrafficStatic();
    /**
     * 获取最后一条TrafficStatic记录时间
     * @return
     */
    public String findTrafficStaticDate() ;
    
    /**
     * 更新统计流量信息
     * @return
     */
    public boolean updateTrafficStatic(TrafficStatic statics,ContentValues values); 
    public  boolean isExists(TrafficStatic info);
    /**
     * This overload takes only the total online time, with no TrafficStatic record, and returns
     * nothing.
     */
    public void updateTrafficStatic(long totalonlinetime);
    public long findTotalonlinetime(int networktype);
    /**
     * networktype and recsentype are both int codes, while findTotalonlinetime takes networktype
     * alone and returns a long.
     */
    public int findTrafficStatic(int networktype,int recsentype);
}
