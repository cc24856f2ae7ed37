/*
 * Process-wide singleton that holds the signed-in role's session state: the current BindUser, the
 * group containers for my groups, department groups and discussion groups, the organization tree
 * node list, app lists and assorted login flags. Group data is read from the local DAOs into
 * OapGroups containers that initEmptyGroups creates first. groupImsLogin then passes the normal
 * and department group keys to ChatGlobalVariable. initUnits builds the organization tree in a
 * scratch list and then copies it into nodeList, falling back to hand-built unit and virtual nodes
 * when the tree builder yields nothing. Nearly every query is keyed on getUid(), which is 0 until
 * setCurrentUser runs, and clear() resets this state and the related caches.
 */
package com.nd.android.u.cloud.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.chat.data.GroupVariable;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.cloud.ChatModulerParam;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.CommonSettingConfig;
import com.nd.android.u.cloud.bean.Node;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.bean.OapClassRelation;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapGrade;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapGroups;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.bean.VirtualNode;
import com.nd.android.u.cloud.business.DepartGroupPro;
import com.nd.android.u.cloud.business.LoadUnitPro;
import com.nd.android.u.cloud.business.OapFriendGroupPro;
import com.nd.android.u.cloud.business.SynOapFriendGroupPro;
import com.nd.android.u.cloud.business.TreeNodePro;
import com.nd.android.u.cloud.business.service.SynLoadUnitNodeService;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.cache.AppCornerMarkCacheManager;
import com.nd.android.u.cloud.cache.ClassRelationCache;
import com.nd.android.u.cloud.cache.SendFlowerRecordCache;
import com.nd.android.u.cloud.cache.StatusCacheManager;
import com.nd.android.u.cloud.cache.TreeNodeCacheManager;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.DatailUtils;
import com.nd.android.u.cloud.helper.utils.StatusUtils;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.SocietiesInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;

public class GlobalVariable {

	/**
	 * Created when the class loads, so the constructor needs the application context and the DAO
	 * layer to be ready before the first reference to GlobalVariable.
	 */
	private static GlobalVariable instance = new GlobalVariable();
	private static final String TAG ="GlobalVariable";
	private List<OapClass> classList;
	private BindUser currentUser = null;
	private List<OapGrade> sectionList;
	private Vector<OapApp> app_type_List;
	private boolean initContact = false; //vcard初始化完成
	private boolean updateFlag = false;//用于部件有版本升级--首次登陆完成之后在更改
	private String multptid;
	private Vector<OapApp> unitAppList;
	private boolean getUpdateInfoFlag = false;//获取更新状态(安防)
	private boolean getInformationFlag = false;//获取信息(安防)
	public boolean sectionVerifyFlag = false;
	public boolean classVerifyFlag = false;
	private int smspermissFlag=0;//0关闭，1打开
	private List<OapGroups> oapGroupsList;//我的群组列表
	private FriendGroups friendGroups;
	public String packagename = null;
	public String broadcastId = null;
	private boolean isBlockNetAvailreconnetFlag = false;
	private boolean isLoginingFlag = false;   
	private boolean isSysExists = true;
	private boolean isrestartService=false;
	private ArrayList<BindUser> bind_users_list;//角色列表
	/**
	 * -1 means the value has not yet been read from preferences; getFriendListShowState loads it
	 * on first use.
	 */
	private int mFriendListShowState=-1;//好友列表显示状态，0 显示全部 ，1 显示在线
	private boolean mBNdCommplatformInit = false;
	private String mWlSid = "";//统一登录服务器返回的sid
	/**
	 * timeMillis is the start of the current one-minute relogin window and reLoginCnt counts
	 * retries inside it; both are kept only by checkCanRelogin.
	 */
	private long timeMillis = 0;
	private int reLoginCnt = 0;
	private int mIndex;

	/**
	 * Builds the three empty group containers at once, so oapGroupsList is never null after
	 * construction, then loads the common settings from the database.
	 */
	private GlobalVariable(){
		initEmptyGroups();
		commonconfig =  DaoFactory.getInstance().getCommonSettingConfigDao().findinitCommonSettingConfig();
	}

	/**
	 * 初始化好友分组
	 */
	public void initFriendValue(boolean isLoadData) throws HttpException{

		// With isLoadData the friend groups are first synced from the server into the database,
		// and initFriendGroups then reads them back. initFriendGroups already ends with
		// initAllGroups, so on success the groups are built twice.
		if (isLoadData) {
			try {
				SynOapFriendGroupPro.getInstance().loadOapFriendGroups(getInstance().getUid());
				initFriendGroups();
			} catch (HttpException e) {
				//同步自定义好友分组失败，则直接加载数据库中的数据
				if (friendGroups == null) {
					// Fallback to the database copy only when nothing is loaded yet. The exception
					// is rethrown, so the initAllGroups call below is skipped on failure; the
					// fallback path builds the groups through initFriendGroups instead.
					initFriendGroups();
				}
				
				e.printStackTrace();
				throw e;
			}		
		} 

		initAllGroups();
	}
	
	
	/**
	 * The isLoadData argument is ignored; this only rebuilds the group containers from the
	 * database.
	 */
	public void onlyInitFriendGroup(boolean isLoadData) throws HttpException{
		initAllGroups();
	}
	
	
	/***
	 * 由于之前已经重数据库加载过之间，只再次初始化分组数据
	 * @throws HttpException
	 */
	public void initFriendValueByDB() throws HttpException{
		initAllGroups();
	}

	/**
	 * Logout reset: empties the lists in place, so callers holding them see them empty; drops
	 * friend groups and clears the shared caches. currentUser, the role list and the cached
	 * friend-list show state are not touched here.
	 */
	public synchronized void clear(){

		if(nodeList != null){
			nodeList.clear();
		}

		if(oapGroupsList != null){
			oapGroupsList.clear();
		}
		
		if(unitAppList != null){
			unitAppList.clear();
		}
		if(app_type_List != null){
			app_type_List.clear();
		}
		if(classList != null){
			classList.clear();
		}
		if(sectionList != null){
			sectionList.clear();
		}

		// Dropping the reference makes getFriendGroups build a new empty FriendGroups on its next
		// call.
		if(friendGroups != null){
			friendGroups = null;
		}
		
		sectionVerifyFlag = false;
		classVerifyFlag = false;
		smspermissFlag=0;//0关闭，1打开

		// clearGroups empties the inner group lists but keeps the three containers, so the index
		// lookups elsewhere still work after logout.
		clearGroups();
		SysParam.getInstance().clear();
		IMSGlobalVariable.getInstance().getFackBackList().clear();
		SendFlowerRecordCache.getInstance().clear();
		UserCacheManager.getInstance().clear();
		TreeNodeCacheManager.getInstance().clear();
		ClassRelationCache.getInstance().clear();
		
		OapApplication.getmProfileHeadImageCacheManager().getHeadImageManager().clear();
		OapApplication.getmProfileHeadImageCacheManager().clearErrorData();
		ChatConfiguration.clear();
		SynObtainService.getInstance().clear();
		SynLoadUnitNodeService.getInstance().clear();
		AppCornerMarkCacheManager.getInstance().clear();
		initContact = false;
		//添加回收座位条件
		PhotoScreenCondition.getInstance().reInitValue();

	}

	/**
	 * 加载好友组
	 */
	public void initFriendGroups(){
		// Reads the custom friend groups for the current uid from the database; an existing
		// FriendGroups object is updated in place rather than replaced.
		List<OapFriendGroup> friendGroupList = OapFriendGroupPro.getInstance().getFriendGroupListByDB(getInstance().getUid());

		if(friendGroups == null){
			friendGroups = new FriendGroups(getUid(), friendGroupList);
		} else {
			friendGroups.setUid(getUid());
			friendGroups.setFriendGroupList(friendGroupList);

			// Recent users are added back only when an existing FriendGroups object is reused, not
			// when a new one is built.
			friendGroups.addRecentUsers();
		} 

		//初始化完成之后直接设置departGroups，否则在安防登录时显示创建讨论组好友为空不合情理
		initAllGroups();
	}


	/**
	 * Order matters: the three group kinds are loaded first, and only then are their keys
	 * collected for the chat layer.
	 */
	public void initAllGroups() {
		initNormalGroups();
		initDepartGroups();
		initDiscussionGroup();

		groupImsLogin();

	}
	/**
	 * Builds club groups from the locally stored societies; nothing changes when that list is null
	 * or empty.
	 */
	public void initClubGroups(){
		initEmptyGroups();
		List<SocietiesInfo> list=NdWeiboManager.getInstance(OapApplication.getContext()).getSocietiesFromLocal(1);
		if(list!=null&&list.size()!=0){
			List<OapGroup> oapgroupList=new ArrayList<OapGroup>();
			for(SocietiesInfo info:list){
				OapGroup oapgroup = new OapGroup();
				oapgroup.initClubGroup(info);
				oapgroupList.add(oapgroup);
			}
			// A club container is appended only while the list is too short to hold CLUBINDEX, so
			// repeated calls reuse the existing entry instead of adding duplicates.
			if(oapGroupsList.size()<=OapGroups.CLUBINDEX){
				oapGroupsList.add(new OapGroups(OapGroup.CLUBGROUP,OapApplication.getContext().getResources().getString(R.string.club)));
			}
			oapGroupsList.get(OapGroups.CLUBINDEX).initClubGroup(oapgroupList);
		}
	}
	
	/**
	 * 群组登陆
	 */
	public void  groupImsLogin() {

		// All old keys are cleared first, so groups of a previous user or removed groups do not
		// stay registered.
		ChatGlobalVariable.getInstance().clearAllGroupKeys();

		if (oapGroupsList.get(OapGroups.NORMALGROUPINDEX).getOapGroupList() != null) {
			for (OapGroup group : oapGroupsList.get(OapGroups.NORMALGROUPINDEX).getOapGroupList()) {
				ChatGlobalVariable.getInstance().addNormalGroupKey(group.getGroupKey());
			}
		}
		
		if (oapGroupsList.get(OapGroups.DEPARTGROUPINDEX).getOapGroupList() != null) {
			for (OapGroup group : oapGroupsList.get(OapGroups.DEPARTGROUPINDEX).getOapGroupList()) {
				ChatGlobalVariable.getInstance().addDepartGroupKey(group.getGroupKey());
			}
		}

		// As in the offline case of setStatusId, the per-group login records are dropped after the
		// keys are rebuilt. Discussion groups are never added to the key sets here.
		GroupVariable.clearGroupKeys();		 
	}

	
	/**
	 * Replaces the contents of the "my groups" container with the normal groups stored for the
	 * current uid.
	 */
	private void initNormalGroups(){
		initEmptyGroups();
		List<OapGroup> groupList = DaoFactory.getInstance().
		getOapGroupDao().searchGroups(getInstance().getUid(), OapGroup.NORMALGROUP);
		oapGroupsList.get(OapGroups.NORMALGROUPINDEX).initNormalGroup(groupList);
	}
	/**
	 * The three containers are added in a fixed order, and the NORMALGROUPINDEX, DEPARTGROUPINDEX
	 * and DISCUSSIONINDEX lookups depend on that order. An existing non-empty list, including any
	 * club entry, is kept as it is.
	 */
	public void initEmptyGroups(){
		if(oapGroupsList==null||oapGroupsList.size()==0){
			oapGroupsList = new ArrayList<OapGroups>();
			OapGroups oapGroups = new OapGroups(OapGroup.NORMALGROUP,OapApplication.getContext().getResources().getString(R.string.my_group));
			oapGroupsList.add(oapGroups);
	
			OapGroups oapGroups1 = new OapGroups(OapGroup.DEPARTGROUP,OapApplication.getContext().getResources().getString(R.string.departmeng_group));
			oapGroupsList.add(oapGroups1); 
			
			//讨论组最后放到屏幕上显示，讨论讨论好友操作除此，先放在数组中
			OapGroups oapGroups2 = new OapGroups(OapGroup.DISCUSSIONGROUP,
					OapApplication.getContext().getResources().getString(R.string.disscussion));
			oapGroupsList.add(oapGroups2);
		}
	}

	/**
	 * Same pattern as initNormalGroups, for the discussion-group type and container.
	 */
	private void initDiscussionGroup() {
		initEmptyGroups();
		List<OapGroup> groupList = DaoFactory.getInstance().
		getOapGroupDao().searchGroups(getInstance().getUid(), OapGroup.DISCUSSIONGROUP);

		oapGroupsList.get(OapGroups.DISCUSSIONINDEX).initDiscussionGroup(groupList);
	
	}

	/**
	 * 清空我的群组、部门群组和讨论组
	 */
	public void clearGroups(){
		// initEmptyGroups runs first so the three index lookups below cannot fail on a null or
		// empty list.
		initEmptyGroups();
		if(oapGroupsList.get(OapGroups.NORMALGROUPINDEX).getOapGroupList() != null){
			oapGroupsList.get(OapGroups.NORMALGROUPINDEX).getOapGroupList().clear();
		}
		if(oapGroupsList.get(OapGroups.DEPARTGROUPINDEX).getOapGroupList() != null){
			oapGroupsList.get(OapGroups.DEPARTGROUPINDEX).getOapGroupList().clear();
		}
		if(oapGroupsList.get(OapGroups.DISCUSSIONINDEX).getOapGroupList() != null){
			oapGroupsList.get(OapGroups.DISCUSSIONINDEX).getOapGroupList().clear();
		}
			
	}

	/**
	 * Loads the department groups from DepartGroupPro, then adds one class group per class in
	 * which the current role has a relation of its own type.
	 */
	public void initDepartGroups() {
		initEmptyGroups();
	

		oapGroupsList.get(OapGroups.DEPARTGROUPINDEX).initDepartGroup(DepartGroupPro.getInstance().getDepartGroups());
		
		// The current uid is passed for both arguments, so this returns the class relations the
		// user has with themselves.
		List<OapClassRelation> list
		= DaoFactory.getInstance().getOapClassRelationDao().searchClassRelation(getInstance().getUid(), getInstance().getUid());

		if(currentUser != null) {
			// The class-relation type code follows the role: 1 for STAFF, 2 for STUDENT, 3 for
			// PARENT. Any other role adds no class groups.
			switch (currentUser.getType()) {
			case BindUser.STAFF:
				//我拥有的所有部门群组
				if(list != null){
					for(OapClassRelation classRelation : list){
						int classid = classRelation.getClassid();						
						
						// Example: a staff user related to classes 10 and 11, with two type-1
						// relations in class 10 and none in class 11, gets only the class group
						// (10, 1).
						int count = DaoFactory.getInstance().getOapClassRelationDao().getCountClassRelationByType(
								getInstance().getUid(),
								classid, 1);
						if(count != 0){
							oapGroupsList.get(OapGroups.DEPARTGROUPINDEX).addClassGroup(classid, 1);
						}
					}
				}
				break;
			case BindUser.STUDENT:

				//学生拥有的所有部门群组
				if(list != null){
					for(OapClassRelation classRelation : list){
						int classid = classRelation.getClassid();

						int count = DaoFactory.getInstance().getOapClassRelationDao().getCountClassRelationByType(
								getInstance().getUid(),
								classid, 2);
						if(count != 0){
							oapGroupsList.get(OapGroups.DEPARTGROUPINDEX).addClassGroup(classid, 2);
						}
					}
				}
				break;
			case BindUser.PARENT:

				//家长拥有的所有部门群组
				if(list != null){
					for(OapClassRelation classRelation : list){
						int classid = classRelation.getClassid();

						int count = DaoFactory.getInstance().getOapClassRelationDao().getCountClassRelationByType(
								getInstance().getUid(),
								classid, 3);
						if(count != 0){
							oapGroupsList.get(OapGroups.DEPARTGROUPINDEX).addClassGroup(classid, 3);
						}
					}
				}
				break;

			default:
				break;
			}
			// Group login is sent only when a current user exists, even though the department
			// groups above were loaded either way.
			ImsSendGroupCommand.getInstance().groupsLogin();
		}
	}


	/**
	 * Scratch list that is filled during initUnits and then copied into nodeList, so nodeList is
	 * not half-built while the tree is being made.
	 */
	private List<Node> nodeListTemp;

	/**
	 * Synchronized so two tree builds cannot share nodeListTemp. unitid 0 is what the no-argument
	 * overload passes.
	 */
	public synchronized void initUnits(final int unitid, boolean isCalculate) {
		long beginTime = System.currentTimeMillis();
		if(SysParam.getInstance().isCalculate()){//true打印 登录日志
			isCalculate = true;
		}
		// Set while the tree is rebuilt and reset at the end; other code can poll isResetInitUnit
		// to see that a rebuild is in progress.
		resetInitUnit = true;
		if(nodeListTemp==null){
			nodeListTemp =new ArrayList<Node>();
		}else{
			nodeListTemp.clear();
		}

		// The tree builder appends nodes to the list it is given; the fallback below runs only
		// when it adds none.
		TreeNodePro.getInstance().buildUnit(nodeListTemp,getUid(), unitid, isCalculate);

		if(nodeListTemp == null || nodeListTemp.size() == 0) {
			
				// Fallback for staff or type-0 roles: build the unit root by hand, with an
				// optional virtual class node in front of it.
				if (currentUser != null
						&& (currentUser.getType() == BindUser.STAFF || currentUser
								.getType() == 0)) {
					// The role list is fetched while the field is null or empty and kept in it. If
					// the request fails the field stays null, and the getter then returns an empty list.
					if (bind_users_list == null || bind_users_list.isEmpty()) {
						try {
							// 获取角色列表
							bind_users_list = OapRequestProcessImpl
									.getInstance().getBindUserList(-1);
						} catch (HttpException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					// getBind_users_list creates an empty list when the field is null, so this
					// block runs even when the role-list request failed; the loop then finds
					// nothing.
					if(getBind_users_list()!=null){
						Iterator<BindUser> it = getBind_users_list().iterator();
						BindUser bindUser;
						while (it.hasNext()) {
							bindUser = it.next();
							// Only a staff binding for the current uid triggers the class check.
							// The loop stops at the first such binding, whatever the check
							// returns.
							if (bindUser.getUid() == getUid() && bindUser.getType()==BindUser.STAFF){
								try {
									boolean flag = OapComFactory
											.getInstance()
											.getOapClassCom()
											.getHasOapClasses(getCurrentUser().getUnitid(),-1, GlobalVariable.getInstance().getUid());
									// A virtual node with id 0 is added, collapsed, only when the
									// unit has classes for this user and the unit type is 1.
									if(flag&&(currentUser != null &&
											currentUser.getUnittype() == 1)){
										TreeNode treeNode3 = new TreeNode();
										VirtualNode virtualNode3 = new VirtualNode();
										virtualNode3
												.setVirtualId(0);
										treeNode3.setVirtualNode(virtualNode3);
										treeNode3.setExpand(false);
										treeNode3.setFirstLoader(true);
										TreeNodeCacheManager.getInstance().putCache(
												treeNode3);
										nodeListTemp.add(treeNode3.getNode());
									}
								} catch (HttpException e) {
									e.printStackTrace();
								}
								
								break;
							}
						
						}

						// The unit root is built from the current user's unit id and name and is
						// cached so later lookups by node find it.
						OapUnit oapUnit = new OapUnit();
						oapUnit.setUid(getUid());
						oapUnit.setUnitid(getInstance().getCurrentUser()
								.getUnitid());
						oapUnit.setName(getInstance().getCurrentUser()
								.getUnitname());
						TreeNode treeNode = new TreeNode(oapUnit);
						treeNode.setFirstLoader(true);
						treeNode.setExpand(false);
						TreeNodeCacheManager.getInstance()
								.putCache(treeNode);
						nodeListTemp.add(treeNode.getNode());
						
						try {
							// Children are loaded at once and added at level 2 under the root. If
							// loading throws, the root stays collapsed with firstLoader set, and
							// the list keeps only the root.
							LoadUnitPro.getInstance().loadUnit(treeNode);
							TreeNodePro.getInstance().addChildNode(
									treeNode.getNode(), nodeListTemp,
									2);
							treeNode.setFirstLoader(false);
							treeNode.setExpand(true);
							treeNode.setIsLoadService(0);
						} catch (HttpException e) {
							e.printStackTrace();
						}
					}

				} else if (currentUser != null
						&& currentUser.getUnittype() == 1
						&& (currentUser.getType() == BindUser.STUDENT
								|| currentUser.getType() == BindUser.PARENT)) {
					// 班主任隐藏部室树
					TreeNode treeNode = new TreeNode();
					VirtualNode virtualNode = new VirtualNode();
					virtualNode.setVirtualId(0);
					treeNode.setVirtualNode(virtualNode);
					treeNode.setFirstLoader(true);
					treeNode.setExpand(false);
					TreeNodeCacheManager.getInstance().putCache(treeNode);

					nodeListTemp.add(treeNode.getNode());
				}
			

		}
		// The same nodeList object is cleared and refilled rather than replaced, so references
		// obtained from getNodeList stay valid and see the new tree.
		if(nodeList == null){
			nodeList =new ArrayList<Node>();
		}else{
			nodeList.clear();
		}

		nodeList.addAll(nodeListTemp);
		resetInitUnit = false;
		long time = System.currentTimeMillis() - beginTime;
		Log.i(TAG, "生成组织树时间差："+time+"ms");
	}

	public int getSmspermissFlag() {
		return smspermissFlag;
	}

	public void setSmspermissFlag(int smspermissFlag) {
		this.smspermissFlag = smspermissFlag;
	}

	/**
	 * Builds the tree for unit 0 without forced timing output (SysParam can still turn it on).
	 */
	public void initUnits() {
		initUnits(0, false);
	}

	/**
	 * The field is set when the class loads; the null check builds a new instance only if the
	 * field is null.
	 */
	public static GlobalVariable getInstance(){
		if(instance == null){
			instance = new GlobalVariable();
		}
		return instance;
	}

	/**
	 * 查找我的群组下或讨论组下群组
	 * @param gid
	 * @return
	 */
	public OapGroup findGroupByGid(long gid){
		// Searches my groups first and then discussion groups, returning the first gid match or
		// null. Department groups are not searched.
		if(oapGroupsList != null) {
			if(oapGroupsList.get(OapGroups.NORMALGROUPINDEX) != null){
				List<OapGroup> oapGroupList = oapGroupsList.get(OapGroups.NORMALGROUPINDEX).getOapGroupList();
				for(OapGroup oapGroup : oapGroupList){
					if(oapGroup.getGid() == gid){
						return oapGroup;
					}
				}
			}
			if(oapGroupsList.get(OapGroups.DISCUSSIONINDEX) != null){
				List<OapGroup> oapGroupList = oapGroupsList.get(OapGroups.DISCUSSIONINDEX).getOapGroupList();
				for(OapGroup oapGroup : oapGroupList){
					if(oapGroup.getGid() == gid){
						return oapGroup;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only groups in my groups qualify. The relations are read from the database with relation
	 * type 1, and null is returned when the gid is not among those groups.
	 */
	public List<OapGroupRelation> findGroupManageByGid(long gid){
		if(oapGroupsList != null) {
			if(oapGroupsList.get(OapGroups.NORMALGROUPINDEX) != null){
				List<OapGroup> oapGroupList = oapGroupsList.get(OapGroups.NORMALGROUPINDEX).getOapGroupList();
				for(OapGroup oapGroup : oapGroupList){
					if(oapGroup.getGid() == gid){

						return DaoFactory.getInstance().getOapGroupRelationDao().searchGroupRelations(getInstance().getUid(), gid, 1);
					}
				}
			}
		}
		return null;
	}

	/**
	 * 根据depgid查找部门组下群组
	 */
	public OapGroup findGroupByDeptid(long depgid){
		// Department groups are matched on their gid field, which holds the department group id
		// here.
		if(oapGroupsList != null ) {
			if(oapGroupsList.get(OapGroups.DEPARTGROUPINDEX) != null){
				List<OapGroup> oapGroupList = oapGroupsList.get(OapGroups.DEPARTGROUPINDEX).getOapGroupList();
				for(OapGroup oapGroup : oapGroupList){
					if(oapGroup.getGid() == depgid){
						return oapGroup;
					}
				}
			}
		}
		return null;
	}

	/**
	 * A class group matches only when both the class id and the role type code (1, 2 or 3, as set
	 * in initDepartGroups) are equal.
	 */
	public OapGroup findGroupByClassGroup(int classid, int classType){
		if(oapGroupsList != null ) {
			if(oapGroupsList.get(OapGroups.DEPARTGROUPINDEX) != null){
				List<OapGroup> oapGroupList = oapGroupsList.get(OapGroups.DEPARTGROUPINDEX).getOapGroupList();
				for(OapGroup oapGroup : oapGroupList){
					if(oapGroup.getClassid() == classid &&
							oapGroup.getClassType() == classType){
						return oapGroup;
					}
				}
			}
		}
		return null;
	}

	public List<OapGroups> getOapGroupsList() {
		return oapGroupsList;
	}

	public void setOapGroupsList(List<OapGroups> oapGroupsList) {
		this.oapGroupsList = oapGroupsList;
	}

	/**
	 * Returns 0 when no user is set, so database queries made before setCurrentUser run for uid 0.
	 */
	public Long getUid() {
		if(currentUser != null) {
			return currentUser.getUid();
		} else {
			return (long) 0;
		}
	}

	public boolean isBlockNetAvailreconnetFlag() {
		return isBlockNetAvailreconnetFlag;
	}

	public void setBlockNetAvailreconnetFlag(boolean isNetAvailReconetFlag) {
		this.isBlockNetAvailreconnetFlag = isNetAvailReconetFlag;
	}

	public boolean isSysExists() {
		return isSysExists;
	}

	public void setSysExists(boolean isSysExists) {
		this.isSysExists = isSysExists;
	}

	/**
	 * Starts as an empty list, so getNodeList does not return null before the first initUnits.
	 */
	private List<Node> nodeList = new ArrayList<Node>();


	public List<Node> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<Node> nodeList) {
		this.nodeList = nodeList;
	}


	/**
	 * A FriendGroups for a different uid is replaced with a new empty one, so data from a previous
	 * account is not returned.
	 */
	public FriendGroups getFriendGroups() {
		if(friendGroups == null || friendGroups.getUid() != getUid()) {
			friendGroups = new FriendGroups(getUid());
		}

		return friendGroups;
	}

	/**
	 * getFriendGroups always leaves friendGroups set, so the list of the current uid's groups is
	 * returned.
	 */
	public List<OapFriendGroup> getFriendGroupList(){
		getFriendGroups();
		return friendGroups!=null?friendGroups.getFriendGroupList():new ArrayList<OapFriendGroup>();
	}

	public boolean isLoginingFlag() {
		return isLoginingFlag;
	}

	public void setLoginingFlag(boolean isLoginingFlag) {
		this.isLoginingFlag = isLoginingFlag;
	}

	public CommonSettingConfig commonconfig;

	public CommonSettingConfig getCommonconfig() {
		return commonconfig;
	}

	public void setCommonconfig(CommonSettingConfig commonconfig) {
		this.commonconfig = commonconfig;
	}

	public void setFriendGroups(FriendGroups friendGroups) {
		this.friendGroups = friendGroups;
	}
	/**
	 * 获取登陆时间，登陆时有用
	 */
	public Date startLoginTime = null;
	public Date getStartLoginTime() {
		return startLoginTime;
	}

	public boolean loginStopFlag = false;
	public boolean isLoginStopFlag() {
		return loginStopFlag;
	}

	public void setLoginStopFlag(boolean loginStopFlag) {
		this.loginStopFlag = loginStopFlag;
	}

	public void setStartLoginTime(Date startLoginTime) {
		this.startLoginTime = startLoginTime;
	}

	public String getCurrentUserName() {
		if(currentUser != null) {
			return currentUser.getUsername();
		} else {
			return "";
		}
	}
	/**
	 * 当前角色 是否接受班群的消息
	 * 0不接收，1接收
	 * @return
	 */
	public int getReceivegroupmsg() {
		// Prefers the current role's setting; with no role, it reads the value stored for the
		// login's OapUid, and with no login info it returns 0, meaning do not receive.
		if(currentUser!=null)
			return currentUser.getReceivegroupmsg();
		else if(getSysconfiguration()!=null)
			return DaoFactory.getInstance().getUserInfoDAO().findReceivegroupmsg(getSysconfiguration().getOapUid());
		else
		return 0;
	}
	/**
	 * Read once from the application context and cached in the public field.
	 */
	public String getPackagename() {
		if(packagename==null){
			packagename =OapApplication.getContext().getPackageName();
		}
		return packagename;
	}
	/**
	 * With no explicit id, the value is built as the package name plus ".msg" on each call and is
	 * not stored.
	 */
	public String getBroadcastId() {
		if(broadcastId==null){
			return getPackagename()+".msg";
		}
		return broadcastId;
	}


	public List<OapClass> getClassList() {
		return classList;
	}

	public void setClassList(List<OapClass> classList) {
		this.classList = classList;
	}


	/**
	 * Slot 1 of NdLoginConst holds the login user info used by this class.
	 */
	public UserInfo getSysconfiguration() {
		return NdLoginConst.getUserInfo(1, OapApplication.getContext());
	}

	/**
	 * The new session id is first written onto the stored login info, then the new UserInfo is
	 * stored. A stored record is needed, since oldUserInfo is used without a null check.
	 */
	public void setSysconfiguration(UserInfo sysconfiguration) {
		UserInfo oldUserInfo = NdLoginConst.getUserInfo(1, OapApplication.getContext());
		oldUserInfo.setSessionId(sysconfiguration.getSessionId());
		NdLoginConst.setUserInfo(sysconfiguration);
	}

	public BindUser getCurrentUser() {
		return currentUser;
	}

	/**
	 * The chat parameters are initialized after the field is set, so any getCurrentUser() call
	 * they make sees the new role.
	 */
	public void setCurrentUser(BindUser currentUser) {
		this.currentUser = currentUser;
		ChatModulerParam.initCurrentUserInfo();
		ChatModulerParam.initChatFuntionParam();
	}


	public int getStatusId() {
		return IMSGlobalVariable.getInstance().getStatusId();
	}

	public boolean isSectionVerifyFlag() {
		return sectionVerifyFlag;
	}

	public void setSectionVerifyFlag(boolean isSectionVerifyFlag) {
		this.sectionVerifyFlag = isSectionVerifyFlag;
	}

	public boolean isClassVerifyFlag() {
		return classVerifyFlag;
	}

	public void setClassVerifyFlag(boolean isClassVerifyFlag) {
		this.classVerifyFlag = isClassVerifyFlag;
	}

	/**
	 * The status is kept in IMSGlobalVariable; this method adds the cache side effects.
	 */
	public void setStatusId(int statusId) {
		IMSGlobalVariable.getInstance().setStatusId(statusId);

		if(statusId == StatusUtils.STATUS_OFFLINE) {
			StatusCacheManager.getInstance().clear();
			//当用户下线的时候清空加载群组登陆的记录，便于下次登陆再次加载
			GroupVariable.clearGroupKeys();
			ImsSendGroupCommand.getInstance().clearGroupCount();
		} 

		// Every status except LOGINING is also recorded as the user's own entry in the status
		// cache.
		if(statusId != StatusUtils.STATUS_LOGINING) {
			StatusCacheManager.getInstance().setFriendStatus(getInstance().getUid(), statusId);
		}
	}

	/**
	 * Rebuilds all three group kinds like initAllGroups but sends group login directly instead of
	 * rebuilding the chat key sets.
	 */
	public void setGroupList() {
		initNormalGroups();
		initDepartGroups();
		initDiscussionGroup();
		ImsSendGroupCommand.getInstance().groupsLogin();;
	}

	public boolean isResetInitUnit() {
		return resetInitUnit;
	}

	public void setResetInitUnit(boolean resetInitUnit) {
		this.resetInitUnit = resetInitUnit;
	}

	/**
	 * Public and mutable; initUnits sets it to true for the duration of a build.
	 */
	public boolean resetInitUnit = false;


	public boolean isGetInformationFlag() {
		return getInformationFlag;
	}

	public void setGetInformationFlag(boolean getInformationFlag) {
		this.getInformationFlag = getInformationFlag;
	}

	public boolean isGetUpdateInfoFlag() {
		return getUpdateInfoFlag;
	}

	public void setGetUpdateInfoFlag(boolean getUpdateInfoFlag) {
		this.getUpdateInfoFlag = getUpdateInfoFlag;
	}

	public int getNextStatusId() {
		return IMSGlobalVariable.getInstance().getNextStatusId();
	} 

	public boolean isOnline() {
		return IMSGlobalVariable.getInstance().isOnline();
	}

	public boolean isInitContact() {
		return initContact;
	}

	public void setInitContact(boolean initContact) {
		this.initContact = initContact;
	}

	/**
	 * 清空组织树在线Count
	 */
	public void clearTreeNodeOnLineCount() {
		// Only top-level nodes in nodeList are reset; children cached under them keep their
		// counts.
		if (nodeList != null && nodeList.size() != 0) {
			Iterator<Node> it = nodeList.iterator();
			while (it.hasNext()) {
				Node node = it.next();
				TreeNode treeNode = TreeNodeCacheManager.getInstance()
						.getTreeNode(node);
				if (treeNode != null) {
					if (treeNode.getCountOnLineUser() != 0) {
						treeNode.setOnLineCount(0);
					}
				}

			}
		}
	}

	/**
	 * Returns "[role name]" for a STAFF binding of the current uid, or "" when none exists. With
	 * several matches, the last one wins.
	 */
	public String getDuty(){
		String view ="";

		if(getBind_users_list()!=null){
			Iterator<BindUser> it = getBind_users_list().iterator();
			BindUser bindUser;
			while(it.hasNext()){
				bindUser = it.next();
				if(bindUser.getUid()==getUid()&&bindUser.getType()==BindUser.STAFF){
					view = "["+DatailUtils.getNameFormType(bindUser.getType()).trim()+"]";
				}
			}
		}
		return view;
	}
	/**
	 * 个人服务获取部件
	 * @return
	 */
	public Vector<OapApp> getAppList() {
		if(unitAppList==null)
			unitAppList = new Vector<OapApp>();
		return unitAppList;
	}

	public void setAppList(Vector<OapApp> appList) {
		this.unitAppList = appList;
	}

	public Vector<OapApp> getAppAndTypeList() {
		if(app_type_List==null)
			app_type_List = new Vector<OapApp>();
		return app_type_List;
	}

	public void setAppAndTypeList(Vector<OapApp> app_type_List) {
		// Groups apps by menu type. An app with no type, or whose type is unknown to the database,
		// is kept as it is; each known type becomes a single type entry. Example: A (no type), B
		// and C ("t1" known), D ("t2" unknown) give [A, D, type t1]. A null or empty argument
		// leaves the list unchanged.
		if(app_type_List != null && app_type_List.size() > 0){

			Vector<OapApp> temp_app_type_List = new Vector<OapApp>();

			Set<String> menuTypeSet = new HashSet<String>();

			Iterator<OapApp> it = app_type_List.iterator();
			OapApp oapApp;
			String menutype;

			while(it.hasNext()){
				oapApp = it.next();

				menutype = oapApp.getMenutype();

				if(TextUtils.isEmpty(menutype)){//部件不属于任何部件类型的
					temp_app_type_List.add(oapApp);
				} else if(!DaoFactory.getInstance().getOapAppTypeDao().isExists(menutype)){ //部件所属的部件类型在数据库没有时
					temp_app_type_List.add(oapApp);
				} else {
					menuTypeSet.add(menutype);
				}
			}

			// One synthetic entry per distinct known type, with displayType set and the type name
			// read from the database. Their order follows the HashSet and is not fixed.
			if(menuTypeSet.size() > 0) {
				Iterator<String> it1 = menuTypeSet.iterator();
				String oapAppType;
				while(it1.hasNext()) {
					oapAppType = it1.next();

					OapApp oapApp1 = new OapApp();
					oapApp1.displayType = true;
					oapApp1.menutype = oapAppType;
					oapApp1.typename = DaoFactory.getInstance().getOapAppTypeDao().getTypenameByTypecode(oapAppType);

					temp_app_type_List.add(oapApp1);
				}
			}

			// The grouped list replaces the field; the apps of known types are not kept in it.
			this.app_type_List = temp_app_type_List;
		}
	}

	public String getMultptid() {
		return multptid;
	}

	public void setMultptid(String multptid) {
		this.multptid = multptid;
	}
	public boolean isUpdateFlag() {
		return updateFlag;
	}
	public void setUpdateFlag(boolean updateFlag) {
		this.updateFlag = updateFlag;
	}

	/**
	 * 学年列表
	 * @return
	 */
	public List<OapGrade> getSectionList() {
		return sectionList;
	}

	public void setSectionList(List<OapGrade> sectionList) {
		this.sectionList = sectionList;
	}
	public boolean isrestartService() {
		return isrestartService;
	}

	public void setIsrestartService(boolean isrestartService) {
		this.isrestartService = isrestartService;
	}
	
	private int resultcode;
	public int getResultcode() {
		return resultcode;
	}

	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}
	public static String ACTION_REFRESH_UNIT="com.nd.android.u.cloud.refreshunit";

	/**
	 * Never returns null, because a null field is replaced with an empty list that is kept.
	 */
	public ArrayList<BindUser> getBind_users_list() {
		if(bind_users_list == null){
			bind_users_list = new ArrayList<BindUser>();
		}
		return bind_users_list;
	}

	public void setBind_users_list(ArrayList<BindUser> bind_users_list) {
		this.bind_users_list = bind_users_list;
	}
	public int getmIndex() {
		return mIndex;
	}

	public void setmIndex(int mIndex) {
		this.mIndex = mIndex;
	}
	
	public void setBNdCommplatformInit(boolean aBNdCommplatformInit){
		this.mBNdCommplatformInit = aBNdCommplatformInit;
	}
	public boolean getBNdCommplatformInit(){
		return this.mBNdCommplatformInit;
	}
	
	public void setWlSid(String aSid){
		mWlSid = aSid;
	}
	
	public String getWlSid(){
		return mWlSid;
	}
	
	/**
	 * Allows at most three relogins within a one-minute window. A first call starts the window and
	 * returns true. For window start T, calls at T+5, T+10 and T+20 return true and T+30 returns
	 * false; a call at T+65 starts a new window and returns true.
	 */
	public boolean checkCanRelogin() {
		boolean ret = true;
		long nowTime = System.currentTimeMillis();
		if(timeMillis == 0) {
			timeMillis = nowTime;
		}
		
		int secs = (int)((nowTime - timeMillis)/1000);
		// A call 60 seconds or more after the window start, or in the same second as the start,
		// resets the count and starts a new window.
		if(secs > 0 && secs <60) {
			if(reLoginCnt < 3) {
				reLoginCnt++;
			} else {
				ret = false;
			}
		} else {
			reLoginCnt = 0;
			timeMillis = nowTime;
		}
		
		return ret;
	}

	/**
	 * 当前的显示状态
	 * @param context
	 * @return 0显示全部，1显示在线
	 */
	public int getFriendListShowState(Context context){
		// Read once per instance from default preferences, keyed by uid plus SHOW_STATE,
		// defaulting to 0. After that the cached value is returned even if getUid() has changed.
		if(mFriendListShowState == -1){
			SharedPreferences prefrences = PreferenceManager.getDefaultSharedPreferences(context);
			mFriendListShowState = prefrences.getInt(getUid()+SHOW_STATE, 0);
		}
		// Clamps to the range -1 to 1: -3 becomes 0 and 5 becomes 1. A stored -1 stays -1, so
		// preferences are read again on the next call.
		if(mFriendListShowState < -1){
			mFriendListShowState = 0;
		}else if(mFriendListShowState > 1){
			mFriendListShowState = 1;
		}
		
		return mFriendListShowState;
	}
	
	private final static String SHOW_STATE="SHOW_STATE";
	/**
	 * 设置当前显示状态 --只能记录于本地
	 * @param showState 0显示全部，1显示在线
	 */
	public void setFriendListShowState(Context context,int showState){
		// The value is cached and saved unclamped; commit writes synchronously. Clamping happens
		// only when it is read back.
		mFriendListShowState = showState;
		SharedPreferences prefrences = PreferenceManager.getDefaultSharedPreferences(context);
		prefrences.edit().putInt(getUid()+SHOW_STATE, showState).commit();
	}
	
	
}
