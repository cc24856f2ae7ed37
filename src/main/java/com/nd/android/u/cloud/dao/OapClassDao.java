package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.OapClass;

import java.util.List;

/**
 * 课程特殊群操作Dao接口
 * 
 */
public interface OapClassDao {
	/**
	 * 插入课程群
	 * 
	 * @param oapClass
	 * @return
	 */
	public long insertOapClass(OapClass oapClass);

	/**
	 * 批量插入课程群
	 * 
	 * @param oapClasss
	 */
	public void insertOapClass(List<OapClass> oapClasss);

	/**
	 * 指定查询该用户所有课程群
	 * 
	 * @param userId
	 * @return
	 */
	public List<OapClass> searchOapClasss(long userId);

	/**
	 * 指定查询某课程群
	 * 
	 * @param userId
	 * @param classId
	 * @return
	 */
	public OapClass searchOapClasss(long userId, int classId);

	/**
	 * 查询该用户所有课程群标识
	 * 
	 * @param userId
	 * @return
	 */
	public List<String> getCourseClasses(long userId);

	/**
	 * 更新课程群
	 * 
	 * @param oapClass
	 */
	public void updateOapClass(OapClass oapClass);

	/**
	 * 指定删除某一课程群
	 * 
	 * @param userId
	 * @param classId
	 */
	public boolean deleteOapClass(long userId, int classId);

	/**
	 * 删除所有课程群
	 * 
	 * @param userId
	 */
	public boolean deleteOapClass(long userId);

	/**
	 * 查询课程群是否存在
	 * 
	 * 
	 * @param userId
	 * @param classId
	 * @return
	 */
	public boolean isExists(long userId, int classId);
	/**
	 * 查询最大班级更新时间
	 * @param userId 用户
	 * @return
	 */
	public int getMaxUpdatetime(long userId);
}
