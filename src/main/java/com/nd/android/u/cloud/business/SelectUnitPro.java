/*
 * Builds and maintains a flat, display-ordered list of TreeNode objects that shows an organisation
 * tree (units, departments, members) and a class tree (classes with student, teacher and guardian
 * groups), read from local DAOs and global session state. Each builder adds root nodes to the
 * caller's list and attaches children to their parents with addChildTreeNode, giving each child
 * its parent's level plus one. getChileNodeByUnit also appends every descendant to the flat list
 * in pre-order. The member and class builders attach most descendants only to their parent nodes,
 * so they stay hidden until expandTreeNode splices them into the list, and collTreeNode removes
 * them again. A single eagerly created instance is reached through getInstance.
 */
package com.nd.android.u.cloud.business;

import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.bean.OapClassRelation;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.bean.UserInfo;
import com.nd.android.u.cloud.bean.VirtualNode;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapDepartManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择人员
 * 实现树形视图效果
 */

public class SelectUnitPro {
    private static final String TAG = "SelectUnitPro";
    
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static SelectUnitPro instance = new SelectUnitPro();

    public static SelectUnitPro getInstance() {
        return instance;
    }
    
    /**
     * Private, so the shared instance from getInstance is the only one.
     */
    private SelectUnitPro(){
    	
    }
    
    /**
	 * 如果unit表中有数据则在app中加载那部分数据
	 * @param nodeList  待加载的节点列表
	 * @param uid   用户id
	 */
	public void onlyBuildUnitAndDept(List<TreeNode> nodeList,long uid) {
		// Any exception from the DAOs or global state is printed and swallowed, and nodeList keeps
		// whatever was added before the failure.
		try {
			if (nodeList == null) {
				nodeList = new ArrayList<TreeNode>();
			}
			
			//从数据库中加载绑定组织结构,有数据则加载数据库中的组织结构
			List<OapUnit> list = DaoFactory.getInstance().getOapUnitDao().searchUnitByLevel(uid, 1);
			//oapunit中已存在该用户的数据，则只需加载oapunit中的数据
			if(list != null) {
				// Each level-1 unit becomes an expanded level-0 root, and its whole subtree is
				// appended right after it, which keeps the list in display order.
				for (OapUnit oapUnit : list) {
					TreeNode tempTreeNode = new TreeNode(oapUnit);
					nodeList.add(tempTreeNode);
					tempTreeNode.setLevel(0);
					tempTreeNode.setExpand(true);			
					//加载子单位、部门节点
					getChileNodeByUnit(tempTreeNode,nodeList);
				}
				
			} else{//数据库中无该uid的组织结构则在绑定用户列表里加载组织结构名称
				// The fallback runs only when the DAO returns null; an empty list takes the first
				// branch and adds nothing. It adds one childless root for each bound user whose
				// uid matches the current global uid and whose type is STAFF, built from only the
				// binding's unit id and name.
				if(GlobalVariable.getInstance().getBind_users_list() != null) {
					for (BindUser bindUser : GlobalVariable.getInstance().getBind_users_list()) {
						if(bindUser.getUid() == GlobalVariable.getInstance().getUid().longValue() && bindUser.getType() == UserInfo.STAFF) {
							OapUnit oapUnit = new OapUnit();
							oapUnit.setUid(GlobalVariable.getInstance().getUid());
							oapUnit.setUnitid(bindUser.getUnitid());
							oapUnit.setName(bindUser.getUnitname());
							TreeNode tempTreeNode = new TreeNode(oapUnit);
							tempTreeNode.setLevel(0);
							tempTreeNode.setExpand(true);
							nodeList.add(tempTreeNode);
						}
					}
				}
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}		

	}

	
	
	/**
	 * 建立部门成员节点
	 * @param nodeList   待建立的节点列表
	 * @param uid   用户id
	 * @param flag  1：仅建立班级节点 3：建立班级和单位节点 其他：仅建立单位节点
	 */
	public void buildMemberNode(List<TreeNode> nodeList,long uid,int flag) {
		// Worked flags: 1 builds only the class tree and returns, 3 builds classes first and then
		// appends units after them, and any other value, e.g. 0 or 2, skips classes and builds
		// units only.
		if(flag == 1 || flag == 3) {
			//班级成员
			buildClasses(nodeList, uid);
			
			if(flag == 1) return;
		}
		
		try {
			if (nodeList == null) {
				nodeList = new ArrayList<TreeNode>();
			}
			//从数据库中加载绑定用户单位信息，完成第一层节点（单位）的建立
			List<OapUnit> unitList = DaoFactory.getInstance().getOapUnitDao().searchUnitByLevel(uid, 1);
			// Only the level-0 unit roots go into nodeList here; departments, sub-units and
			// members are attached to the node objects alone, with user counts summed upward.
			if (unitList != null) {
				for (OapUnit oapUnit : unitList) {
					
					TreeNode tempTreeNode = new TreeNode(oapUnit);
					nodeList.add(tempTreeNode);
					tempTreeNode.setLevel(0);
					tempTreeNode.setExpand(true);
									
					// This overrides the setExpand(true) above, because getChileNodeByMember
					// starts by marking its node collapsed, so each root ends up closed with its
					// children ready for expandTreeNode.
					getChileNodeByMember(tempTreeNode,nodeList);
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * 加载子单位、部门信息
	 * @param parentTreeNode  父节点
	 * @param nodeList 总的树节点
	 */
	public void getChileNodeByUnit(TreeNode parentTreeNode , List<TreeNode> nodeList) {
		// A null parent or list does nothing. Node types other than unit and department fall
		// through the switch and are only marked expanded.
		if(parentTreeNode == null || nodeList == null) return ;
		if(parentTreeNode != null) {
			parentTreeNode.setExpand(true);
		}
		switch (parentTreeNode.getType()) {
		case TreeNode.OAPUNITNODETYPE:// 如果是单位节点
			//加载子结构，部门
			List<OapDepart> departList = OapDepartManager.getInstance().searchDeparts(parentTreeNode.getUnit().getUid(), parentTreeNode.getUnit().getUnitid(),0);
			if(departList != null)
			{
				for(int i = 0; i <departList.size(); i++)
				{
					TreeNode tempTreeNode = new TreeNode(departList.get(i));
					tempTreeNode.setLevel(parentTreeNode.getLevel() + 1);
					tempTreeNode.setParent(parentTreeNode);
					parentTreeNode.addChildTreeNode(tempTreeNode);
					// Each child is appended before its own recursion, so its descendants follow
					// it directly: unit U with departments D1 (holding D1a) and D2 yields U, D1,
					// D1a, D2.
					nodeList.add(tempTreeNode);

					getChileNodeByUnit(tempTreeNode,nodeList);
				}
			}
			
			//加载子单位
			List<OapUnit> unitList = DaoFactory.getInstance().getOapUnitDao().searchUnitByParentId(parentTreeNode.getUnit().getUid(),parentTreeNode.getUnit().getUnitid());
			// Sub-units are looked up by the parent unit id, come after all departments in the
			// list, and are flagged with isLoadService 0.
			if(unitList != null) {
				for (int i = 0; i < unitList.size(); i++) {
					TreeNode tempTreeNode = new TreeNode(unitList.get(i));
					tempTreeNode.setParent(parentTreeNode);
					tempTreeNode.setIsLoadService(0);
					tempTreeNode.setLevel(parentTreeNode.getLevel() + 1);
					nodeList.add(tempTreeNode);
					parentTreeNode.addChildTreeNode(tempTreeNode);
					getChileNodeByUnit(tempTreeNode,nodeList);

				}
			}
			
			break;

		case TreeNode.OAPDEPARTNODETYPE:// 如果是部门节点
			// The department branch recurses only into sub-departments, and no member nodes are
			// built on this path.
			List<OapDepart> departList1 = OapDepartManager.getInstance().searchDeparts(parentTreeNode.getDepart().getUid(),parentTreeNode.getDepart().getUnitid(),parentTreeNode.getDepart().getDeptid());
			if(departList1 != null)
			{
				for(int i = 0; i <departList1.size(); i++)
				{
					TreeNode tempTreeNode = new TreeNode(departList1.get(i));
					tempTreeNode.setLevel(parentTreeNode.getLevel() + 1);
					tempTreeNode.setParent(parentTreeNode);
					nodeList.add(tempTreeNode);
					parentTreeNode.addChildTreeNode(tempTreeNode);
					getChileNodeByUnit(tempTreeNode,nodeList);
				}
			}
			
			break;
		}
	}

	/**
	 * 加载子节点信息
	 * @param parentTreeNode  父节点
	 * @param nodeList 总的树节点列表
	 */
	public int getChileNodeByMember(TreeNode parentTreeNode, List<TreeNode> nodeList) {
		if (parentTreeNode == null || nodeList == null)	return 0;
		// The count is the number of member relations in this subtree. Each unit and department
		// node stores its own total through setUserCount, and the total is returned to the caller
		// for summing.
		int userCount = 0;
		parentTreeNode.setExpand(false);
		switch (parentTreeNode.getType()) {
		case TreeNode.OAPUNITNODETYPE:// 如果是单位节点
			//加载子结构，部门
			List<OapDepart> departList = OapDepartManager.getInstance().searchDeparts(parentTreeNode.getUnit().getUid(), parentTreeNode.getUnit().getUnitid(),0);
			if(departList != null)
			{
				for(int i = 0; i <departList.size(); i++)
				{
					TreeNode tempTreeNode = new TreeNode(departList.get(i));
					tempTreeNode.setLevel(parentTreeNode.getLevel() + 1);
					tempTreeNode.setParent(parentTreeNode);
					parentTreeNode.addChildTreeNode(tempTreeNode);
					
					// Children are linked into the tree but never added to nodeList, unlike
					// getChileNodeByUnit, so they stay hidden until expandTreeNode inserts them.
					userCount += getChileNodeByMember(tempTreeNode,nodeList);
				}
			}
			
			//加载子单位
			List<OapUnit> unitList = DaoFactory.getInstance().getOapUnitDao().searchUnitByParentId(parentTreeNode.getUnit().getUid(),parentTreeNode.getUnit().getUnitid());
			if(unitList != null) {
				for (int i = 0; i < unitList.size(); i++) {
					TreeNode tempTreeNode = new TreeNode(unitList.get(i));
					tempTreeNode.setParent(parentTreeNode);
					tempTreeNode.setIsLoadService(0);
					tempTreeNode.setLevel(parentTreeNode.getLevel() + 1);
					parentTreeNode.addChildTreeNode(tempTreeNode);
					
					userCount += getChileNodeByMember(tempTreeNode,nodeList);
				}
			}
			// A unit's count is only the sum of what its departments and sub-units returned,
			// because units have no direct member list here.
			parentTreeNode.setUserCount(userCount);
			break;

		case TreeNode.OAPDEPARTNODETYPE:// 如果是部门节点
			//加载部门
			List<OapDepart> departList1 = OapDepartManager.getInstance().searchDeparts(parentTreeNode.getDepart().getUid(), parentTreeNode.getDepart().getUnitid(),parentTreeNode.getDepart().getDeptid());
			if(departList1 != null)
			{
				// Sub-departments are built and counted before this department's own members, so
				// they precede the members among the children.
				for(int i = 0, count = departList1.size(); i < count; i++)
				{
					TreeNode tempTreeNode = new TreeNode(departList1.get(i));
					tempTreeNode.setLevel(parentTreeNode.getLevel() + 1);
					tempTreeNode.setParent(parentTreeNode);
					parentTreeNode.addChildTreeNode(tempTreeNode);					
					userCount += getChileNodeByMember(tempTreeNode,nodeList);
				}
			}
			
			//加载子成员
			List<OapUnitRelation> userList = DaoFactory.getInstance().getOapUnitRelationDao().searchUnitRelation(parentTreeNode.getDepart().getUid(),parentTreeNode.getDepart().getUnitid(),parentTreeNode.getDepart().getDeptid());
			if(userList != null) {
				for (int i = 0, count = userList.size(); i < count; i++) {
					TreeNode tempTreeNode = new TreeNode(userList.get(i));
					tempTreeNode.setLevel(parentTreeNode.getLevel() + 1);
					tempTreeNode.setParent(parentTreeNode);
					parentTreeNode.addChildTreeNode(tempTreeNode);
					getChileNodeByUnit(tempTreeNode,nodeList);	
				}
				// Members are counted by list size: a department with 3 members and one
				// sub-department holding 2 stores 5 and returns 5 to its unit.
				userCount += userList.size();
			}
			parentTreeNode.setUserCount(userCount);
			break;
		}
		return userCount;
	
	}
	
	
			
	/**
	 * 展开子节点列表
	 * @param list  展开节点总列表
	 * @param position  父节点位置
	 * @return  增加的节点总数
	 */
	public int expandTreeNode(List<TreeNode> list, int position) {
		// A position at or past the end returns 0. A negative position is not guarded and makes
		// list.get throw.
		if (list == null || list.size() == 0 || position >= list.size()) {
			return 0;
		}
		TreeNode treeNode = list.get(position);
		int addCount = 0;
		// The node is marked expanded even when it has no children to show.
		treeNode.setExpand(true);

		if (treeNode.getChildrenTreeNodeList() == null
				|| treeNode.getChildrenTreeNodeList().size() == 0) {
			return 0;
		}
		for (TreeNode nodeTem : treeNode.getChildrenTreeNodeList()) {
			// Each child goes directly after the parent and after everything already inserted for
			// earlier siblings. After the increment, position + addCount is the index of the child
			// just inserted.
			list.add(position + addCount + 1, nodeTem);
			addCount++;
			if (nodeTem.isExpanded()) {
				// A child already marked expanded is reopened at its own index, and its inserted
				// total is added to addCount. Example: parent at 4 with children A (expanded, two
				// leaves) and B puts A at 5, A's children at 6 and 7, B at 8, and returns 4.
				addCount = addCount + expandTreeNode(list, position + addCount);
			}
		}
		return addCount;

	}
		
	/**
	 * 闭合子节点
	 * @param nodeList 节点数据源
	 * @param treeNode  当前操作的树节点
	 * @param flag  为true时把当前节点置为闭合状态，子节点保留各自的展开状态
	 */
	public synchronized void collTreeNode(List<TreeNode> nodeList, TreeNode treeNode, boolean flag) {
		// The method is synchronized on the shared instance, so collapses run one at a time. A
		// childless node or an empty list returns before flag is applied, so such a node keeps its
		// expanded state.
		if (nodeList == null || nodeList.size() == 0 || treeNode == null
				|| treeNode.getChildrenTreeNodeList() == null
				|| treeNode.getChildrenTreeNodeList().size() == 0) {				
			return;
		}
		// Only the top call passes true; recursion passes false, so descendants keep their own
		// expanded state and expandTreeNode reopens them the same way.
		if (flag) {
			treeNode.setExpand(false);
		}
		List<TreeNode> treeNodeList = treeNode.getChildrenTreeNodeList();
		//闭合子节点，递归删除
		for(TreeNode treeNodeTemp : treeNodeList) {
			// Descendants are removed depth-first before the child itself. List.remove drops only
			// the first element equal to the child and does nothing for a child not in the list.
			collTreeNode(nodeList, treeNodeTemp,false);
			
			nodeList.remove(treeNodeTemp);
			
		}			
		
				
	}
	
	/**
	 * 构建班级树形视图
	 * @param nodeList  待建立的树形节点列表
	 * @param uid     用户id
	 */
	public void buildClasses(List<TreeNode> nodeList, long uid) {
		// A current user is required, and only STAFF, STUDENT and PARENT users build anything;
		// other types leave nodeList unchanged.
		if(GlobalVariable.getInstance().getCurrentUser() == null) return ;
		switch (GlobalVariable.getInstance().getCurrentUser().getType()) {
		case UserInfo.STAFF:
		case UserInfo.STUDENT:
		case UserInfo.PARENT:
			if(nodeList == null) 
				nodeList = new ArrayList<TreeNode>();
			//从数据库中加载班级信息
			List<OapClass> oapClassList = DaoFactory.getInstance().getOapClassDao().searchOapClasss(uid);
			// When the user has no classes, nothing is added, not even the group root.
			if(oapClassList == null || oapClassList.size() == 0) return ;
			
			//建立班级父节点,并把它添加到节点列表中
			TreeNode classTreeNode = new TreeNode();
			// One virtual root with id 0 sits at level 0 and groups all classes. It starts
			// collapsed, and the classes hang under it as level-1 children.
			VirtualNode virtualNode = new VirtualNode();
			virtualNode.setVirtualId(0);
			classTreeNode.setVirtualNode(virtualNode);
			classTreeNode.setLevel(0);
			nodeList.add(classTreeNode);
			classTreeNode.setExpand(false);
			classTreeNode.setIsLoadService(1);
			classTreeNode.setAlreadyRead(true);
			
			boolean expand = false;
			//配置班级节点
			if(oapClassList != null) {
				int userCount = 0;
				for (OapClass oapClass : oapClassList) {
					
					TreeNode tempTreeNode = new TreeNode(oapClass);
					expand = false;
					tempTreeNode.setExpand(expand);
					if(false)
						nodeList.add(tempTreeNode);
					
					tempTreeNode.setLevel(1);
					tempTreeNode.setExpand(expand);
					tempTreeNode.setParent(classTreeNode);
					classTreeNode.addChildTreeNode(tempTreeNode);
					tempTreeNode.setAlreadyRead(true);
					tempTreeNode.setIsLoadService(1);
					
					int personCount = 0;
				
					//获取学生
					int userCount1 = buildStudendClassesNode(nodeList, tempTreeNode, uid, oapClass.getClassid(),expand && false);
					personCount += userCount1;
			
					//获取教师
					int userCount2=buildMasterClassesNode(nodeList, tempTreeNode, uid, oapClass.getClassid(), expand && false);
					personCount += userCount2;
			
					//获取监护人
					int userCount3 = buildGuardianClassesNode(nodeList, tempTreeNode, uid, oapClass.getClassid(), expand && false);
					personCount += userCount3;
	
					// A class's count is the sum of its three group sizes, and the root sums over
					// classes: classes with 30+2+25 and 28+3+20 store 57 and 51, and the root
					// stores 108.
					tempTreeNode.setUserCount(personCount);
					userCount += personCount;
				}
				classTreeNode.setUserCount(userCount);
			}
		
			break;
		
		}
	}
	
	
	
	/**
	 * 构建学生树形节点
	 * @param nodeList  待建立的树形节点列表
	 * @param uid     用户id
	 */
	public int buildStudendClassesNode(List<TreeNode> nodeList, TreeNode parentNode,long uid, int classId, boolean expandFlag) {
		boolean expand = false;
		// A null result skips the group and returns 0, while an empty list still creates an empty
		// student group with count 0.
		List<OapClassRelation> studendList = DaoFactory.getInstance().getOapClassRelationDao().searchClassRelation(uid,classId,OapClassRelation.STUDENT);
		if(studendList != null) {
			TreeNode studendTreeNode = new TreeNode();
			VirtualNode virtualNode = new VirtualNode();
			// Virtual id 1 tags the student group, against 2 for teachers and 3 for guardians in
			// the sibling builders, and each group carries its class id.
			virtualNode.setVirtualId(1);
			virtualNode.setClassid(classId);
			studendTreeNode.setVirtualNode(virtualNode);
			if(expandFlag)
				nodeList.add(studendTreeNode);
			studendTreeNode.setLevel(parentNode.getLevel() + 1);
			studendTreeNode.setParent(parentNode);
			parentNode.addChildTreeNode(studendTreeNode);
			studendTreeNode.setExpand(expandFlag);
			studendTreeNode.setIsLoadService(1);
			studendTreeNode.setAlreadyRead(true);
			studendTreeNode.setUserCount(studendList.size());
			int index = 0;
			for (OapClassRelation studend : studendList) {
				index++;
				TreeNode tempTreeNode = new TreeNode(studend);
				tempTreeNode.setLevel(studendTreeNode.getLevel()+1);
				tempTreeNode.setParent(studendTreeNode);
				// Each member node also records the class id directly, not only through its
				// virtual parent.
				tempTreeNode.setClassid(classId);
				studendTreeNode.addChildTreeNode(tempTreeNode);	
				if(index == studendList.size() - 1) {
					if(expandFlag && expand) {
						nodeList.addAll(studendTreeNode.getChildrenTreeNodeList());
					}
				}
			}
			return studendList.size();
		}
		return 0;
	}
	
	
	/**
	 * 构建老师树形节点
	 * @param nodeList  待建立的树形节点列表
	 * @param uid     用户id
	 */
	public int buildMasterClassesNode(List<TreeNode> nodeList, TreeNode parentNode,long uid, int classId, boolean flag) {
		boolean expand = false;
		
		//加载班级老师
		List<OapClassRelation> masterList = DaoFactory.getInstance().getOapClassRelationDao().searchClassRelation(uid,classId,OapClassRelation.MASTER);
		// As with students, a null list returns 0 and adds no teacher group, while an empty list
		// still attaches an empty group.
		if(masterList != null) {
			TreeNode masterTreeNode = new TreeNode();
			VirtualNode virtualNode = new VirtualNode();
			virtualNode.setVirtualId(2);
			virtualNode.setClassid(classId);
			masterTreeNode.setVirtualNode(virtualNode);
			if(flag)
				nodeList.add(masterTreeNode);
			masterTreeNode.setLevel(parentNode.getLevel() + 1);
			masterTreeNode.setParent(parentNode);
			parentNode.addChildTreeNode(masterTreeNode);
			masterTreeNode.setExpand(flag);
			masterTreeNode.setExpand(expand);
			masterTreeNode.setIsLoadService(1);
			masterTreeNode.setAlreadyRead(true);
	
			int index = 0;
			for (OapClassRelation master : masterList) {
				index++;
				TreeNode tempTreeNode = new TreeNode(master);				
				tempTreeNode.setLevel(masterTreeNode.getLevel()+1);
				tempTreeNode.setParent(masterTreeNode);
				tempTreeNode.setClassid(classId);
				if(index == masterList.size() - 1) {
					if(flag && expand) {
						nodeList.addAll(masterTreeNode.getChildrenTreeNodeList());
					}
				}
				masterTreeNode.addChildTreeNode(tempTreeNode);			
	
				// The teacher's user record is requested from the cache by fid for each entry, and
				// the returned value is not used here.
				UserCacheManager.getInstance().getUser(master.getFid());
			}
			// The count is read from the group node's child list rather than from masterList, and
			// the same figure is returned to buildClasses.
			masterTreeNode.setUserCount(masterTreeNode.getChildrenTreeNodeList().size());
			return masterTreeNode.getChildrenTreeNodeList().size();
		}
		return 0;
	}
	
	
	/**
	 * 构建家长树形节点
	 * @param nodeList  待建立的树形节点列表
	 * @param uid     用户id
	 */
	public int buildGuardianClassesNode(List<TreeNode> nodeList, TreeNode parentNode,long uid, int classId, boolean flag) {
		boolean expand = false;
		
		//加载监护人
		List<OapClassRelation> guardianList = DaoFactory.getInstance().getOapClassRelationDao().searchClassRelation(uid,classId,OapClassRelation.GUARDIAN);
		if(guardianList != null) {
			TreeNode guardianTreeNode = new TreeNode();
			VirtualNode guardianNode = new VirtualNode();
			guardianNode.setVirtualId(3);
			guardianNode.setClassid(classId);
			guardianTreeNode.setVirtualNode(guardianNode);
			if(flag)
				nodeList.add(guardianTreeNode);
			guardianTreeNode.setLevel(parentNode.getLevel() + 1);
			guardianTreeNode.setParent(parentNode);
			parentNode.addChildTreeNode(guardianTreeNode);
			guardianTreeNode.setExpand(flag);
			guardianTreeNode.setIsLoadService(1);
			guardianTreeNode.setAlreadyRead(true);
			// The count is taken from the query result size before any member nodes are attached.
			guardianTreeNode.setUserCount(guardianList.size());
			guardianTreeNode.setExpand(expand);
			
			int index = 0;
			for (OapClassRelation guardian : guardianList) {
				index++;
				TreeNode tempTreeNode = new TreeNode(guardian);
				tempTreeNode.setLevel(guardianTreeNode.getLevel() + 1);
				tempTreeNode.setParent(guardianTreeNode);	
				tempTreeNode.setClassid(classId);
				
				// Each guardian's user record is requested from the cache by fid, and the returned
				// value is not used here.
				UserCacheManager.getInstance().getUser(guardian.getFid());
				
				guardianTreeNode.addChildTreeNode(tempTreeNode);
				if(index == guardianList.size()-1) {
					if(flag && expand) {
						nodeList.addAll(guardianTreeNode.getChildrenTreeNodeList());
					}
				}
			}
			return guardianList.size();
		}
		return 0;
	}
	
}
