/*
 * Pulls the organization's unit list from the server through OapComFactory and stores it in the
 * local database through DaoFactory, keyed by the logged-in uid. A full load also fetches
 * departments, users and their unit relations, but only for the unit whose id matches the current
 * user's unitid; other units are stored without children. initOapUnit chooses between a full load,
 * when nothing is stored yet, and an incremental sync through synOapOrg. The sync refreshes the
 * unit list first, then departments, then users, and falls back to a full load when the server
 * answers with status 415.
 */
package com.nd.android.u.cloud.business;

import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.manager.OapDepartManager;
import com.nd.android.u.cloud.manager.OapUserManager;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;

public class SynOapUnitPro {
	private static final String TAG = "SynOapUnitPro";
	
	/**
	 * Returns the fetched units, with the current user's unit carrying its departments and users,
	 * or null when the unit-list request fails. An HttpException in any later step skips the
	 * remaining steps and returns the list as it stands.
	 */
	public List<OapUnit> loadOapUnit(){
		List<OapUnit> unitList = null;
		try {
			unitList = OapComFactory.getInstance().getOapUnitCom().getUnitList(1,-1L);
			if (unitList != null) {
				for (OapUnit unit : unitList) {
					//只存储自己单位下的成员
					if (GlobalVariable.getInstance().getCurrentUser() != null) {
						if (unit.getUnitid() == GlobalVariable.getInstance().getCurrentUser().getUnitid()) {
							//加载子部门
							List<OapDepart> departList = new ArrayList<OapDepart>();
							// Departments are fetched into departList before the stored rows for
							// this uid and unit are deleted, so a request that throws leaves the
							// stored departments in place.
							OapComFactory.getInstance().getOapDepartCom().getDepts(departList, unit.getUnitid(), -1, 1, GlobalVariable.getInstance().getUid(), 0);
							DaoFactory.getInstance().getOapDepartDao().deleteDeparts(GlobalVariable.getInstance().getUid(), unit.getUnitid());
							DaoFactory.getInstance().getOapDepartDao().insertDepart(departList);
							unit.setSubDepartList(departList);
							//加载子用户
							List<OapUser> userList = OapComFactory.getInstance().getOapUnitCom().getUsersByUnitid(unit.getUnitid(), unit.getUid());
							DaoFactory.getInstance().getOapUserDao().deleteUser(GlobalVariable.getInstance().getUid(), unit.getUnitid());
							DaoFactory.getInstance().getOapUserDao().insertUser(userList);
							// Relations are cleared twice: once for this unit through the user DAO
							// and once for the whole uid through the relation DAO. The relations
							// of every fetched user are then inserted.
							DaoFactory.getInstance().getOapUserDao().deleteUnitRelation(GlobalVariable.getInstance().getUid(), unit.getUnitid());
							DaoFactory.getInstance().getOapUnitRelationDao().deleteUnitRelation(GlobalVariable.getInstance().getUid());
							if (userList != null) {
								List<OapUnitRelation> list = new ArrayList<OapUnitRelation>();
								List<OapUnitRelation> listTemp = null;
								// A user whose relation list is null adds nothing; the other lists
								// are joined into one batch for a single insert.
								for (OapUser user : userList) {
									 listTemp = user.getOapUnitRelations();
									 if (listTemp != null) {
										 list.addAll(listTemp);
									 }
								}
								
								DaoFactory.getInstance().getOapUnitRelationDao().insertUnitRelation(list);
							}
							unit.setSubUserList(userList);
						}
					}
				}
			}
			//获取成功了才进行替换
			DaoFactory.getInstance().getOapUnitDao().deleteUnits(GlobalVariable.getInstance().getUid());
			DaoFactory.getInstance().getOapUnitDao().insertUnits(unitList);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return unitList;
	}
	
	
	//重新加载全部单位
	public List<OapUnit> resetLoadOapUnit(){
		List<OapUnit> unitList = null;
		try {
			unitList = OapComFactory.getInstance().getOapUnitCom().getUnitList(1,-1L);
			//获取成功了才进行替换
			DaoFactory.getInstance().getOapUnitDao().deleteUnits(GlobalVariable.getInstance().getUid());
			DaoFactory.getInstance().getOapUnitDao().insertUnits(unitList);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return unitList;
	}
	
	/**
	 * Returns true after a full load, whatever that load returned. Otherwise it returns the change
	 * flag from synOapOrg.
	 */
	public boolean initOapUnit(long uid){
		boolean flag = false;
		List<OapUnit> unitList = DaoFactory.getInstance().getOapUnitDao().searchUnit(uid);
		if (unitList == null || unitList.size() ==0) {
			//加载全部的
			loadOapUnit();
			flag = true;
		} else {
			//更新数据
			flag = synOapOrg(uid);
		}
		return flag;
	}
	
	/**
	 * 同步组织架构，只同步自己的单位，只同步自己单位下的人员及其子部门。
	 */
	public boolean synOapOrg(long uid){
		boolean flag = true;
		boolean isChange = false;
		//获取全部的单位
		List<OapUnit> unitList = loadOapUnit(uid);
		
		if (unitList != null) {
			for (OapUnit unit : unitList) {
				if (GlobalVariable.getInstance().getCurrentUser() != null) {
					if (unit.getUnitid() == GlobalVariable.getInstance().getCurrentUser().getUnitid()) {
						try {
							isChange = synOapDepart(unit.getUnitid(),uid);
						} catch (HttpException e) {
							// Status 415 stops the sync, runs a full reload and returns true at
							// once. Any other HttpException is printed, and the user sync below
							// still runs.
							if (e.getStatusCode() == 415) {
								loadOapUnit();
								flag = true;
								return flag;
							}
							e.printStackTrace();
						}
						try {
							// synOapUser is the left operand, so it always runs, and a department
							// change stays reported even when no users changed.
							isChange = synOapUser(unit.getUnitid(),uid) || isChange;
						} catch (HttpException e) {
							if (e.getStatusCode() == 415) {
								loadOapUnit();
								flag = true;
								return flag;
							}
							e.printStackTrace();
						}
					}
				}
			}
		}
		// False when no unit matches the current user or when neither sync reported a change.
		return isChange;
	}
	
	/**
	 * Replaces the unit table only. An HttpException is swallowed, so the result is null when the
	 * list request itself fails.
	 */
	public List<OapUnit> loadOapUnit(long uid){
		List<OapUnit> unitList = null;
		try {
			unitList = OapComFactory.getInstance().getOapUnitCom().getUnitList(1,-1L);
			//只加载单位数据，不加载人员和部门数据
			//获取成功了才进行替换
			DaoFactory.getInstance().getOapUnitDao().deleteUnits(GlobalVariable.getInstance().getUid());
			DaoFactory.getInstance().getOapUnitDao().insertUnits(unitList);
		} catch (HttpException e) {
		}
		return unitList;
	}
	
	
	public boolean synOapUser(int unitid,long uid) throws HttpException{
		long version = 0;
		try {
			// The newest relation update time stored for this unit is the version for both syncs,
			// with -1 as the department argument. Both the update sync and the delete sync run
			// before their flags are combined.
			version = DaoFactory.getInstance().getOapUnitRelationDao().getMaxUpdatetimeByUnit(uid, unitid);
			boolean flag = OapUserManager.getInstance().synUpdateUser(version, unitid,-1, uid);
			boolean flag2 = OapUserManager.getInstance().synUpdateUserDel(version, unitid,-1, uid);
			return flag || flag2;
		} catch (HttpException e) {
			throw e;
		}
	}
	
	public boolean synOapDepart(int unitid,long uid) throws HttpException{
		try {
			// HttpException propagates so that synOapOrg can react to status 415.
			boolean flag = OapDepartManager.getInstance().synUpdateDepartByUnit(uid, unitid);
			return flag;
		} catch (HttpException e) {
			throw e;
		}
	}
}
