package com.nd.android.u.cloud.dao;

import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.OapUnit;

import java.util.List;

/**
 * 机构相关信息Dao接口
 * 
 */
public interface OapUnitDao {

	/**
	 * 插入机构
	 * 
	 * @param oapUnit
	 * @return
	 */
	public long insertUnit(OapUnit oapUnit);

	/**
	 * 更新机构
	 * 
	 * @param oapUnit
	 */
	public void updateUnit(OapUnit oapUnit);

	/**
	 * 批量删除机构
	 * 
	 * @param userId
	 */
	public boolean deleteUnits(long userId);

	/**
	 * 删除机构
	 * 
	 * @param userId
	 * @param unitId
	 */
	public boolean deleteUnit(long userId, int unitId);

	/**
	 * 批量插入机构
	 * 
	 * @param oapUnits
	 * @return
	 */
	public int insertUnits(List<OapUnit> oapUnits);

	/**
	 * 获取当前用户在机构列表中的最大的更新时间
	 * 
	 * @param userId
	 * @return
	 */
	public int getMaxUpdatetime(long userId);

	/**
	 * 查询当前用户所有机构
	 * 
	 * @param userId
	 *            ：用户id
	 * @return
	 */
	public List<OapUnit> searchUnit(long userId);

	/**
	 * 查询当前用户所在机构父机构下的同级机构ID列表
	 * 
	 * @param userId
	 * @param parentId
	 * @return
	 */
	public List<OapUnit> searchUnitByParentId(long userId, int parentId);
	
	/**
	 * 查询同级机构
	 * 
	 * @param userId
	 * @param level(机构级别)
	 * @return
	 */
	public List<OapUnit> searchUnitByLevel(long userId, int level);

	/**
	 * 判断机构信息是否存在
	 * 
	 * @param userId
	 * @param unitId
	 * @return
	 */
	public boolean isExists(long userId, int unitId);

	/**
	 * 查询某机构信息
	 * 
	 * 
	 * @param db
	 * @param unitId
	 * @return
	 */
	public List<OapUnit> searchUnitByUnitid(SQLiteDatabase db, int unitId);
}
