/*
 * Models one entry of an organization tree: a unit, department, class, member (user) or virtual
 * group, chosen by the type field that the setters and constructors fix. Child groups and member
 * children are kept as Node keys, which TreeNodeCacheManager turns back into TreeNode objects,
 * while childrenTreeNodeList holds direct object references. Member totals live in
 * TreeNodeNumberCacheManager and online totals in countOnLine. Both are rebuilt from child values,
 * then pushed upward through parentNode, so callers should recompute leaves before ancestors.
 * Selection state is kept in nodeStatus and toggled here or through TreeNodePro.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.business.TreeNodePro;
import com.nd.android.u.cloud.cache.StatusCacheManager;
import com.nd.android.u.cloud.cache.TreeNodeCacheManager;
import com.nd.android.u.cloud.cache.TreeNodeNumberCacheManager;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.StatusUtils;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
	public static final int OAPUNITNODETYPE = 0;//单位
	public static final int OAPDEPARTNODETYPE = 1;//部门
	public static final int OAPUSERNODETYPE = 2;//终端成员
	public static final int OAPCLASSTYPE = 3;//班级课程
	public static final int VIRTUALTYPE = 4;//虚拟类型
	/**
	 * Read by toggleChecked and toggleSingleChecked; the value 2 (half selected) is only ever set
	 * from outside this class.
	 */
	private int nodeStatus;//0:未选中 1：全选 2：半选中
	private int unitid;//单位ID
	private int deptid;//部门ID
	private long fid;//指定用户fid
	private int classid;//班级ID
	private int classType;//班级类型
	private int type;//类型（单位、部门、用户）
	private OapUnit unit;
	private OapDepart depart;
	private OapClass oapClass;

	/**
	 * Holds keys of child group nodes, not the nodes themselves; each key is resolved through
	 * TreeNodeCacheManager when counts or users are gathered.
	 */
	private List<Node> childrenList = new ArrayList<Node>();//子节点列表

	private TreeNode parentNode;//父节点
	private Node node;
	private int level = 0;//层次
	
	private boolean isExpand = false;//拓展
	
	private boolean alreadyRead = false;//是否读取用户子节点
	/**
	 * -1 marks a total that has not been computed; getCount ignores this field and reads the
	 * number cache instead.
	 */
	private int count = -1;//子节点员工总数
	private int countOnLine=0;//子节点在线用户总数
	private int isLoad;//是否读取服务号
	/**
	 * Keys of member nodes placed directly under this node, as added by addUserChildNode.
	 */
	private List<Node> userchildrenList = new ArrayList<Node>();//下个级节点
	private List<TreeNode> childrenTreeNodeList = new ArrayList<TreeNode>();//子节点Treenode列表
	
	private boolean loaderFlag;//标识是否已经在加载孩子节点
	private boolean firstLoader;//标识是否第一次读取
	private VirtualNode virtualNode;//虚拟节点
	private int courseid;//课程id
	public TreeNode() {
		super();
	}

	public TreeNode(OapDepart depart) {
		setDepart(depart);
	}
	public TreeNode(OapUnit unit) {
		setUnit(unit);
		isExpand = false;
	}
	public TreeNode(OapClass oapclass) {
		setOapClass(oapclass);
		isExpand = false;
	}
	public TreeNode(OapUnitRelation our) {
		setUser(our);
	}
	public TreeNode(OapClassRelation oapclassrelation) {
		setUser(oapclassrelation);
	}
	/**
	 * Resets the node so it can be reused. nodeStatus, classType and courseid are left unchanged,
	 * and count returns to -1 while countOnLine returns to 0.
	 */
	public void setEmpty() {
		if(this.childrenList != null) {
			childrenList.clear();
		}
		if(this.childrenTreeNodeList != null) {
			childrenTreeNodeList.clear();
		}
		if(this.userchildrenList != null) {
			userchildrenList.clear();
		}
		this.parentNode = null;
		this.node = null;
		this.level = 0;
		isExpand = false;
		this.type = OAPUNITNODETYPE;
		alreadyRead = false;
		
		unit = null;
		depart = null;
		oapClass = null;
		virtualNode = null;
		
		classid = 0;
		unitid = 0;
		deptid = 0;
		fid = 0;
		isLoad = 0;
		
		loaderFlag = false;
		firstLoader = false;
		
		count = -1;
		countOnLine = 0;
	}
	/**
	 * @return the nodeStatus
	 */
	public int getNodeStatus() {
		return nodeStatus;
	}
	/**
	 * @param nodeStatus the nodeStatus to set
	 */
	public void setNodeStatus(int nodeStatus) {
		this.nodeStatus = nodeStatus;
	}

	public int getCourseid() {
		return courseid;
	}

	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}

	public List<Node> getUserchildrenList() {
		return userchildrenList;
	}

	public void setUserchildrenList(List<Node> userchildrenList) {
		this.userchildrenList = userchildrenList;
	}

	/**
	 * 是否是父节点
	 * @return
	 */
	public boolean isParentNode() {
		// Defaults to true, so class and virtual nodes also count as parents; only member nodes
		// return false.
		boolean isParent = true;
		switch(type){
		case OAPUNITNODETYPE:
		case OAPDEPARTNODETYPE:
			isParent = true;
			break;
		case OAPUSERNODETYPE:
			isParent = false;
			break;
		}
		return isParent;
	}
	public boolean isLoaderFlag() {
		return loaderFlag;
	}

	public void setLoaderFlag(boolean loaderFlag) {
		this.loaderFlag = loaderFlag;
	}

	public List<TreeNode> getChildrenTreeNodeList() {
		return this.childrenTreeNodeList;
	}

	/**
	 * Stores in countOnLine the online members below a group node. It adds each child group's own
	 * getCountOnLineUser value, which may itself be cached, to the number of direct members not
	 * offline in StatusCacheManager. The current user is judged instead by the IM online flag. For
	 * example, two child departments reporting 3 and 1, plus two online direct members, give 6.
	 * Member nodes keep 0.
	 */
	private void calculateOnLineUser()
	{
		countOnLine=0;
		switch(type){
			case TreeNode.OAPUNITNODETYPE:
			case TreeNode.OAPDEPARTNODETYPE:
			case TreeNode.OAPCLASSTYPE:
			case TreeNode.VIRTUALTYPE:
				if(childrenList != null && childrenList.size() != 0) {
					for(Node node : childrenList) {
						TreeNode treeNode = TreeNodeCacheManager.getInstance().getTreeNode(node);
						countOnLine+=treeNode.getCountOnLineUser();
					}
				}
				if(userchildrenList != null && userchildrenList.size() != 0){
					for(Node node : userchildrenList){
						if(node.getFid() != GlobalVariable.getInstance().getUid()){
							TreeNode treeNode = TreeNodeCacheManager.getInstance().getTreeNode(node);
							if(StatusCacheManager.getInstance().getUserStatus(treeNode.getFid())!=StatusUtils.STATUS_OFFLINE){
								countOnLine++;
							}
						}else if(IMSGlobalVariable.getInstance().isOnline()){
							countOnLine++;
						}
					}
				}
				break;
			case TreeNode.OAPUSERNODETYPE:
				break;
		}
	}
	
	public int getClassType() {
		return classType;
	}

	public void setClassType(int classType) {
		this.classType = classType;
	}

	/**
	 * 获取级联在线用户数量
	 * 
	 * @return
	 */
	public synchronized int getCountOnLineUser() {
		// Reuses the stored value unless it was set to -1 through setOnLineCount; fresh nodes
		// start at 0, so they only recalculate after reSetCountOnLineUser or that marker.
		if(countOnLine!=-1)
			return countOnLine;
		else {
			calculateOnLineUser();
			return countOnLine;
		}
	}
	/**
	 * 设置本节点在线用户数量,用于节点在线状态发生改变时
	 * @param count
	 */
	public void setOnLineCount(int count) {
		this.countOnLine = count;
	}
	/**
	 * 重新计算在线用户数量
	 */
	public void reSetCountOnLineUser(){
		// The lock covers only this node's recount and is released before the parent is asked to
		// recount, so no two node locks are held at once while the change climbs to the root.
		synchronized(this){
			calculateOnLineUser();
		}
		//如果有父节点，则更新父节点的在线用户数量
		if(parentNode!=null)
			parentNode.reSetCountOnLineUser();
	}
	/**
	 * 获取级联子用户数量
	 * 
	 * @return
	 */
	public synchronized int getCount() {
		// Reads the cached total keyed by getNode(), so it reflects the last reSetUserCount or
		// setUserCount for an equal key rather than the count field.
		return TreeNodeNumberCacheManager.getInstance().getUserCount(getNode());
	}
	public Node getNode(){
		// With no stored node, a new key is built on every call from the ids derived for the
		// current type, so lookups depend on those ids rather than on object identity.
		if(node == null){
			return new Node(getUnitid(),getDeptid(),getFid(),getClassid(),getVirtualId(),getType(),getClassType());
		}
		return node;
	}
	
	public int getVirtualId() {
		int vId = 0;
		// Non-virtual nodes report 0; virtual nodes need virtualNode set first.
		if(type == VIRTUALTYPE){
			vId = getVirtualNode().getVirtualId();
		}
		return vId;
	}

	/**
	 * 获取当前节点的下一级用户数量
	 * 
	 * @return
	 */
	public int getUserCount() {
		int userCount = 0;
		// Counts only direct member children; a member node has none and yields 0.
		switch(type){
			case TreeNode.OAPDEPARTNODETYPE:
			case TreeNode.OAPUNITNODETYPE:
			case TreeNode.OAPCLASSTYPE:
			case TreeNode.VIRTUALTYPE:
			if(userchildrenList != null){
						userCount = userchildrenList.size();
			}
		}
		return userCount;
	}

	public boolean isFirstLoader() {
		return firstLoader;
	}

	public void setFirstLoader(boolean firstLoader) {
		this.firstLoader = firstLoader;
	}

	/**
	 * 重新获取数量
	 */
	public void reSetUserCount() {
		// Total = direct members plus each child group's cached total, e.g. 3 members and child
		// departments caching 5 and 2 gives 10, which is stored under this node's key. Children
		// must already be up to date, since their cached values are read, not recomputed.
		synchronized(this){
			count = getUserCount();
			if(childrenList != null && childrenList.size() != 0) {
				for(Node node : childrenList) {
					TreeNode treeNode = TreeNodeCacheManager.getInstance().getTreeNode(node);
					count += treeNode.getCount();
				}
			}
			TreeNodeNumberCacheManager.putCache(getNode(), count);//保存数量
		}
		//如果有父节点，则更新父节点的用户数量
		if(parentNode!=null)
			parentNode.reSetUserCount();
	}
	/**
	 * 设置本节点员工数量
	 * @param count
	 */
	public void setUserCount(int count) {
		this.count = count;
		// Writing to the cache is what getCount later sees; setting the field alone would have no
		// visible effect.
		TreeNodeNumberCacheManager.putCache(getNode(), count);//保存数量
	}

	public int getUnitid() {
		int nodetype = getType();
		// Department and unit nodes take the id from their attached object, so setDepart leaves
		// the unitid field unused for departments.
		if(nodetype == OAPDEPARTNODETYPE){
			return getDepart().getUnitid();
		}else if(nodetype == OAPUNITNODETYPE){
			return getUnit().getUnitid();
		}
		return unitid;
	}

	public int getClassid() {
		int nodetype = getType();
		// Class nodes read the id from oapClass, since setOapClass does not copy it into the
		// classid field.
		if(nodetype == OAPCLASSTYPE){
			return getOapClass().getClassid();
		}else if(nodetype == VIRTUALTYPE){
			return getVirtualNode().getClassid();
		}
		return classid;
	}
	public int getDeptid() {
		if(getType() == OAPDEPARTNODETYPE) {
			return getDepart().getDeptid();
		}
		return deptid;
	}

	public OapDepart getDepart() {
		return depart;
	}

	/**
	 * Setting a department also switches the node's type, and a later setUnit or setVirtualNode
	 * would switch it again; the last setter called decides the type.
	 */
	public void setDepart(OapDepart depart) {
		this.depart = depart;
		deptid = depart.getDeptid();
		type = OAPDEPARTNODETYPE;
	}

	public OapUnit getUnit() {
		return unit;
	}

	public void setUnit(OapUnit unit) {
		this.unit = unit;
		unitid = unit.getUnitid();
		type = OAPUNITNODETYPE;
	}

	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public void setOapClass(OapClass oapClass) {
		this.oapClass = oapClass;
		type = OAPCLASSTYPE;
	}

	/**
	 * A relation record turns this node into a member node carrying the member's fid and the ids
	 * of where it sits.
	 */
	public void setUser(OapUnitRelation our) {
		fid = our.getFid();
		deptid = our.getDeptid();
		unitid = our.getUnitid();
		type = OAPUSERNODETYPE;
	}
	public void setType(int type){
		this.type = type;
	}
	/**
	 * Class memberships also record the class type, which becomes part of the Node key built by
	 * getNode.
	 */
	public void setUser(OapClassRelation ocr) {
		fid = ocr.getFid();
		classid = ocr.getClassid();
		classType = ocr.getType();
		type = OAPUSERNODETYPE;
	}

	/**
	 * @return 返回类型
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param childNode
	 *            子节点
	 */
	public synchronized void addChildNode(TreeNode childNode) {
		// The list is recreated only if setUserchildrenList or similar code left it null.
		if(this.childrenList == null) {
			this.childrenList = new ArrayList<Node>();
		}
		// Duplicates are judged by Node key equality; only a newly added child gets its parent
		// link set.
		if(!this.childrenList.contains(childNode.getNode())) {
			this.childrenList.add(childNode.getNode());
			childNode.setParent(this);
		}
	}
	public synchronized void addChildTreeNode(TreeNode childNode) {
		if(this.childrenTreeNodeList == null) {
			this.childrenTreeNodeList = new ArrayList<TreeNode>();
		}
		// Duplicates here are judged by TreeNode.equals, so two objects describing the same unit,
		// department or member count as one.
		if(!this.childrenTreeNodeList.contains(childNode)) {
			this.childrenTreeNodeList.add(childNode);
			childNode.setParent(this);
		}
	}
	public synchronized void addUserChildNode(TreeNode childNode){
		if(this.userchildrenList == null) {
			this.userchildrenList = new ArrayList<Node>();
		}
		if(!this.userchildrenList.contains(childNode.getNode())) {
			this.userchildrenList.add(childNode.getNode());
			childNode.setParent(this);
		}
	}

	public OapClass getOapClass() {
		return oapClass;
	}

	/**
	 * 设置级别
	 * @param level
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * 设置父节点
	 */
	public void setParent(TreeNode parentNode) {
		// A node is never made its own parent, which keeps the parent walk in isParent and
		// isParentCollapsed from looping on itself.
		if(!parentNode.equals(this)){
			this.parentNode = parentNode;
		}
	}

	public TreeNode getParent() {
		return parentNode;
	}

	/**
	 * 获取节点等级
	 * @return
	 */
	public int getLevel() {
		return this.level;
	}

	/**
	 * 是否已经展开
	 * @return
	 */
	public boolean isExpanded() {
		return isExpand;
	}

	public void setExpand(boolean isExpanded) {
		this.isExpand = isExpanded;
	}

	public long getFid() {
		return fid;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	/**
	 * 父节点是否折叠
	 * @return
	 */
	public boolean isParentCollapsed() {
		// A root answers with its own collapsed state; otherwise the walk stops at the first
		// collapsed ancestor. For root expanded, department collapsed and a member below it, the
		// member gets true.
		if(parentNode == null) {
			return (!this.isExpand);
		}else{
			if(!parentNode.isExpanded()){
				return true;
			}else{
				return parentNode.isParentCollapsed();
			}
		}
	}
	
	public int getIsLoadService(){
		return isLoad;
	}
	public void setIsLoadService(int isLoadService){
		this.isLoad = isLoadService;
	}

	/**
	 * 指定节点是否父节点
	 * @return
	 */
	public boolean isParent(TreeNode node) {
		// Walks the ancestor chain with equals, so an equal copy of an ancestor also matches.
		if(parentNode == null) {
			return false;
		}else {
			if(node.equals(parentNode)) {
				return true;
			}else {
				return parentNode.isParent(node);
			}
		}
	}
	/**
	 * 是否存在孩子节点
	 * @return
	 */
	public boolean hasChildren() {
		// Checks only the key lists, so children added solely through addChildTreeNode are not
		// seen here.
		if(!childrenList.isEmpty()) {
			return true;
		}else if(!userchildrenList.isEmpty()){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 获取父节点的显示名称
	 * @return
	 */
	public String getParentNodeName() {
		String name;
		if(parentNode == null) {
			name = "";
		}else {
			// Class parents fall into the default case and yield an empty name.
			switch (parentNode.getType()) {
				case OAPUNITNODETYPE :
					name = parentNode.getUnit().getName();
					break;
				case OAPDEPARTNODETYPE :
					name = parentNode.getDepart().getDeptname();
					break;
				case VIRTUALTYPE:
					name = parentNode.virtualNode.getName();
					break;
				default :
					name = "";
					break;
			}
		}
		return name;
	}

	/**
	 * 获取节点的显示名称
	 * @return
	 */
	public String getNodeName() {
		String name;
		switch (type) {
			case OAPUNITNODETYPE :
				name = this.getUnit().getName();
				break;
			case OAPDEPARTNODETYPE :
				name = this.getDepart().getDeptname();
				break;
			case OAPCLASSTYPE :
				name = this.oapClass.getClassname();
				break;
			case OAPUSERNODETYPE :
				// Members come from the user cache first, then from the database scoped to the
				// current user's uid; if neither has the member, a localized placeholder name is
				// used.
				OapUser oapUser = UserCacheManager.getInstance().getUser(this.fid);
				if(oapUser == null){
					oapUser = DaoFactory.getInstance().getOapUserDao()
					.findOapUser(GlobalVariable.getInstance().getUid(), fid);
				}
				
				if(oapUser != null){
					name = oapUser.getUserName();
				}else{
					name = OapApplication.getContext().getResources().getString(R.string.unknow_name);
				}
				break;
			case VIRTUALTYPE:
				name = virtualNode.getName();
				break;
			default :
				name = "";
				break;
		}
		return name;
	}
	public void setDeptid(int deptid) {
		this.deptid = deptid;
	}

	/**
	 * 用户是否 读取过一级子节点;
	 * @return
	 */
	public boolean isAlreadyRead() {
		return alreadyRead;
	}

	/**
	 * 设置用户 读取过一级子节点
	 * @param alreadyRead
	 */
	public void setAlreadyRead(boolean alreadyRead) {
		this.alreadyRead = alreadyRead;
	}

	public synchronized List<Node> getChildreNodeList() {
		return childrenList;
	}
	/**
	 * 判断节点是否相同
	 */
	@Override
	public boolean equals(Object o) {
		// Nodes of different types are never equal; within a type only the identifying ids are
		// compared, so display state, children and counts play no part.
		boolean result = false;
		if(o instanceof TreeNode){
			TreeNode nodetemp = (TreeNode) o;
			int type_temp = nodetemp.getType();
			if(type_temp != this.type){
				result = false;
				return result;
			}else{
				result = true;
			}
			switch (nodetemp.getType()) {
				case OAPUNITNODETYPE :
					if(nodetemp.getUnit().getUnitid() != this.getUnit().getUnitid()) {
						result = false;
					}
					break;
				case OAPDEPARTNODETYPE :
					if(nodetemp.getDepart().getUnitid() != this.getDepart().getUnitid() || nodetemp.getDepart().getDeptid() != this.getDepart().getDeptid()){
						result = false;
					}
					break;
				case OAPCLASSTYPE :
					if(nodetemp.getClassid() != this.getClassid()){
						result = false;
					}
					break;
				case OAPUSERNODETYPE :
					// Members match only when fid, class, department and course ids all agree, so
					// the same person in two departments gives two distinct nodes.
					if(nodetemp.fid != this.fid || nodetemp.getClassid() != this.getClassid()
							|| nodetemp.getDeptid() != this.getDeptid() || nodetemp.getCourseid() != this.getCourseid()){
						result = false;
					}
					break;
				case VIRTUALTYPE:
					if(this.virtualNode.getVirtualId() != nodetemp.getVirtualNode().getVirtualId() || this.virtualNode.getClassid() != nodetemp.getVirtualNode().getClassid()){
						result = false;
					}
					break;
				default :
					//未知类型不视为相同
					result = false;
					break;
			}
		}
		return result;
	}
	@Override
	public int hashCode() {
		// Equal nodes always share a type, so this agrees with equals, though every node of one
		// type lands in the same hash bucket.
		return this.type;
	}
	/**
	 * 获取所有下级用户节点数据
	 */
	public long[] getChildfids() {
		// Returns null when the member list is null and an empty array when it holds no
		// member-type keys; e.g. keys for members 7 and 9 give {7, 9}.
		long[] fids = null;
		if(userchildrenList != null){
			List<Long> fidsList = new ArrayList<Long>();
			for(Node node : userchildrenList){
				if(node.getType() == OAPUSERNODETYPE){
					fidsList.add(node.getFid());
				}
			}
			fids = new long[fidsList.size()];
			int index = 0;
			for(long fid : fidsList){
				fids[index] = fid;
				index++;
			}
		}
		return fids;
	}
	public String toString() {
		return String.format("unitid=%s,deptid=%s,fid=%s,type=%s", getUnitid(),getDeptid(),fid,type);
	}

	public void setVirtualNode(VirtualNode virtualNode){
		this.type = VIRTUALTYPE;
		this.virtualNode = virtualNode;
	}
	public VirtualNode getVirtualNode(){
		return virtualNode;
	}
	/**
	 * 节点选中
	 */
	public void toggleChecked() {
		// A fully selected node is unchecked, and both unselected and half-selected nodes are
		// checked; TreeNodePro applies the change.
		boolean isChecked = nodeStatus == 1?false:true;
		TreeNodePro.getInstance().setChecked(isChecked, this,true);
	}
	/**
	 * 切换本节点的选中状态（不影响其他节点）
	 */
	public void toggleSingleChecked() {
		// Unlike toggleChecked, a half-selected node (2) becomes unselected here.
		if(nodeStatus == 0) {
			nodeStatus = 1;//全选
		}else {
			nodeStatus = 0;//未选
		}
	}
	
	/**
	 * 获取所有下级和孩子节点用户数据
	 */
	public void getChildUserNode(ArrayList<Long> userIdList,boolean isIncludeChildNode) {
		// Adds fids of active members found in the user cache, skipping the current user and
		// members missing from the cache. With isIncludeChildNode set, it recurses into every
		// cached child group, so a member under two groups is added twice.
		if(userIdList!=null){
			List<Node> listTemp = this.getUserchildrenList();
			for(Node nodetemp : listTemp){
				if(nodetemp.getFid() != GlobalVariable.getInstance().getUid()){
					OapUser user = UserCacheManager.getInstance().getUser(nodetemp.getFid());
					if(user != null && user.getIsactive() != 0){
						userIdList.add(nodetemp.getFid());
					}
				}
			}
			if(isIncludeChildNode){
				if(childrenList!=null){
					for(Node node : childrenList) {
						TreeNode treeNode=TreeNodeCacheManager.getInstance().getTreeNode(node);
						if (treeNode != null) {
							treeNode.getChildUserNode(userIdList, isIncludeChildNode);
						}
					}
				}
			}
		}
	}
	
}
