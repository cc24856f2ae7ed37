package com.nd.android.u.cloud.manager;

import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.dao.OapUnitDao;
import com.nd.android.u.cloud.dao.impl.OapUnitDaoImpl;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 该类的功能描述： 企业信息管理
 */

public class OapUnitManager {
	private final static String TAG = "UnitManager";
	private static OapUnitManager instance=new OapUnitManager();
	private OapUnitDao unitDao = new OapUnitDaoImpl();
	
	private OapUnitManager(){}

	/**
	 * 获取企业信息数据操操作类
	 * @return OapUnitDao:企业信息数据操操作类
	 * 可能抛出的异常与原因：无
	 */
	public OapUnitDao getUnitDao() {
		return unitDao;
	}

	/**
	 * 获取企业信息管理类
	 * @return OapUnitManager:企业信息管理类
	 * 可能抛出的异常与原因：无
	 */
	public static OapUnitManager getInstance(){
 		return instance;
 	}	
	
	/**
	 * 更新企业列表
	 * @param unitList：企业信息列表
	 * @param uid ： 用户id
	 * 可能抛出的异常与原因：HttpException  OapCom通信错误类
	 */
	public void synUpdateUnit(List<OapUnit> unitList,
			long uid) throws HttpException {
		// 获取当前版本号
		int maxUpdateTime=DaoFactory.getInstance().getOapUnitDao().getMaxUpdatetime(uid);
		// total starts at 1 so the first page is always requested, then the server's count
		// replaces it. The loop stops when start reaches total or a reply is null.
		int start=0;
 		int total=1;
			boolean exitFlag=true;
 		List<Integer> unitIdList = new ArrayList<Integer>();
 		while(start<total&&exitFlag){
 			// 企业增量更新获取企业id列表和删除的企业id列表 
 			JSONObject outJson = OapComFactory.getInstance().getOapUnitCom().getUnitLists(maxUpdateTime, start, -1);
 			if(outJson!=null){
 				total=JSONObjecthelper.getInt(outJson, "total");
 				JSONArray jsonarray=JSONObjecthelper.getJSONArray(outJson, "units");
 				if(jsonarray!=null){
 					for(int index=0;index<jsonarray.length();index++){
 						JSONObject jsontemp=JSONObjecthelper.getJSONObject(jsonarray, index);
 						if(jsontemp!=null){
 							// Type 1 marks a removed unit, which is dropped from unitList and the
 							// database at once. Other types are collected for a detail fetch.
 							int type = JSONObjecthelper.getInt(jsontemp, "type");
 							int id = JSONObjecthelper.getInt(jsontemp, "id");
 								// 如果type为1的话，根据id删除这个企业
 							if(type == 1) deleteUnit(unitList,id);
 							// 否则把id存放起来
 							else unitIdList.add(JSONObjecthelper.getInt(jsontemp, "id"));
 						}
 					}
 					// start advances by the number of entries actually received.
 					start+=jsonarray.length();
 					if(jsonarray.length()==0) exitFlag=false;
 				}else exitFlag=false;
 			}else exitFlag=false;
 		}
 			//获取企业信息
 		if(unitIdList != null && unitIdList.size() > 0){
 			// Joins ids with no trailing comma, e.g. 3, 7 and 9 give "3,7,9".
 			int count = 0;
 			StringBuffer unitidsbuf = new StringBuffer();
 			for(Integer unitid : unitIdList){
 				if(count < unitIdList.size() - 1)
 					unitidsbuf.append(unitid + ",");
 				else
 					unitidsbuf.append(unitid);
 				count++;
 			}
 			// 根据id列表获取企业新的信息
			List<OapUnit> updateList= OapComFactory.getInstance().getOapUnitCom().getUnitInfos(unitidsbuf.toString());
			//更新企业信息
 			updateUnitList(unitList,updateList);
 		}
 	}
	
 	/**
 	 * 在本地列表删除一个企业
 	 * @param list：本地企业信息列表
 	 * @param unitid：企业id
 	 * 可能抛出的异常与原因：无
 	 */
 	private static void deleteUnit(List<OapUnit> list, int unitid) {
 		// A null list is ignored. Only the first match is removed, and the loop breaks right after
 		// the removal, so iteration never continues over the changed list.
 		if(list!=null){
	 		for(OapUnit unit:list){
 				if(unit.getUnitid()==unitid){
 					list.remove(unit);
 					DaoFactory.getInstance().getOapUnitDao().deleteUnit(unit.getUid(), unitid);
 					break;
 				}
 			}
 		} 
	}
 	
	/**
 	 * 更新企业列表信息
 	 * @param unitList：企业信息列表
 	 * @param updateList：新的企业信息列表
 	 * 可能抛出的异常与原因：无
 	 */
 	private static void updateUnitList(List<OapUnit> unitList,
 			List<OapUnit> updateList) {
 		// Runs only when both lists are non-null. Each fetched unit replaces the local entry with
 		// the same unitid at the same index and keeps that entry's uid and level. Fetched units with no
 		// local match are skipped.
 		if(unitList!=null&&updateList!=null){		 
	 		//更新本地信息
	 		for(OapUnit unit:updateList){
	 			for(int index=0;index<unitList.size();index++){
	 				OapUnit tempUnit=unitList.get(index);
	 				if(tempUnit.getUnitid()==unit.getUnitid()){
	 					unitList.remove(index);
	 					unit.setLevel(tempUnit.getLevel());
	 					unit.setUid(tempUnit.getUid());
	 					unitList.add(index, unit);
	 					DaoFactory.getInstance().getOapUnitDao().updateUnit(unit);
	 					break;
	 				}
	 			}
	 		}
 		}
	}
 	
 	/**
	 *根据用户id 获得oap用户列表
	 * @param uid：用户id
 	 * @return ArrayList<Long>:oap用户列表id
	 * 可能抛出的异常与原因：无
	 */
 	public ArrayList<Long> searchOapUserByUnitid(long uid) {
		ArrayList<Long> userList=new ArrayList<Long>();
		// Returns the fid of every unit relation of the logged-in user, an empty list when there
		// are none; duplicates are kept.
		ArrayList<OapUnitRelation> listTemp=(ArrayList<OapUnitRelation>) DaoFactory.getInstance().getOapUnitRelationDao().searchUnitRelation(GlobalVariable.getInstance().getUid());
		if(listTemp!=null){
			for(OapUnitRelation op:listTemp){
				userList.add(op.getFid());
			}
			
		}
		return userList;
	}
	
 	/**
	 * 根据部门id和用户id获得子部门id列表
	 * @param list：部门id列表
	 * @param parentid：上级部门id
 	 * @param uid：用户id
 	 * @param unitid：单位id
	 * 可能抛出的异常与原因：无
	 */
	public void searchChildsDeptid(ArrayList<Integer> list, long uid,
			int unitid, int parentid) {
		if(list==null){
			list=new ArrayList<Integer>();
		}
		
		// Each child id is added before its own children are searched, so the list is in
		// depth-first pre-order. A cycle in parent ids would recurse without end.
		List<OapDepart> listTemp=DaoFactory.getInstance().getOapDepartDao().searchDeparts(
				uid, unitid, parentid);
		if(listTemp!=null){
			for(OapDepart op:listTemp){
				list.add(op.getDeptid());
				searchChildsDeptid(list, uid, unitid, op.getDeptid());
			}
		}
	}
	

	/**
	 * 根据部门id和用户id 获取该部门及其子部门下的用户id列表
	 * @param uid：用户id
	 * @param unitid：单位id
	 * @param parentid：上级部门id
	 * @param gender:性别
 	 * @return ArrayList<Long>:用户id列表
	 * 可能抛出的异常与原因：无
	 */
	public ArrayList<Long> searchChildsDeptid(long uid, int unitid,
			int parentid, int gender) {
		// The starting department is included, so the search covers it and all of its descendants.
		ArrayList<Integer> list=new ArrayList<Integer>();
		list.add(parentid);
		searchChildsDeptid(list, uid, unitid, parentid);
		StringBuffer strBuf=new StringBuffer();
		boolean bool=true;
		// Ids are joined with " , ", e.g. 5 and 12 give "5 , 12" (searchUserByDeptids binds each one).
		for(int deptid:list){
			if(bool){
				strBuf.append(deptid);
				bool=false;
			}
			else{
				strBuf.append(" , "+deptid);
			}
		}
		return DaoFactory.getInstance().getOapUserDao().searchUserByDeptids(uid, unitid, strBuf.toString(),gender);
	}
}
