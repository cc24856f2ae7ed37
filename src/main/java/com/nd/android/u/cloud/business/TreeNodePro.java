/*
 * Builds and maintains the flat list of visible rows for an organisation and class tree, and
 * tracks check states on it. buildUnit and buildClasses create TreeNode objects from database
 * rows, put each into TreeNodeCacheManager and append the Node of each visible row to the caller's
 * nodeList in display order. getChileNodeByDB and the build*ClassesNode helpers recurse below
 * those rows and return member counts. setExpandNodeByDB, addChildNode, setCollNode and
 * resetLoaderNode then add or remove rows around a given position when a node is expanded,
 * collapsed or resorted. setChecked and setHalfChecked push a check toggle down to children and up
 * to ancestors; user selection is held in TreeNodeStatusObserverListeren, and getChildNodeStatus
 * recomputes group states from the leaves.
 */
package com.nd.android.u.cloud.business;

import com.nd.android.u.cloud.bean.Node;
import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.bean.OapClassRelation;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.bean.UserInfo;
import com.nd.android.u.cloud.bean.VirtualNode;
import com.nd.android.u.cloud.cache.TreeNodeCacheManager;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapDepartManager;
import com.nd.android.u.cloud.ui.event.TreeNodeStatusObserverListeren;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/****************************************************************************************
 * 对树结构节点处理
 * 
 */
public class TreeNodePro {
	
	private static final String TAG = "TreeNodePro";
	/**
	 * Created eagerly as the single instance. The constructor is private, so getInstance is the
	 * only way in, and the comparator fields below are shared by every caller.
	 */
	private static TreeNodePro instance = new TreeNodePro();
	/**
	 * Used for every sort of user child lists in this class. It keeps scratch values in its own
	 * fields while comparing.
	 */
	ComparatorTreeNode comparatorTreeNode = new ComparatorTreeNode();
	/**
	 * Orders raw OapUnitRelation rows before tree nodes are made from them, in setExpandNodeByDB
	 * and sortChildClassRelation.
	 */
	ComparatorUnitRelation mComparatorUnitRelation = new ComparatorUnitRelation();
	
	private TreeNodePro() {
	}
	
	/**
	 * Tree state lives in TreeNodeCacheManager and in the callers' lists. This object holds only
	 * the two comparators and tnObserver.
	 */
	public static TreeNodePro getInstance() {
		return instance;
	}
	
	
	/**
	 * 构建云服务部门树的相关node
	 * @param nodeList 保存node的列表
	 * @param uid 登录者的id
	 * @param type 1：第一次加载，2：刷新
	 * @param isCalculate 是否计算总人数
	 */
	public void buildUnit(List<Node> nodeList, long uid, int type,boolean isCalculate){
		// Any exception while reading or building is printed and swallowed. The caller keeps
		// whatever rows were appended before the failure.
		try {
			// A null list is replaced by a local one. In that case the built rows never reach the
			// caller, and only the cache is updated.
			if (nodeList == null){
				nodeList = new ArrayList<Node>();
			}	
			// Only units at level 1 for this user become roots. Each is shown at level 0 and then
			// filled from the database.
			List<OapUnit> unitList = DaoFactory.getInstance().getOapUnitDao().searchUnitByLevel(uid, 1);
			if(unitList != null) {
				for(OapUnit unit : unitList) {
					TreeNode treenode = new TreeNode(unit);
					// The unit's row is appended before its children, so the list stays in
					// depth-first display order.
					nodeList.add(treenode.getNode());
					treenode.setLevel(0);
					TreeNode treeNodeTemp = TreeNodeCacheManager.getInstance().getTreeNode(treenode.getNode());
					if (treeNodeTemp != null && type == 1) {
						treeNodeTemp.isExpanded();
					}
					// 顶级单位节点始终展开
					boolean expandFlag = true;
					treenode.setExpand(expandFlag);
					// The node must be cached before getChileNodeByDB runs, because that method
					// looks the parent up in the cache by its Node.
					TreeNodeCacheManager.getInstance().putCache(treenode);
					treenode.setIsLoadService(1);
					int count = 0;
					// Because expandFlag is true, the direct departments, sub-units and users of
					// each top unit are always appended to nodeList.
					count += getChileNodeByDB(treenode.getNode(), nodeList,expandFlag,isCalculate);
					if (isCalculate) {
						// When counting is off, the stored user count is left as it was.
						treenode.setUserCount(count);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 从数据库构建node下的子节点
	 * @param node 父节点
	 * @param nodeList 保存node的列表
	 * @param expandFlag 父节点是否展开
	 * @param isCalculate 是否计算总人数
	 * @return 该节点下的人数
	 */
	public int getChileNodeByDB(Node node, List<Node> nodeList,boolean expandFlag,boolean isCalculate) {
		int count = 0;
		if (node == null || nodeList == null){
			return count;
		}
		// The cached TreeNode for node is used, so the node has to be put in the cache first. Its
		// child lists are cleared and rebuilt on each call, so repeated calls do not stack
		// duplicate children.
		TreeNode treeNode = TreeNodeCacheManager.getInstance().getTreeNode(node);
		if (treeNode != null) {
			treeNode.setExpand(expandFlag);
		}
		
		if (treeNode.getChildreNodeList() != null) {
			treeNode.getChildreNodeList().clear();
		}
		
		if (treeNode.getUserchildrenList() != null) {
			treeNode.getUserchildrenList().clear();
		}
		
		// Marks the node as not yet read. The class builders and setExpandNodeByDB set this to
		// true instead.
		treeNode.setAlreadyRead(false);
		switch (node.getType()) {
		case TreeNode.OAPUNITNODETYPE:// 单位节点
		{
			// The top-level departments of the unit are found by passing 0 as the parent
			// department id.
			List<OapDepart> childDepartList = OapDepartManager.getInstance().searchDeparts(treeNode.getUnit().getUid(), treeNode.getUnit().getUnitid(), 0);
			if(childDepartList != null) {
				int departSize = childDepartList.size();
				for(int index = 0; index < departSize; index++) {
					TreeNode childNode = new TreeNode(childDepartList.get(index));
					childNode.setLevel(treeNode.getLevel() + 1);
					childNode.setParent(treeNode);
					boolean expand=false;
					// The cached copy from an earlier build is read before putCache replaces it. A
					// department the user had expanded therefore stays expanded after a rebuild.
					TreeNode treeNodeTemp = TreeNodeCacheManager.getInstance().getTreeNode(childNode.getNode());
					// When the parent is collapsed, the child row is not listed and expand stays
					// false. The recursion below then runs only for counting.
					if (expandFlag == true) {
						nodeList.add(childNode.getNode());
						if (treeNodeTemp != null && treeNodeTemp.isExpanded()) {
							expand = treeNodeTemp.isExpanded();
						} 
						
						childNode.setExpand(expand);
					}
					TreeNodeCacheManager.getInstance().putCache(childNode);
					treeNode.addChildNode(childNode);
					// Recursing when isCalculate is set gives a full head count, even through
					// collapsed departments. With both flags off the subtree is not loaded at all.
					// Example: a unit with 2 direct users and two departments of 3 and 4 users
					// gets 9.
					if (isCalculate || expand == true) {
						count += getChileNodeByDB(childNode.getNode(), nodeList,expand,isCalculate);
					}
					
				}
			}
			
			// Child units are listed after the departments. Unlike the top units, they are marked
			// with isLoadService 0.
			List<OapUnit> childUnitList = DaoFactory.getInstance().getOapUnitDao().searchUnitByParentId(treeNode.getUnit().getUid(), treeNode.getUnit().getUnitid());
			if(childUnitList != null) {
				for(int index = 0; index < childUnitList.size(); index++) {
					TreeNode childNode = new TreeNode(childUnitList.get(index));
					boolean expand = false;
					childNode.setParent(treeNode);
					childNode.setIsLoadService(0);
					childNode.setLevel(treeNode.getLevel() + 1);
					TreeNode treeNodeTemp = TreeNodeCacheManager.getInstance().getTreeNode(childNode.getNode());
					if (expandFlag == true) {
						nodeList.add(childNode.getNode());
						if (treeNodeTemp != null && treeNodeTemp.isExpanded()) {
							expand = treeNodeTemp.isExpanded();
							treeNodeTemp.setExpand(expand);
						} 
					}
					TreeNodeCacheManager.getInstance().putCache(childNode);
					treeNode.addChildNode(childNode);
					if (expand == true || isCalculate) {// 子单位已经展开或需要计算人数时,加载其子节点
						count += getChileNodeByDB(childNode.getNode(), nodeList,expand,isCalculate);
					}
				}
			}
			
			// These are the direct users of the unit. The department id passed is the unit node's
			// own deptid.
			List<OapUnitRelation> childUserList = DaoFactory.getInstance().getOapUnitRelationDao().searchUnitRelation(treeNode.getUnit().getUid(), treeNode.getUnit().getUnitid(), treeNode.getDeptid());
			if(childUserList != null) {
				// User rows are built only when the unit is expanded and the node carries
				// department id 0. The users are counted either way.
				if (expandFlag == true && treeNode.getDeptid() == 0) {
					// 是否复用空白节点
					boolean hasEmpty = false;
					TreeNode tempTreeNode = null;
					for(int index = 0; index < childUserList.size(); index++) {
						TreeNode node1;
						if(hasEmpty) {
							tempTreeNode.setEmpty();
							node1 = tempTreeNode;
							node1.setUser(childUserList.get(index));
							hasEmpty = false;
							tempTreeNode = null;
						}
						else {
							node1 = new TreeNode(childUserList.get(index));
						}
						TreeNodeCacheManager.getInstance().putCache(node1);
						node1.setLevel(treeNode.getLevel() + 1);
						node1.setParent(treeNode);
						treeNode.addUserChildNode(node1);
					}
					
					// 对treeNode.getUserchildrenList()按激活状态和姓名全拼排序
					Collections.sort(treeNode.getUserchildrenList(), comparatorTreeNode);
					// Users are appended after all department and unit rows, and after any rows
					// those children added recursively, so a unit's users show below its
					// sub-groups.
					nodeList.addAll(treeNode.getUserchildrenList());
				}
				
				// count adds this node's users to whatever the recursion returned for its
				// children.
				count += childUserList.size();
			}
			if (isCalculate) {
				treeNode.setUserCount(count);
			}
		}
			break;
		case TreeNode.OAPDEPARTNODETYPE:// 部门节点
		{
			// In a department the order is the reverse of a unit: user rows come first, then
			// sub-departments.
			List<OapUnitRelation> childUserList = DaoFactory.getInstance().getOapUnitRelationDao().
					searchUnitRelation(treeNode.getDepart().getUid(), treeNode.getDepart().getUnitid(), treeNode.getDepart().getDeptid());
			if(childUserList != null) {
				// In a department, user rows are built only when the department is expanded. Their
				// number goes into count either way.
				if (expandFlag == true) {
					// 是否复用空白节点
					boolean hasEmpty = false;
					TreeNode tempTreeNode = null;
					for(int index = 0; index < childUserList.size(); index++) {
						TreeNode node1;
						if(hasEmpty) {
							tempTreeNode.setEmpty();
							node1 = tempTreeNode;
							node1.setUser(childUserList.get(index));
							hasEmpty = false;
							tempTreeNode = null;
						}
						else {
							node1 = new TreeNode(childUserList.get(index));
						}
						TreeNodeCacheManager.getInstance().putCache(node1);
						node1.setLevel(treeNode.getLevel() + 1);
						node1.setParent(treeNode);
						treeNode.addUserChildNode(node1);
					}
					
					// 对treeNode.getUserchildrenList()按激活状态和姓名全拼排序
					Collections.sort(treeNode.getUserchildrenList(), comparatorTreeNode);
					nodeList.addAll(treeNode.getUserchildrenList());
				}
				count += childUserList.size();
			}
			// Sub-departments are found by passing this department's own deptid as the parent id.
			List<OapDepart> childDepartList = OapDepartManager.getInstance().searchDeparts(treeNode.getDepart().getUid(),treeNode.getDepart().getUnitid(),treeNode.getDepart().getDeptid());
			if(null != childDepartList){
				int departSize = childDepartList.size();
				for(int index = 0; index < departSize; index++) {
					TreeNode childNode = new TreeNode(childDepartList.get(index));
					childNode.setLevel(treeNode.getLevel() + 1);
					childNode.setParent(treeNode);
					// Here the child is linked to the parent before the cache lookup. The old
					// cached entry is still read before putCache overwrites it, as in the unit
					// case.
					treeNode.addChildNode(childNode);
					boolean expand = false;
					TreeNode treeNodeTemp = TreeNodeCacheManager.getInstance().getTreeNode(childNode.getNode());
					TreeNodeCacheManager.getInstance().putCache(childNode);
					if (expandFlag == true) {
						nodeList.add(childNode.getNode());
						if (treeNodeTemp != null && treeNodeTemp.isExpanded()) {
							expand = treeNodeTemp.isExpanded();
						} 
					}
					
					if (isCalculate == true || expand == true) {
						count += getChileNodeByDB(childNode.getNode(), nodeList,expand,isCalculate);
					}
				}
			}
			if (isCalculate) {
				treeNode.setUserCount(count);
			}
		}
			break;
		default:
			break;
		}
		// Returns 0 for node types other than unit and department, and for null input.
		return count;
	}
	
	/**
	 * 创建几个虚拟根节点下教学班级的相关node
	 * @param nodeList 保存node的列表
	 * @param uid 登录者的id
	 * @param type 1：第一次加载，2：刷新
	 * @param isCalculate true 全部计算总人数 ，false按展开状态计算人数
	 */
	public void buildClasses(List<Node> nodeList,long uid, int type,boolean isCalculate) {
		// 只有家长、老师和学生才有这几个虚拟根结点
		if (GlobalVariable.getInstance().getCurrentUser() == null) {
			return ;
		}
		
		// Only staff, student and parent users get the class branch. Other user types add nothing.
		switch (GlobalVariable.getInstance().getCurrentUser().getType()) {
		case UserInfo.STAFF:
		case UserInfo.STUDENT:
		case UserInfo.PARENT:{
			if (nodeList == null) {
				nodeList = new ArrayList<Node>();
			}
			List<OapClass> classList = DaoFactory.getInstance().getOapClassDao().searchOapClasss(uid);
			
			// 没有班级时不生成班级父结点
			if (classList == null || classList.size() == 0) {
				// break leaves the switch, so no class root is created and nothing is cached.
				break;
			}
			
			boolean expandFlag = false;
			// The class root is a virtual node with virtual id 0. It is shown at level 0, after
			// whatever rows are already in nodeList.
			TreeNode classRootNode = new TreeNode();
			VirtualNode virtualNode = new VirtualNode();
			virtualNode.setVirtualId(0);
			classRootNode.setVirtualNode(virtualNode);
			nodeList.add(classRootNode.getNode());
			classRootNode.setLevel(0);
			TreeNode treenodeTemp = TreeNodeCacheManager.getInstance().getTreeNode(classRootNode.getNode());
			// On a first load (type 1) the root keeps its cached expand state. On any other type
			// it starts collapsed.
			if (type == 1) {
				if (treenodeTemp != null) {
					expandFlag =  treenodeTemp.isExpanded();
				} else {
					expandFlag = false;
				}
			}
			classRootNode.setExpand(expandFlag);
			classRootNode.setIsLoadService(1);
			classRootNode.setAlreadyRead(true);
			TreeNodeCacheManager.getInstance().putCache(classRootNode);
			if(classList != null) {
				int sum = 0;
				for (OapClass cls : classList) {
					TreeNode classnode = new TreeNode(cls);
					boolean classexpand = false;
					// Each class reads its previous expand state from the cache before the new
					// node replaces that entry.
					TreeNode treenodeclasstemp = TreeNodeCacheManager.getInstance().getTreeNode(classnode.getNode());
					if (treenodeclasstemp != null) {
						classexpand = treenodeclasstemp.isExpanded();
					}
					
					classnode.setExpand(classexpand);
					
					// Class rows are listed only when the root is expanded, but they are always
					// built and cached.
					if (expandFlag == true) {
						nodeList.add(classnode.getNode());
					}
					classnode.setLevel(1);
					classnode.setExpand(classexpand);
					classnode.setAlreadyRead(true);
					classnode.setParent(classRootNode);
					classRootNode.addChildNode(classnode);
					classnode.setIsLoadService(1);
					TreeNodeCacheManager.getInstance().putCache(classnode);
					int count = 0;
					// Group rows are listed only when both the class and the root are expanded.
					// The three helpers append in the order student, master, guardian, so their
					// rows follow the class row in that order. Example: 30 students, 1 master and
					// 25 guardians give 56 for the class.
					count += buildStudendClassesNode(nodeList,classnode, uid,cls.getClassid(),classexpand && expandFlag,isCalculate);
					count += buildMasterClassesNode(nodeList,classnode, uid,cls.getClassid(),classexpand && expandFlag,isCalculate);
					count += buildGuardianClassesNode(nodeList,classnode, uid,cls.getClassid(),classexpand && expandFlag,isCalculate);
					// sum adds up every class, so a person who is in two classes is counted twice
					// in the root total.
					sum += count;
					if (isCalculate)
					{
						classnode.setUserCount(count);
					}
				}
				if (isCalculate)
				{
					classRootNode.setUserCount(sum);
				}
			}
			break;
		}
		default:
			break;
		}
	}
	/**
	 * 创建班级名称节点下，学生子节点
	 * @param nodeList
	 * @param parentNode
	 * @param uid
	 * @param classid
	 * @param isExpand 是否将节点加入nodeList
	 * @param isCalculate 是否计算总人数
	 * @return 学生人数
	 */
	public int buildStudendClassesNode(List<Node> nodeList,TreeNode parentNode,long uid,int classid,boolean isExpand,boolean isCalculate)
	{
		boolean expand = false;
		// If the query yields null, the method returns 0 and adds no group. An empty list still
		// creates an empty student group.
		List<OapClassRelation> crList = DaoFactory.getInstance().getOapClassRelationDao().searchClassRelation(uid, classid, OapClassRelation.STUDENT);
		if(crList != null){
			// generate Student root node by mark 1 , at the same time ,still need to generate childnode from current class
			TreeNode studendNode = new TreeNode();
			VirtualNode virtualNode = new VirtualNode();
			// Virtual id 1 together with the class id identifies the student group, so each class
			// gets its own cache entry.
			virtualNode.setVirtualId(1);
			virtualNode.setClassid(classid);
			studendNode.setVirtualNode(virtualNode);
			if(isExpand == true){
				// The group row is listed whenever the caller says the class is visible, whatever
				// the group's own expand state.
				nodeList.add(studendNode.getNode());
			}
			// The lookup uses the new node's Node, so it finds the group state saved by an earlier
			// build of the same class.
			TreeNode treenodetemp = TreeNodeCacheManager.getInstance().getTreeNode(studendNode.getNode());
			if (treenodetemp != null) {
				expand = treenodetemp.isExpanded();
			}
			studendNode.setExpand(expand);
			
			studendNode.setLevel(parentNode.getLevel() +1);
			studendNode.setParent(parentNode);
			parentNode.addChildNode(studendNode);
			// The stored expand flag ends up as the cached state held in expand, which also
			// decides whether the member rows are listed.
			studendNode.setExpand(expand);
			studendNode.setIsLoadService(1);
			studendNode.setAlreadyRead(true);
			if (isCalculate) {
				studendNode.setUserCount(crList.size());
			}
			TreeNodeCacheManager.getInstance().putCache(studendNode);
			
			// index counts from 1, so index == size is true on the last relation. The sort and the
			// append then run once, with the full child list.
			int index = 0;
			for(OapClassRelation cr : crList){
				index++;
				TreeNode childNode = new TreeNode(cr);
				childNode.setLevel(studendNode.getLevel() + 1);
				childNode.setParent(studendNode);
				// 班级id,在聊天的时候会用到
				childNode.setClassid(classid);
				studendNode.addUserChildNode(childNode);
				// Members are listed only when the class is visible and the group was left
				// expanded. An empty relation list never reaches this test, so nothing is
				// appended.
				if(index == crList.size() && isExpand && expand)
				{
					Collections.sort(studendNode.getUserchildrenList(), comparatorTreeNode);
					nodeList.addAll(studendNode.getUserchildrenList());
				}
				TreeNodeCacheManager.getInstance().putCache(childNode);
			}
			return crList.size();
		}
		return 0;
	}
	
	/**
	 * 创建班级名称节点下，学生子节点，学生根节点插入到nodeList的指定位置
	 * @param nodeList
	 * @param parentNode
	 * @param uid
	 * @param classid
	 * @param isExpand 是否将节点加入nodeList
	 * @param isCalculate 是否计算总人数
	 * @param position 插入位置
	 * @return 学生人数
	 */
	public int buildStudendClassesNodeByDB(List<Node> nodeList,TreeNode parentNode,long uid,int classid,boolean isExpand,boolean isCalculate,int position)
	{
		boolean expand = false;
		// index starts at -1 and is raised before use, so it runs from 0 to size-1 and the last
		// element sits at size-1.
		int index = -1;
		List<OapClassRelation> crList = DaoFactory.getInstance().getOapClassRelationDao().searchClassRelation(uid, classid, OapClassRelation.STUDENT);
		if(crList != null){
			// generate Student root node by mark 1 , at the same time ,still need to generate childnode from current class
			TreeNode studendNode = new TreeNode();
			VirtualNode virtualNode = new VirtualNode();
			virtualNode.setVirtualId(1);
			virtualNode.setClassid(classid);
			studendNode.setVirtualNode(virtualNode);
			if(isExpand == true){
				// The group row goes in at position instead of at the end. The member rows below
				// are still appended at the end of the list.
				nodeList.add(position, studendNode.getNode());
			}
			TreeNode treenodetemp = TreeNodeCacheManager.getInstance().getTreeNode(studendNode.getNode());
			if (treenodetemp != null) {
				expand = treenodetemp.isExpanded();
			}
			studendNode.setExpand(expand);
			
			studendNode.setLevel(parentNode.getLevel() +1);
			studendNode.setParent(parentNode);
			parentNode.addChildNode(studendNode);
			// The stored expand flag becomes isExpand, which can differ from the cached state in
			// expand. That cached state is what decides whether members are listed.
			studendNode.setExpand(isExpand);
			studendNode.setIsLoadService(1);
			studendNode.setAlreadyRead(true);
			if (isCalculate) {
				studendNode.setUserCount(crList.size());
			}
			TreeNodeCacheManager.getInstance().putCache(studendNode);
			for(OapClassRelation cr : crList){
				index++;
				TreeNode childNode = new TreeNode(cr);
				childNode.setLevel(studendNode.getLevel() + 1);
				childNode.setParent(studendNode);
				// 班级id,在聊天的时候会用到
				childNode.setClassid(classid);
				 
				studendNode.addUserChildNode(childNode);
				if(index == crList.size()-1 && isExpand && expand)
				{
					Collections.sort(studendNode.getUserchildrenList(), comparatorTreeNode);
					nodeList.addAll(studendNode.getUserchildrenList());
					
				}
				TreeNodeCacheManager.getInstance().putCache(childNode);
			}
			return crList.size();
		}
		return 0;
	}
	
	
	/**
	 * 创建班级名称节点下，班主任子节点
	 * @param nodeList
	 * @param parentNode
	 * @param uid
	 * @param classid
	 * @param flag 是否将节点加入nodeList
	 * @param isCalculate 是否计算总人数
	 * @return 班主任人数
	 */
	public int buildMasterClassesNode(List<Node> nodeList,TreeNode parentNode,long uid,int classid,boolean flag,boolean isCalculate){
		
		boolean expand = false;
		
		// If the query yields null, the method returns 0 and adds no master group.
		List<OapClassRelation> crList = DaoFactory.getInstance().getOapClassRelationDao().searchClassRelation(uid, classid, OapClassRelation.MASTER);
		if(crList != null){
			TreeNode masterNode = new TreeNode();
			VirtualNode virtualNode = new VirtualNode();
			// Virtual id 2 together with the class id identifies the master group.
			virtualNode.setVirtualId(2);
			virtualNode.setClassid(classid);
			masterNode.setVirtualNode(virtualNode);
			if(flag == true) {
				nodeList.add(masterNode.getNode());
			}

			masterNode.setLevel(parentNode.getLevel() + 1);
			masterNode.setParent(parentNode);
			parentNode.addChildNode(masterNode);
			masterNode.setExpand(flag);
			TreeNode treenodetemp = TreeNodeCacheManager.getInstance().getTreeNode(masterNode.getNode());
			if (treenodetemp != null) {
				expand = treenodetemp.isExpanded();
			}
			
			// Here the cached state replaces flag as the stored expand value, as for the student
			// group.
			masterNode.setExpand(expand);
			masterNode.setIsLoadService(1);
			masterNode.setAlreadyRead(true);
			
			// 班主任
			int index = -1;
			for(OapClassRelation cr : crList) {
				index++;
				TreeNode childNode = new TreeNode(cr);
				childNode.setLevel(masterNode.getLevel() + 1);
				childNode.setParent(masterNode);
				masterNode.addUserChildNode(childNode);
				// 班级id,在聊天的时候会用到
				childNode.setClassid(classid);
				
				if(index == crList.size() - 1 && flag == true && expand) 
				{
					Collections.sort(masterNode.getUserchildrenList(), comparatorTreeNode);
					nodeList.addAll(masterNode.getUserchildrenList());
					
				}
				UserCacheManager.getInstance().getUser(cr.getFid());
				TreeNodeCacheManager.getInstance().putCache(childNode);
			}
				
				
			// The count is the size of the group's user child list after the loop. The student and
			// guardian builders return the relation list size instead.
			int countCalculate = masterNode.getUserchildrenList().size();
			if (isCalculate) {
				masterNode.setUserCount(countCalculate);
			}
			
			// The group is cached only after its children are attached. The student and guardian
			// groups are cached before their children.
			TreeNodeCacheManager.getInstance().putCache(masterNode);
			return countCalculate;
		}
		
		return 0;
	}
	
	/**
	 * 创建班级名称节点下，家长节点
	 * @param nodeList
	 * @param parentNode
	 * @param uid
	 * @param classid
	 * @param flag 是否将节点加入nodeList
	 * @param isCalculate 是否计算总人数
	 * @return 家长人数
	 */
	public int buildGuardianClassesNode(List<Node> nodeList,TreeNode parentNode,long uid,int classid, boolean flag,boolean isCalculate)
	{
		boolean expand = false;
		List<OapClassRelation> crList = DaoFactory.getInstance().getOapClassRelationDao().searchClassRelation(uid, classid, OapClassRelation.GUARDIAN);
		if(crList != null){
			// 家长
			TreeNode guardianTreeNode = new TreeNode();
			VirtualNode guardianNode = new VirtualNode();
			// Virtual id 3 together with the class id identifies the guardian group.
			guardianNode.setVirtualId(3);
			guardianNode.setClassid(classid);
			guardianTreeNode.setVirtualNode(guardianNode);
			if(flag == true) 
				nodeList.add(guardianTreeNode.getNode());
				
			guardianTreeNode.setLevel(parentNode.getLevel() + 1);
			guardianTreeNode.setParent(parentNode);
			parentNode.addChildNode(guardianTreeNode);
			// flag is stored first and then replaced by the cached state a few lines below. The
			// final expand value is therefore the cached one, or false.
			guardianTreeNode.setExpand(flag);
			
			guardianTreeNode.setIsLoadService(1);
			guardianTreeNode.setAlreadyRead(true);
			if (isCalculate) {
				guardianTreeNode.setUserCount(crList.size());
			}
			TreeNode treenodetemp = TreeNodeCacheManager.getInstance().getTreeNode(guardianTreeNode.getNode());
			if (treenodetemp != null) {
				expand = treenodetemp.isExpanded();
			}
			
			guardianTreeNode.setExpand(expand);
			TreeNodeCacheManager.getInstance().putCache(guardianTreeNode);
			// index counts from 1, as in the student builder. The list is sorted and appended
			// once, when index reaches the size.
			int index = 0;
			for(OapClassRelation cr : crList) {
				index++;
				TreeNode childNode = new TreeNode(cr);
				childNode.setLevel(guardianTreeNode.getLevel() + 1);
				childNode.setParent(guardianTreeNode);
				// 班级id,在聊天的时候会用到
				childNode.setClassid(classid);
				
				UserCacheManager.getInstance().getUser(cr.getFid());
				
				guardianTreeNode.addUserChildNode(childNode);
				TreeNodeCacheManager.getInstance().putCache(childNode);
				if (index == crList.size() && flag == true && expand)
				{
					Collections.sort(guardianTreeNode.getUserchildrenList(), comparatorTreeNode);
					nodeList.addAll(guardianTreeNode.getUserchildrenList());
				}
			}
			return crList.size();
		}
		return 0;
	}
	
	
	/**
	 * 将当前节点下的所有子孙节点清除
	 * @param treeNode
	 * @param nodeList
	 * @param position node在nodeList中的位置
	 * @param isExpand
	 * @param childExpand
	 */
	public synchronized void setCollNode(TreeNode treeNode, List<Node> nodeList, int position, boolean isExpand, boolean childExpand) {
		// Acts only on an expanded node that has a child list; otherwise nodeList is left as it
		// is. position is the index just after the node's own row.
		if(treeNode != null && treeNode.getChildreNodeList() != null && nodeList != null && treeNode.isExpanded()) {
			// The recursive calls pass childExpand false, so only the top call changes a node's
			// expand flag. Nested groups keep their state for a later re-expand.
			if(childExpand) {
				treeNode.setExpand(isExpand);
			}
			// Always inspects the row at position. Removing it shifts the next row into that slot,
			// and i-- keeps the loop bound in step.
			for(int i = position ;i < nodeList.size(); i++) {
				
				TreeNode tempNode =TreeNodeCacheManager.getInstance().getTreeNode(nodeList.get(position));
				if (tempNode == null) {
					// Stops at the first row that has no cache entry.
					break;
				}
				// If the row at position belongs to another parent, nothing is removed. The loop
				// then only runs i up to the list size, re-reading the same row, so removal ends
				// at the first row of another parent.
				if(tempNode.getParent() != null && tempNode.getParent().equals(treeNode)) {
					nodeList.remove(position);
					i--;	
					
					// An expanded non-user child has its own visible rows right after it. The
					// recursive call removes them from the same position before the loop goes on.
					// Example: with rows [D, A, a1, a2, B], A expanded under D and position 1, A
					// is removed, the call for A removes a1 and a2, then B is removed.
					if (tempNode.isExpanded() && tempNode.getType() != TreeNode.OAPUSERNODETYPE) {
						setCollNode(tempNode, nodeList, position, false, false);
					}
					
				}
				
			}
		}
	}
	
	
	/**
	 * Inserts the visible rows below node into nodeList, starting at position. Sub-group rows go
	 * first, each followed by its own expanded subtree, then the user rows. Returns how many slots
	 * it advanced, so the recursive call for an expanded child can offset the insertions that
	 * follow.
	 */
	public synchronized int addChildNode(Node node, List<Node> nodeList,int position) {
		try {
			// Both the node and each of its child Nodes must be in the cache. A missing top node
			// returns 0.
			TreeNode treeNode = TreeNodeCacheManager.getInstance().getTreeNode(node);
			if (treeNode == null) {
				return 0;
			}
			
			Node nodetemp = null;
			if (node != null) {
				int index = 0;
				if (treeNode.getChildreNodeList() != null) {
					for (Node node1:treeNode.getChildreNodeList()) {
						TreeNode childNode = TreeNodeCacheManager.getInstance().getTreeNode(node1);
						childNode.setParent(treeNode);
						nodetemp  = childNode.getNode();
						
						TreeNodeCacheManager.getInstance().putCache(childNode);
						// Each insert holds the nodeList lock, and rows already present are not
						// added a second time.
						synchronized (nodeList) {
							// An insert index past the end of the list is skipped, since List.add
							// would throw for it.
							if(position + index <= nodeList.size()) {
								if(!nodeList.contains(nodetemp)) {
									nodeList.add(position + index, nodetemp);
								}
							}
						}
						// For sub-groups, index advances even when the row was already present.
						// For users, it advances only inside the bounds check.
						index ++;
						if (childNode.isExpanded()) {
							// Example: at position 5 with children A (expanded, two users) and B,
							// A goes to 5 and its users to 6 and 7. index becomes 3, so B goes to
							// 8.
							index += addChildNode(nodetemp, nodeList,position + index);
						}
					}
				}
				if (treeNode.getUserchildrenList() != null) {
					for (Node node2:treeNode.getUserchildrenList()){
						
						synchronized (nodeList) {
							if(position + index <=  nodeList.size()) {
								if(!nodeList.contains(node2)) {
									nodeList.add(position + index, node2);
								}
								index++;
							}
						}
					}
				}
				return index;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return 0;
	}
	

	
	
	
	/**
	 * 重新排列当前node下的用户子节点，主要用于排序后
	 * @param treeNode
	 * @param nodeList
	 */
	public synchronized void resetLoaderNode(TreeNode treeNode,List<Node> nodeList) {
		// position 0 also means that no user row has been found yet. A block that starts at index
		// 0 therefore does not set it.
		int position = 0;
		if (treeNode != null && treeNode.getChildreNodeList() != null
				&& nodeList != null && treeNode.isExpanded()
				&& treeNode.isExpanded()) {

			// Finds the contiguous block of this node's user rows and removes it. Stops at the
			// first other row after the block.
			for (int i = 0; i < nodeList.size(); i++) {

				TreeNode tempNode = TreeNodeCacheManager.getInstance()
						.getTreeNode(nodeList.get(i));
				if (tempNode == null) {
					continue;
				}
				if (tempNode.getParent() != null
						&& tempNode.getType() == TreeNode.OAPUSERNODETYPE
						&& tempNode.getParent().equals(treeNode)) {
					if (position == 0) {
						position = i;
					}
					nodeList.remove(i);
					i--;

				} else if (position != 0) {// 多添加一个判断，减少循环次数
					break;
				}

			}
			// Reinserts the user children at the block's start, in their current list order, which
			// is where a prior sortChildTreeNode shows up.
			int index = 0;
			if (treeNode.getUserchildrenList() != null) {
				for (Node node2 : treeNode.getUserchildrenList()) {
					if (position + index <= nodeList.size()) {
						nodeList.add(position + index, node2);
						index++;
					}
				}
			}
		}
	}
	
	
	/**
	 * Builds the direct children of node from the database and inserts their rows after position.
	 * Unlike getChileNodeByDB, it does not clear existing child lists or recurse.
	 */
	public synchronized void setExpandNodeByDB(Node node, List<Node> nodeList,int position) {
		if (node != null){
			// The node must already be in the cache.
			TreeNode treeNode = TreeNodeCacheManager.getInstance().getTreeNode(node);
			treeNode.setAlreadyRead(true);
			int departSize = 0;
			switch (node.getType()) {
			case TreeNode.OAPUNITNODETYPE:// 单位节点
			{
				List<OapDepart> childDepartList = OapDepartManager.getInstance().searchDeparts(treeNode.getUnit().getUid(), treeNode.getUnit().getUnitid(), 0);
				if(childDepartList != null) {
					departSize = childDepartList.size();
					for(int index = 0; index < departSize; index++) {
						TreeNode childNode = new TreeNode(childDepartList.get(index));
						childNode.setLevel(treeNode.getLevel() + 1);
						childNode.setParent(treeNode);
						childNode.setFirstLoader(false);
						childNode.setIsLoadService(1);
						TreeNodeCacheManager.getInstance().putCache(childNode);
						treeNode.addChildNode(childNode);
						// The departments take the slots from position to position+departSize-1.
						if (nodeList != null && position + index <= nodeList.size()) {
							nodeList.add(position + index, childNode.getNode());
						} 
					}
				}
				
				List<OapUnit> childUnitList = DaoFactory.getInstance().getOapUnitDao().searchUnitByParentId(treeNode.getUnit().getUid(), treeNode.getUnit().getUnitid());
				if(childUnitList != null) {
					
					for(int index = 0; index < childUnitList.size(); index++) {
						TreeNode childNode = new TreeNode(childUnitList.get(index));
						childNode.setParent(treeNode);
						childNode.setLevel(treeNode.getLevel() + 1);
						childNode.setFirstLoader(false);
						childNode.setIsLoadService(0);
						TreeNodeCacheManager.getInstance().putCache(childNode);
						treeNode.addChildNode(childNode);
						if (nodeList != null && position + index <= nodeList.size()) {
							// Sub-units follow the departments, so departSize is added to their
							// index. The bounds check uses position + index only.
							nodeList.add(position + index +departSize, childNode.getNode());
						}
					}
				}
				List<OapUnitRelation> childRelationList = DaoFactory.getInstance().getOapUnitRelationDao().searchUnitRelation(treeNode.getUnit().getUid(), treeNode.getUnit().getUnitid(), 0);
				// The relations are put into the user cache before sorting, so the comparator can
				// read each user's active flag.
				UserCacheManager.getInstance().putCacheByOapUnitRelation(childRelationList);
				if(childRelationList != null) {
					// 激活用户排前面，其余按fid排序
					Collections.sort(childRelationList, mComparatorUnitRelation);
					for(int index = 0; index < childRelationList.size(); index++) {
						TreeNode childNode = new TreeNode(childRelationList.get(index));
						// Each user node takes the deptid of the node being expanded.
						childNode.setDeptid(node.getDeptid());
						TreeNodeCacheManager.getInstance().putCache(childNode);
						childNode.setLevel(treeNode.getLevel() + 1);
						childNode.setParent(treeNode);
						treeNode.addUserChildNode(childNode);
						if (nodeList != null && position + index <= nodeList.size()) {
							// Users follow the departments and sub-units. Example: position 4 with
							// 2 departments and 1 sub-unit puts the first user at 7.
							nodeList.add(position + index + departSize + (childUnitList != null ? childUnitList.size() : 0), childNode.getNode());
						}
					}
				}
			}
				break;
			
			case TreeNode.OAPDEPARTNODETYPE:// 部门节点
			{
				List<OapUnitRelation> childRelationList = DaoFactory.getInstance().getOapUnitRelationDao().searchUnitRelation(treeNode.getDepart().getUid(), treeNode.getDepart().getUnitid(), treeNode.getDepart().getDeptid());
				UserCacheManager.getInstance().putCacheByOapUnitRelation(childRelationList);
				if(childRelationList != null) {
					// 激活用户排前面，其余按fid排序
					Collections.sort(childRelationList, mComparatorUnitRelation);
					for(int index = 0; index < childRelationList.size(); index++) {
						TreeNode childNode = new TreeNode(childRelationList.get(index));
						childNode.setDeptid(node.getDeptid());
						TreeNodeCacheManager.getInstance().putCache(childNode);
						childNode.setLevel(treeNode.getLevel() + 1);
						childNode.setParent(treeNode);
						treeNode.addUserChildNode(childNode);
						if (nodeList != null && position + index <= nodeList.size()) {
							// In a department, users are inserted first, at position + index.
							nodeList.add(position + index, childNode.getNode());
						}
					}
					
				}
				List<OapDepart> childDepartList = OapDepartManager.getInstance().searchDeparts(treeNode.getDepart().getUid(), treeNode.getDepart().getUnitid(), treeNode.getDepart().getDeptid());
				if(childDepartList != null) {
					
					departSize = childDepartList.size();
					for(int index = 0; index < departSize; index++) {
						TreeNode childNode = new TreeNode(childDepartList.get(index));
						childNode.setLevel(treeNode.getLevel() + 1);
						childNode.setParent(treeNode);
						childNode.setFirstLoader(false);
						childNode.setIsLoadService(1);
						TreeNodeCacheManager.getInstance().putCache(childNode);
						treeNode.addChildNode(childNode);
						if (nodeList != null && position + index <= nodeList.size()) {
							// Sub-departments also start at position + index, so they land before
							// the user rows added above. Example: users u1 and u2 at 10 and 11,
							// then d1 at 10 and d2 at 11, give d1 d2 u1 u2.
							nodeList.add(position + index, childNode.getNode());
						}
					}
				}
			

			}
				break;
			case TreeNode.OAPCLASSTYPE:// 班级节点
			{
				// Expanding a class builds its three groups with the class marked visible and no
				// counting. Their rows are appended at the end of nodeList, not at position.
				buildStudendClassesNode(nodeList,treeNode, GlobalVariable.getInstance().getUid(),node.getClassid(),true,false);
				buildMasterClassesNode(nodeList,treeNode, GlobalVariable.getInstance().getUid(),node.getClassid(),true,false);
				buildGuardianClassesNode(nodeList,treeNode, GlobalVariable.getInstance().getUid(),node.getClassid(),true,false);
			}
				break;
			case TreeNode.VIRTUALTYPE:
				// 虚拟根节点
				switch (node.getVirtualid()) {
				case 0:// 班级根节点
				{
					// Expanding the class root lists each class, marked expanded, at the end of
					// nodeList. Their groups are not built here.
					List<OapClass> classList = DaoFactory.getInstance().getOapClassDao().searchOapClasss(GlobalVariable.getInstance().getUid().longValue());
					if (classList != null) {
						for (OapClass cls:classList) {
							TreeNode classnode = new TreeNode(cls);
							classnode.setLevel(1);
							classnode.setExpand(true);
							classnode.setParent(treeNode);
							classnode.setFirstLoader(false);
							classnode.setIsLoadService(1);
							treeNode.addChildNode(classnode);
							classnode.setAlreadyRead(true);
							TreeNodeCacheManager.getInstance().putCache(classnode);
							nodeList.add(classnode.getNode());
						}
					}
					
				}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	
	}
	
	/**
	 * Sorts the user children in place. resetLoaderNode can then rebuild their rows in the new
	 * order.
	 */
	public void sortChildTreeNode(TreeNode treeNode) {
		if (treeNode != null && treeNode.getUserchildrenList() != null && treeNode.getUserchildrenList().size() != 0) {
			// 对treeNode.getUserchildrenList()按激活状态和姓名全拼排序
			Collections.sort(treeNode.getUserchildrenList(), comparatorTreeNode);
		}
	}
	
	/**
	 * Sorts the list in place with the shared relation comparator.
	 */
	public void sortChildClassRelation(List<OapUnitRelation> list) {
		// 激活用户排前面，其余按fid排序
		Collections.sort(list, mComparatorUnitRelation);
	}
	// ComparatorTreeNode比较器
	class ComparatorTreeNode implements Comparator<Node>{
		// 同为用户节点时先按是否激活排序,激活状态相同时按全拼排序,缺少用户信息时以fid排序
		OapUser user1, user2;
		/**
		 * These scratch fields are reset at the start of each compare call.
		 */
		int isActive1 = 0, isActive2 = 0;
		@Override
		public int compare(Node node1, Node node2) {
			// Any pair that is not two user nodes returns 1, which keeps non-user rows out of the
			// active and name ordering.
			int result = 1;
			
			// 先按是否激活排序(用户)
			if((node1.getType() != node2.getType()) || (node1.getType() != TreeNode.OAPUSERNODETYPE)) {
				return result;
			}
			
			isActive1 = 0;
			isActive2 = 0;
			user1 = null;
			user2 = null;
			// The logged-in user counts as active without a cache lookup.
			if (node1.getFid() != GlobalVariable.getInstance().getUid().longValue()) {
				user1 = UserCacheManager.getInstance().getUser(node1.getFid());
				if (user1 != null) {
					isActive1 = user1.getIsactive();
				}
				
			} else {
				isActive1 = 1;
			}
			
			if (node2.getFid() != GlobalVariable.getInstance().getUid().longValue()) {
				user2 = UserCacheManager.getInstance().getUser(node2.getFid());
				if (user2 != null) {
					isActive2 = user2.getIsactive();
				}
				
			} else {
				isActive2 = 1;
			}
			
			// Active users (flag 1) come first. When the flags differ and node1 is inactive, the
			// result stays 1. Example: active A against inactive B gives -1, and B against A gives
			// 1.
			if(isActive1 != isActive2) {
				if(isActive1 == 1) {
					result = -1;
				}
			}
			else {
				// 都是激活或都是非激活用户
				if(user1 != null && user2 != null) {
					// 两个用户都存在，按全拼排序
					String string = user1.getSpell1();
					// When both users are known, they are ordered by their spell1 strings with
					// String.compareTo. Otherwise they are ordered by fid difference; for example,
					// fids 12 and 9 give 3, so 9 sorts first.
					result = string.compareTo(user2.getSpell1());
				}
				else {
					// 至少有一个用户未存在，按fid排序
					result = (int) (node1.getFid() - node2.getFid());
				}
			}
			
			return result;
		}
	}
	
	
	/**
	 * Orders relation rows with the logged-in user and active users first, then by ascending fid.
	 * Names are not compared.
	 */
	class ComparatorUnitRelation implements Comparator<OapUnitRelation>{

		/**
		 * Holds the most recently looked-up user and is reused for both sides of each compare.
		 */
		OapUser user;
		int isActive1 = 0, isActive2 = 0;
		
		@Override
		public int compare(OapUnitRelation node1, OapUnitRelation node2) {
			int result = 1;
			
			isActive1 = 0;
			isActive2 = 0;
			// The logged-in user is treated as active without a lookup, as in ComparatorTreeNode.
			if (node1.getFid() != GlobalVariable.getInstance().getUid().longValue()) {
				user = UserCacheManager.getInstance().getUser(node1.getFid());
				if (user != null) {
					isActive1 = user.getIsactive();
				}
				
			} else {
				isActive1 = 1;
			}
			
			if (node2.getFid() != GlobalVariable.getInstance().getUid().longValue()) {
				user = UserCacheManager.getInstance().getUser(node2.getFid());
				if (user != null) {
					isActive2 = user.getIsactive();
				}
				
			} else {
				isActive2 = 1;
			}
			
			if(isActive1 != isActive2) {
				if(isActive1 == 1) {
					result = -1;
				}
			}
			else {
				// 都是激活或都是非激活用户，按fid排序
				result = (int) (node1.getFid() - node2.getFid());
			}
			
			return result;
		}
	}
	
	/**
	 * node选中或非选中时，所涉及到的该节点的父节点及其它节点的状态
	 * @param flag
	 * @param treeNode
	 */
	public void setHalfChecked(boolean flag, TreeNode treeNode)
	{
		// 修改父节点的状态
		TreeNode treeNodeTemp = treeNode;
		// Recomputes the status of treeNode after one of its children changed, then walks up the
		// parents. Each level calls itself once for its parent and then returns.
		if(treeNodeTemp != null) {
			// On check, a node in state 0 or 2 becomes 1 only when every user child is in the
			// selection and every other child is 1. Otherwise it becomes 2. A node already at 1 is
			// left alone, and the walk stops there.
			if(flag == true)
			{
				if(treeNodeTemp.getNodeStatus() == 0)// 0是未选中， 1是全部选中， 2是部分选中 
				{
					for (TreeNode childTreeNode : treeNodeTemp.getChildrenTreeNodeList()) {
						if (childTreeNode.getType() == TreeNode.OAPUSERNODETYPE) {
							// User children are judged by the shared selection kept in
							// TreeNodeStatusObserverListeren, not by their own status field.
							if (!TreeNodeStatusObserverListeren.contains(childTreeNode.getFid())) {
								treeNodeTemp.setNodeStatus(2);
								if (treeNodeTemp.getParent() != null) {
									setHalfChecked(flag, treeNodeTemp.getParent());
								}
								return;
							}
						} else if (childTreeNode.getNodeStatus() != 1){
							treeNodeTemp.setNodeStatus(2);
							if (treeNodeTemp.getParent() != null) {
								setHalfChecked(flag, treeNodeTemp.getParent());
							}
							return;
						} 
							
					}
					treeNodeTemp.setNodeStatus(1);
					if (treeNodeTemp.getParent() != null) {
						setHalfChecked(flag, treeNodeTemp.getParent());
					}
					return;
				}
				else if(treeNodeTemp.getNodeStatus() == 2)// 0是未选中， 1是全部选中， 2是部分选中 
				{
					for (TreeNode childTreeNode : treeNodeTemp.getChildrenTreeNodeList()) {
						if (childTreeNode.getType() == TreeNode.OAPUSERNODETYPE) {
							if (!TreeNodeStatusObserverListeren.contains(childTreeNode.getFid())) {
								treeNodeTemp.setNodeStatus(2);
								if (treeNodeTemp.getParent() != null) {
										setHalfChecked(flag, treeNodeTemp.getParent());
								}
								return;
							}
						} else if (childTreeNode.getNodeStatus() != 1){
							treeNodeTemp.setNodeStatus(2);
							if (treeNodeTemp.getParent() != null) {
								setHalfChecked(flag, treeNodeTemp.getParent());
							}
							return;
						}
					}
					treeNodeTemp.setNodeStatus(1);
					if (treeNodeTemp.getParent() != null) {
						setHalfChecked(flag, treeNodeTemp.getParent());
					}
					return;
				}
			} 
			else
			{
				// On uncheck, a node that has no checked or selected child drops to 0.
				if (treeNodeTemp.getNodeStatus() != 0 && !hasCheckedChild(treeNodeTemp)) {
					treeNodeTemp.setNodeStatus(0);
					if (treeNodeTemp.getParent() != null) {
						setHalfChecked(flag, treeNodeTemp.getParent());
					}
					return;
				}
				// Otherwise, a node at 1 or 2 becomes 1 only if all its children are 1, else 2. In
				// this branch user children are judged by their status field, not by the
				// selection.
				if(treeNodeTemp.getNodeStatus() == 1)// 0是未选中， 1是全部选中， 2是部分选中 
				{
					for (TreeNode childTreeNode : treeNodeTemp.getChildrenTreeNodeList()) {
						if (childTreeNode.getNodeStatus() != 1 ) {
							treeNodeTemp.setNodeStatus(2);
								if (treeNodeTemp.getParent() != null) {
									setHalfChecked(flag, treeNodeTemp.getParent());
								}
								return;
						}
					}
					treeNodeTemp.setNodeStatus(1);
					if (treeNodeTemp.getParent() != null) {
						setHalfChecked(flag, treeNodeTemp.getParent());
					}
					return;
				}
				else if(treeNodeTemp.getNodeStatus() == 2)// 0是未选中， 1是全部选中， 2是部分选中 
				{
					for (TreeNode childTreeNode : treeNodeTemp.getChildrenTreeNodeList()) {
						if (childTreeNode.getNodeStatus() != 1 ) {
							treeNodeTemp.setNodeStatus(2);
								if (treeNodeTemp.getParent() != null) {
									setHalfChecked(flag, treeNodeTemp.getParent());
								}
								return;
						}
					}
					treeNodeTemp.setNodeStatus(1);
					if (treeNodeTemp.getParent() != null) {
						setHalfChecked(flag, treeNodeTemp.getParent());
					}
					return;
				}
			}
		}
	}
	
	/**
	 * True when any child has a nonzero status, or is a user in the current selection.
	 */
	private boolean hasCheckedChild(TreeNode treeNode) {
		for (TreeNode childTreeNode : treeNode.getChildrenTreeNodeList()) {
			if (childTreeNode.getNodeStatus() != 0 || (childTreeNode.getType() == TreeNode.OAPUSERNODETYPE && TreeNodeStatusObserverListeren.contains(childTreeNode.getFid()))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Receives selection changes for user nodes. When it is null, setChecked changes no user
	 * selection.
	 */
	protected TreeNodeStatusObserverListeren tnObserver;

	public void setTnObserver(TreeNodeStatusObserverListeren tnObserver) {
		this.tnObserver = tnObserver;
	}

	/**
	 * node选中或非选中时，所涉及到的该节点及其子节点的状态
	 * @param flag
	 * @param treeNode
	 * @param turn
	 */
	public void setChecked(boolean flag, TreeNode treeNode,boolean turn)
	{
		if(treeNode != null)
		{
			// A user node ignores flag and toggles instead: selected becomes 0 and unselected
			// becomes 1, reported through upadate.
			if (treeNode.getType() == TreeNode.OAPUSERNODETYPE && tnObserver != null) {
				// 用户节点切换选中状态
				flag = TreeNodeStatusObserverListeren.contains(treeNode.getFid()) ? false : true;
				tnObserver.upadate(treeNode.getFid(), flag == true ? 1 : 0);
			} else {
				// A group sets its own status and reports each direct user child to the observer
				// with the same value. It recurses into child groups with turn false, so ancestors
				// are updated only once, by the top call.
				treeNode.setNodeStatus(flag == true ? 1 : 0);
				for (TreeNode childTreeNode:treeNode.getChildrenTreeNodeList()) {
					if (childTreeNode.getType() == TreeNode.OAPUSERNODETYPE) {
						if (tnObserver != null) {
							tnObserver.upadate(childTreeNode.getFid(), flag == true ? 1 : 0);
						}
					} else {
						setChecked(flag, childTreeNode, false);
					}
				}
			}
			if (turn && treeNode.getParent() != null) {
				setHalfChecked(flag, treeNode.getParent());
			}
		}
	}
	
	/**
	 * 从各根节点开始校验节点的选中状态
	 * @param memberList
	 */
	public void vailidateTreeNodeStatus(List<TreeNode> memberList)
	{
		if (memberList != null)
		{
			for (TreeNode treeNode:memberList) {
				// Only level-0 nodes start a pass. getChildNodeStatus reaches the rest of the tree
				// by recursion.
				if(0 == treeNode.getLevel()) {
					getChildNodeStatus(treeNode);
				}
			}
		}
	}
	
	/**
	 * 根据子节点计算并设置该节点的选中状态
	 * @param treeNode
	 * @return 节点的选中状态，用户节点返回0
	 */
	public int getChildNodeStatus(TreeNode treeNode) {
		if (treeNode != null) {
			
			// User nodes report 0. Their selection is read from TreeNodeStatusObserverListeren by
			// the parent instead.
			if (treeNode.getType() == TreeNode.OAPUSERNODETYPE) {
				return 0;
			} 
			// A group without children keeps its current status and returns it.
			if(treeNode.getChildrenTreeNodeList() == null || treeNode.getChildrenTreeNodeList().size() == 0)
				return treeNode.getNodeStatus();
				
			boolean hasHalf = false;
			int count = 0;
			for (TreeNode treeNodeTemp:treeNode.getChildrenTreeNodeList()) {
				if (treeNodeTemp.getType() == TreeNode.OAPUSERNODETYPE) {
					if (TreeNodeStatusObserverListeren.contains(treeNodeTemp.getFid())) {
						count++;
					}
				} else {
					// A child group counts when its recomputed status is 1. Otherwise it sets
					// hasHalf if its status is 2.
					if (getChildNodeStatus(treeNodeTemp) == 1) {
						count++;
						
					} else if (treeNodeTemp.getNodeStatus() == 2) {
						hasHalf = true;
					}
				}
				
			}
			
			// Example with three children: 3 counted gives 1, 2 counted gives 2 (partial), and 0
			// counted gives 0, or 2 when a child group is partial.
			if (treeNode.getChildrenTreeNodeList().size() == count) {
				treeNode.setNodeStatus(1);
				
			} else if (count == 0 && !hasHalf && treeNode.getChildreNodeList() != null && treeNode.getChildrenTreeNodeList().size() != 0) {
				treeNode.setNodeStatus(0);
			} else if ((count != 0 || hasHalf) && treeNode.getChildrenTreeNodeList().size() != count) {
				treeNode.setNodeStatus(2);
				
			}
			
			return treeNode.getNodeStatus();
		}
		
		return 0;
	}
	
	
	
}
