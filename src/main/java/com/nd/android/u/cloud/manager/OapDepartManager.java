/*
 * Keeps the local department table in step with the server and answers department lookups from it.
 * Saving walks a department tree depth first, while synUpdateDepartByUnit chooses a full or an
 * incremental fetch from the highest stored update time for the user and unit. Name lookups read
 * departments for the current user taken from GlobalVariable, and the parent and grandparent
 * lookups chain into the plain name lookup. The singleton is built eagerly, and departDao serves
 * only saveToDB, searchDeparts and getDepartDao, while the sync and lookup methods go through
 * DaoFactory.
 */
package com.nd.android.u.cloud.manager;

import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.dao.OapDepartDao;
import com.nd.android.u.cloud.dao.impl.OapDepartDaoImpl;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类功能： 部门信息管理类
 */
public class OapDepartManager {
	private final static String TAG = "DepartManager";
	private static OapDepartManager instance = new OapDepartManager();
	private OapDepartDao departDao = new OapDepartDaoImpl();
	
	public static OapDepartManager getInstance(){
 		return instance;
 	}
	
	private OapDepartManager(){}

	/**
	 * 把部门信息保存到数据库
	 * @param depart: 部门信息类 
	 * 可能抛出的异常与原因：无
	 */
	public void saveToDB(OapDepart depart){
		// Each department is inserted before its sub-departments, so a root, child and grandchild
		// are written in that order; a null node is skipped with nothing written.
		if(depart!=null){
			//保存一个部门信息
			departDao.insertDepart(depart);
			//如果该部门信息的下属部门不为空，保存该部门信息的下属部门信息
			if(depart.getSubDepartList()!=null){
				for(OapDepart subDepart:depart.getSubDepartList()){
					saveToDB(subDepart);
				}
			}
		}
	}
	
	/**
	 * 获取部门信息数据操作类
	 * @return: 部门信息类操作类对象 
	 * 可能抛出的异常与原因：无
	 */
	public OapDepartDao getDepartDao() {
		return departDao;
	}
	
	/**
	 * 根据用户id、单位id，上级部门id获取部门信息列表
	 * @param uid：用户id
	 * @param unitid：单位id 
	 * @param parentid：上级部门id 
	 * @return List<OapDepart>:部门信息列表
	 * 可能抛出的异常与原因：无
	 */
	public List<OapDepart> searchDeparts(long uid,int unitid,
			int parentid){
		List<OapDepart> departList=departDao.searchDeparts(uid, unitid, parentid);
		return departList;
	}
	
	/**
	 * 更新本机部门
	 * @param uid：用户id
	 * @param unitid：单位id
	 * @return boolean: 部门信息是否有变化
	 * 可能抛出的异常与原因：HttpException
	 */
	public boolean synUpdateDepartByUnit(long uid,int unitid) throws HttpException{
 		try{
 			// 获取数据库中本地部门最大版本号
 			long maxUpdateTime=DaoFactory.getInstance().getOapDepartDao().getMaxUpdatetimeByUnit(uid, unitid);
 			// 如果版本号为零进行全量更新
 			if(maxUpdateTime==0){
 				ArrayList<OapDepart> departList=new ArrayList<OapDepart>();
 				OapComFactory.getInstance().getOapDepartCom().getDepts(departList, unitid, -1, 
 						1,uid,0);
 				// Rows are only inserted here and nothing local is removed first; true is returned
 				// without checking whether the fetched list is empty.
 				DaoFactory.getInstance().getOapDepartDao().insertDepart(departList);
 				return true;
 			}
 			// Incremental path: either list coming back non-null, even when empty, counts as a
 			// change.
 			boolean isChange=false;
 			// 获取部门局部更新的新增或修改
 			ArrayList<OapDepart> updateList=OapComFactory.getInstance().getOapDepartCom().getDeptUpdate(maxUpdateTime, uid, unitid);
 			if(updateList!=null){
 				isChange=true;
 				DaoFactory.getInstance().getOapDepartDao().insertDepart(updateList);
 			}
 			// 获取部门局部更新的被删除
 			ArrayList<Integer> delList=OapComFactory.getInstance().getOapDepartCom().getDeptDel(maxUpdateTime);
 			if(delList!=null){
 				isChange=true;
 				for(int deptid:delList){
 					// Both the department row and the unit relations carrying this department id
 					// are removed for this user and unit.
 					DaoFactory.getInstance().getOapDepartDao().deleteDepart(uid, unitid, deptid);
 					DaoFactory.getInstance().getOapUnitRelationDao().deleteUnitRelation(uid, unitid, deptid);
 				}
 			}
 			return isChange;
		}
 		catch(HttpException e){
 			//HTTP请求返回错误是415，进行部门全量更新
 			if(e.getStatusCode()==415){
 				ArrayList<OapDepart> departList=new ArrayList<OapDepart>();
 				OapComFactory.getInstance().getOapDepartCom().getDepts(departList, unitid, -1,
 				1,uid,0);
 				DaoFactory.getInstance().getOapDepartDao().deleteDeparts(uid, unitid);
 				DaoFactory.getInstance().getOapDepartDao().insertDepart(departList);
 				return true;
 			}
 			e.printStackTrace();
 			throw e;
 		}
 	}
	
	/**
	 * 获取好友所属的部门id 
	 * @param fid:好友id
	 * @return int:部门id
	 * 可能抛出的异常与原因：无
	 */
	public int getDeptid(long fid) {
		OapUnitRelation ur=DaoFactory.getInstance().getOapUnitRelationDao().searchUnitRelation(GlobalVariable.getInstance().getUid(), fid);
		// 0 is returned when the current user has no relation stored for this friend.
		return ur!=null?ur.getDeptid():0;
	}

	/**
	 * 根据所属部门id获取部门名 
	 * @param deptid:部门id
	 * @return String:部门名
	 * 可能抛出的异常与原因：无
	 */
	public String getDepartNameByDeptId(int deptid) {
		// Department id 0 is treated as no department and gives an empty name, which also ends the
		// parent lookups below.
		if(deptid==0)return "";
		OapDepart od=DaoFactory.getInstance().getOapDepartDao().searchDepartByDeptid(GlobalVariable.getInstance().getUid(),deptid);
		return od!=null?od.getDeptname():"";
	}

	/**
	 * 根据所属部门id获取上级部门名 
	 * @param deptid:部门id
	 * @return String:上级部门名
	 * 可能抛出的异常与原因：无
	 */
	public String getParentDepartNameByDeptid(int deptid) {
		if(deptid==0)return "";
		OapDepart od=DaoFactory.getInstance().getOapDepartDao().searchDepartByDeptid(GlobalVariable.getInstance().getUid(),deptid);
		// For department 30 whose parent is 20, this returns the name of 20; a parent id of 0
		// yields an empty string.
		if(od!=null&&od.getDeptid()!=0)
			return getDepartNameByDeptId(od.getParentid());
		return "";
	}

	/**
	 * 根据所属部门id获取上级部门的上级部门名 
	 * @param deptid:部门id
	 * @return String:上级部门的上级部门名
	 * 可能抛出的异常与原因：无
	 */
	public String getSuperiorDepartNameByDeptid(int deptid) {
		if(deptid==0)return "";
		OapDepart od=DaoFactory.getInstance().getOapDepartDao().searchDepartByDeptid(GlobalVariable.getInstance().getUid(),deptid);
		// The department is looked up again by its own id and its parent id goes to the parent
		// lookup, so for 30 under 20 under 10 the result is the name of 10.
		if(od!=null&&od.getDeptid()!=0){
			od=DaoFactory.getInstance().getOapDepartDao().searchDepartByDeptid(GlobalVariable.getInstance().getUid(),od.getDeptid());
			if(od!=null)
			return getParentDepartNameByDeptid(od.getParentid());
		}
		return "";
	}
}
