/*
 * Builds group membership and department group lists from the local database for the signed-in
 * user. Department members are gathered by recursing down through sub-departments, class members
 * by class relation kind, and department groups by walking each of the user's departments upward
 * through parent departments. The single eager instance has no instance state; the
 * member-collecting methods add into a caller-supplied list, skipping entries equal to one already
 * there.
 */
package com.nd.android.u.cloud.business;

import com.nd.android.u.cloud.bean.OapClassRelation;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;

import java.util.ArrayList;
import java.util.List;

public class DepartGroupPro
{
	private static DepartGroupPro instance = new DepartGroupPro();
	
	private DepartGroupPro()
	{
		
	}
	
	public static DepartGroupPro getInstance()
	{
		return instance;
	}
	//获取机构id
	public int getDeptid(long uid,long fid)
	{
		// Returns -1 when no relation is found or the found record belongs to a different fid;
		// otherwise the record's department id.
		int deptid = -1;
		OapUnitRelation  ur = DaoFactory.getInstance().getOapUnitRelationDao().searchUnitRelation(uid, fid);
		if(ur != null)
		{
			if(ur.getFid() == fid)
				deptid = ur.getDeptid();
		}
		
		return deptid;
	}
	
	//递归查询机构及子机构
	public void getDepartGroupMember(int deptid,List<OapGroupRelation> oapGroupMemberlist)
	{
		// A department id of 0 ends the recursion at once; members of deptid are added before
		// descending into each sub-department, so a parent's members come first. Results reach the
		// caller only through a non-null list, since a list created here replaces the local
		// parameter alone.
		if(deptid== 0)
			return ;
		List<OapUnitRelation> userList = DaoFactory.getInstance().getOapUnitRelationDao().searchUnitRelationByDeptid(GlobalVariable.getInstance().getUid(), deptid);
		if(userList != null)//该机构下的人员
		{
			for(OapUnitRelation unitRelation : userList)
			{
				OapGroupRelation oapGroupRelation = new OapGroupRelation();
				oapGroupRelation.setFid(unitRelation.getFid());
				oapGroupRelation.setType(OapGroupRelation.DEPARTMEMBER);
				if(oapGroupMemberlist == null)
					oapGroupMemberlist = new ArrayList<OapGroupRelation>();
				if(!oapGroupMemberlist.contains(oapGroupRelation))//不存在则添加
					oapGroupMemberlist.add(oapGroupRelation);
				
			}
		}
		List<OapDepart>  departList = DaoFactory.getInstance().getOapDepartDao().searchSubDepartsByParentid(GlobalVariable.getInstance().getUid(), deptid);
		if(departList != null)
		{
			for (OapDepart depart : departList){ //子机构
				getDepartGroupMember(depart.getDeptid(),oapGroupMemberlist);
			}
		}
	}
	
	// 获取班级组员成
	public void getClassGroupMember(int classid, int classType,
			List<OapGroupRelation> oapGroupMemberlist) {
		List<OapClassRelation> listTemp;

		// classType 0 takes every relation in the class and maps relation type 1 to group type 2
		// and any other to 3; classTypes 1, 2 and 3 query with relation filters 2, 1 and 3 and
		// assign group types 3, 2 and 2; any other classType adds nothing. Only classType 3
		// entries leave classid unset.
		switch (classType) {
		case 0:
			listTemp = DaoFactory.getInstance().getOapClassRelationDao().searchClassRelation(
					GlobalVariable.getInstance().getUid(), classid);
			if (listTemp != null) {
				for (OapClassRelation cr : listTemp) {
					OapGroupRelation oapGroupRelation = new OapGroupRelation();
					oapGroupRelation.setFid(cr.getFid());
					oapGroupRelation.setClassid(classid);

					if (cr.getType() == 1) {// 老师
						oapGroupRelation.setType(2);
					} else {// 学生
						oapGroupRelation.setType(3);
					}
					if (oapGroupMemberlist == null)
						oapGroupMemberlist = new ArrayList<OapGroupRelation>();
					if (!oapGroupMemberlist.contains(oapGroupRelation))// 不存在则添加
						oapGroupMemberlist.add(oapGroupRelation);
				}
			}
			break;
		case 1:// 老师
			listTemp = DaoFactory.getInstance().getOapClassRelationDao()
					.searchClassRelation(
							GlobalVariable.getInstance().getUid(), classid, 2);
			if (listTemp != null) {
				for (OapClassRelation cr : listTemp) {
					OapGroupRelation oapGroupRelation = new OapGroupRelation();
					oapGroupRelation.setFid(cr.getFid());
					oapGroupRelation.setClassid(classid);
					oapGroupRelation.setType(3);
					if (oapGroupMemberlist == null)
						oapGroupMemberlist = new ArrayList<OapGroupRelation>();
					if (!oapGroupMemberlist.contains(oapGroupRelation))// 不存在则添加
						oapGroupMemberlist.add(oapGroupRelation);
				}
			}
			break;
		case 2:// 学生
			listTemp = DaoFactory.getInstance().getOapClassRelationDao()
					.searchClassRelation(
							GlobalVariable.getInstance().getUid(), classid, 1);
			if (listTemp != null) {
				for (OapClassRelation cr : listTemp) {
					OapGroupRelation oapGroupRelation = new OapGroupRelation();
					oapGroupRelation.setFid(cr.getFid());
					oapGroupRelation.setClassid(classid);
					oapGroupRelation.setType(2);
					
					if (oapGroupMemberlist == null)
						oapGroupMemberlist = new ArrayList<OapGroupRelation>();
					if (!oapGroupMemberlist.contains(oapGroupRelation))// 不存在则添加
						oapGroupMemberlist.add(oapGroupRelation);
				}
			}
			break;
		case 3:// 家长
			listTemp = DaoFactory.getInstance().getOapClassRelationDao()
					.searchClassRelation(
							GlobalVariable.getInstance().getUid(), classid, 3);
			if (listTemp != null) {
				for (OapClassRelation cr : listTemp) {
					OapGroupRelation oapGroupRelation = new OapGroupRelation();
					oapGroupRelation.setFid(cr.getFid());
					oapGroupRelation.setType(2);

					if (oapGroupMemberlist == null)
						oapGroupMemberlist = new ArrayList<OapGroupRelation>();
					if (!oapGroupMemberlist.contains(oapGroupRelation))// 不存在则添加
						oapGroupMemberlist.add(oapGroupRelation);
				}
			}
			break;
		default:
			break;
			
		
		}
	}
	
	//递归查询机构及父机构
	/*
	 * 本部门allowgroup =1
	 *  
	 *  1 获取本部门，不是父部门递归查询
	 */

	public void getDepartAndParentDepart(List<OapDepart>  departList,
			long uid, int deptid) {

		if (departList == null)
			departList = new ArrayList<OapDepart>();
		OapDepart depart = DaoFactory.getInstance().getOapDepartDao()
				.searchDepartByDeptid(uid, deptid);
		// The id check rejects a record for a different department. Each group-allowed department
		// is inserted at index 0, so the list ends root-first. Example: dept 12 with parent 5
		// whose parent is 0, both allowing groups, gives [12] then [5, 12]. Recursion stops at
		// parent 0 or a department that is its own parent.
		if (depart != null && depart.getDeptid() == deptid) {
			if (depart.getAllow_group() == 1)
				departList.add(0, depart);
			if (depart.getParentid() != 0 && depart.getParentid()!=deptid) {	
				getDepartAndParentDepart(departList, uid,
						depart.getParentid());
			}

		}

	}

	//获取登录者父机构群聊
	public List<OapGroup> getDepartGroups()
	{
		
		List<OapGroup> GroupList = new ArrayList<OapGroup>();
		List<OapUnitRelation> urlist = DaoFactory.getInstance().getOapUnitRelationDao().searchListUnitRelation(GlobalVariable.getInstance().getUid(), GlobalVariable.getInstance().getUid());
		// Each unit relation of the signed-in user supplies a department id only when its fid is
		// that user; ids 0 and -1 are skipped.
		for(OapUnitRelation ur : urlist)
		{
			int deptid = 0;
			if(ur != null)
			{
				if(ur.getFid() == GlobalVariable.getInstance().getUid())
					deptid = ur.getDeptid();
			}
			
			if(deptid != -1 && deptid != 0)
			{
				List<OapDepart> departList = new ArrayList<OapDepart>();
				getDepartAndParentDepart(departList, GlobalVariable.getInstance().getUid(), deptid);
				for(OapDepart depart : departList)
				{
					OapGroup oapGroup = new OapGroup();
					oapGroup.setOapDeptId(depart.getDeptid());
					oapGroup.setGid(depart.getGid());
					// Duplicates are judged by OapGroup's equals, so a department reached from two
					// chains is dropped when it matches an earlier group.
					if(!GroupList.contains(oapGroup))
						GroupList.add(oapGroup);
				}
			}
		}
		
		return GroupList;
	}

}
