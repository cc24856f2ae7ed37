package com.nd.android.u.cloud.dao;

import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.OapDepart;

import java.util.List;

/**
 * 单位部门操作Dao接口
 * 
 */
public interface OapDepartDao {

	/**
	 * 插入单位部门
	 * 
	 * @param oapDepart
	 * @return
	 */
	public long insertDepart(OapDepart oapDepart);

	/**
	 * 批量插入单位部门
	 * 
	 * @param oapDeparts
	 * @return
	 */
	public int insertDepart(List<OapDepart> oapDeparts);

	/**
	 * 更新单位部门
	 * 
	 * @param oapDepart
	 */
	public void updateDepart(OapDepart oapDepart);

	/**
	 * 删除单位下某部门的记录
	 * 
	 * @param uid
	 * @param unitid
	 * @param deptid
	 * @return
	 */
	public boolean deleteDepart(long uid, int unitid, int deptid);

	/**
	 * 删除单位下部分或所有部门的记录
	 * 
	 * @param uid
	 * @param unitid
	 * @return
	 */
	public boolean deleteDeparts(long uid, int unitid);

	/**
	 * 删除某单位的所有部门记录
	 * 
	 * @param uid
	 * @return
	 */
	public boolean deleteDeparts(long uid);

	/**
	 * 验证单位部门记录是否存在
	 * 
	 * @param uid
	 * @param unitid
	 * @param deptid
	 * @return
	 */
	public boolean isExists(long uid, int unitid, int deptid);

	/**
	 * 验证单位记录是否存在
	 * 
	 * @param gid
	 * @return
	 */
	public boolean isExists(long gid);

	/**
	 * 获取某单位下所有部门记录
	 * 
	 * @param uid
	 * @return
	 */
	public List<OapDepart> searchDeparts(long uid);

	/**
	 * 获取某单位背景OID
	 * 
	 * @param uid
	 * @return
	 */
	public String searchDepartGid(long uid);

	/**
	 * 获取某单位指定部门下所有部门信息
	 * 
	 * @param uid
	 * @param unitid
	 * @return
	 */
	public List<OapDepart> searchDeparts(long uid, int unitid);

	/**
	 * 获取某单位指定部门下的子部门信息
	 * 
	 * @param uid
	 * @param unitid
	 * @param parentid
	 * @return
	 */
	public List<OapDepart> searchDeparts(long uid, int unitid,
			int parentid);

	/**
	 * 查询当前用户所在机构、父机构以及对应父机构下的同级机构作为背景显示
	 * 
	 * @param db
	 * @param unitId
	 * @return
	 */
	public List<OapDepart> searchDeparts(SQLiteDatabase db, int unitId);

	/**
	 * 查询某机构下的所有子部门
	 * 
	 * @param uid
	 * @param parentId
	 * @return
	 */

	public List<OapDepart> searchSubDepartsByParentid(long uid, int parentId);

	/**
	 * 查询某个单位下的部门
	 * 
	 * @param uid
	 * @param deptId
	 * @return
	 */
	public OapDepart searchDepartByDeptid(long uid, int deptId);

	/**
	 * 根据名字搜索部门
	 * 
	 * @param uid
	 * @param deptName
	 * @return
	 */
	public List<OapDepart> searchDepartByName(long uid, String deptName);
	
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
	 * @param userId
	 * @param deptId
	 * @return
	 */
	public int getMaxUpdatetimeByDept(long userId, int deptId);
}
