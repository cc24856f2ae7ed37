package com.nd.android.u.cloud.dao;

import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.OapUnitRelation;

import java.util.List;

/**
 * 机构人员关联信息Dao接口
 * 
 */
public interface OapUnitRelationDao {

	/**
	 * 插入机构人员关联信息
	 * 
	 * @param oapUnitRelation
	 * @return
	 */
	public long insertUnitRelation(OapUnitRelation oapUnitRelation);

	/**
	 * 批量插入机构人员关联信息
	 * 
	 * @param oapUnitRelations
	 * @return
	 */
	public long insertUnitRelation(List<OapUnitRelation> oapUnitRelations);
	
	/**
	 * 单独插入机构人员关联信息
	 * 
	 * @param oapUnitRelations
	 */
	public void insertUnitRelationBySingle(List<OapUnitRelation> oapUnitRelations);

	/**
	 * 更新机构人员关联信息
	 * 
	 * @param oapUnitRelation
	 */
	public boolean updateUnitRelation(OapUnitRelation oapUnitRelation);

	/**
	 * 删除某用户所有机构人员关联信息
	 * 
	 * @param userId
	 */
	public boolean deleteUnitRelation(long userId);

	/**
	 * 删除某用户指定部门的机构人员关联信息
	 * 
	 * @param userId
	 * @param unitId
	 * @param departId
	 */
	public boolean deleteUnitRelation(long userId, int unitId, int departId);

	/**
	 * 删除某用户拥有上级关系的机构人员关联信息
	 * 
	 * @param uid
	 * @param fid
	 */
	public boolean deleteUnitRelation(long uid, long fid);
	
	/**
	 * 查询是否存在上级关系
	 * 
	 * @param uid
	 * @param fid
	 * @param unitid
	 * @param deptid
	 * @return
	 */
	public boolean isExists(long uid, long fid, int unitid, int deptid);

	/**
	 * 删除某用户拥有上级关系的机构人员关联信息
	 * 
	 * @param uid
	 * @param fid
	 * @param unitid
	 */
	public boolean deleteUnitRelation(long uid, long fid, int unitid);

	/**
	 * 删除某用户指定上级关系的机构人员关联信息
	 * 
	 * @param uid
	 * @param fid
	 * @param unitid
	 * @param deptid
	 */
	public boolean deleteUnitRelation(long uid, long fid, int unitid, int deptid);

	/**
	 * 查询当前用户所有机构人员关联信息
	 * 
	 * @param userId
	 * @return
	 */
	public List<OapUnitRelation> searchUnitRelation(long userId);

	/**
	 * 查询当前用户在同级机构关联列表
	 * 
	 * @param db
	 * @param userId
	 * @return
	 */
	public List<OapUnitRelation> searchUnitRelation(SQLiteDatabase db,
			int userId);

	/**
	 * 查询某用户某机构人员关联信息
	 * 
	 * @param userId
	 * @param unitId
	 * @return
	 */
	public List<OapUnitRelation> searchUnitRelation(long userId, int unitId);

	/**
	 * 查询当前用户属于那些部门的列表
	 * 
	 * @param userId
	 * @param unitId
	 * @param departId
	 * @return
	 */
	public List<OapUnitRelation> searchUnitRelation(long userId, int unitId,
			int departId);

	/**
	 * 查询当前用户某机构下某部门的人员列表（不包含）
	 * 
	 * @param userId
	 * @param departId
	 * @return
	 */
	public List<OapUnitRelation> searchUnitRelationByDeptid(long userId,
			int departId);

	/**
	 * 查询当前用户的当前机构人员关联信息
	 * 
	 * @param uid
	 * @param fid
	 * @return
	 */
	public OapUnitRelation searchUnitRelation(long uid, long fid);

	/**
	 * 查询同一部门的人员列表
	 * 
	 * @param uid
	 * @param fid
	 * @return
	 */
	public List<OapUnitRelation> searchListUnitRelation(long uid, long fid);

	/**
	 * 获取当前登录用户在全部部门列表中的最大的更新时间
	 * 
	 * @param userId
	 * @param unitId
	 * @return
	 */
	public int getMaxUpdatetimeByUnit(long userId, int unitId);

	/**
	 * 获取当前登录用户在部门列表中的最大的更新时间
	 * 
	 * @param uid
	 * @param unitid
	 * @param deptid
	 * @return
	 */
	public int getMaxUpdatetimeByDepart(long uid, int unitid, int deptid);
}
