/*
 * Holds one chat group as seen by the signed-in user. It is filled from server JSON (initGroup,
 * initDiscussionGroup), from a club info object, or by copying another group. For department and
 * class groups, the name, key and member list are not read from the server. They are worked out on
 * demand: names come from the local department and class DAOs, and members come through
 * DepartGroupPro. getGroupName, getGroupKey and getGroupMemberList store what they compute in
 * fields, so groupType, oapDeptId, classid and classType must be set before the first call.
 * Equality compares six identity fields, while the hash uses gid alone.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.business.DepartGroupPro;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.oap.sass.R;
import com.nd.weibo.buss.type.SocietiesInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OapGroup implements Serializable {
	public static final int RECENTGROUP = -1;//最近聊天组
	public static final int NORMALGROUP = 0;//普通组
	public static final int DEPARTGROUP = 1;//part 部门组
	public static final int CLASSGROUP = 2;//class 
	public static final int DISCUSSIONGROUP = 3;//discussion 讨论组
	public static final int CLUBGROUP =4; //club 俱乐部
	private static final long serialVersionUID = 1L;
	private  long uid;
	private  long gid;
	private  String groupName;
	private  int category;
	private  int avatar;
	private  int level;
	private  String introduction;
	private  int membernum;
	private  String notice;
	private  String updatetime;
	private  long creatorid;
	private  int groupType;
	private  int classid;
	private int classType;
	private  String imageUrl;
	private  int _id;
	private   OapGroupRelation manager =null;
	private  List<OapGroupRelation> groupMemberList;
	/**
	 * Department id used both to look up the department group's name and to fetch its members.
	 */
	private int oapDeptId; //年级组（部门id）
	private OapDepart depart; //年级组
	private int joinperm;
	public int type;
	private int club;
	
	/**
	 * An empty string means the class group key has not been built yet; getGroupKey fills it once
	 * and then reuses it.
	 */
	String groupKey= "";
	public OapGroup (){
	}
	public OapGroup(JSONObject json) {
		initGroup(json);
		
	}
	
	/**
	 * Reads the shared group fields only and does not set groupType, so the caller must set it
	 * afterwards. uid is the session user, not a JSON value.
	 */
	public void initGroup(JSONObject json) {
		//初始化群的各种内容(讨论组除外，克用另一方法进行赋值)
		gid = JSONObjecthelper.getLong(json, "gid");
		groupName = JSONObjecthelper.getString(json, "gname");
		category = JSONObjecthelper.getInt(json, "category");
		avatar = JSONObjecthelper.getInt(json, "avatar");
		level = JSONObjecthelper.getInt(json, "level");
		introduction = JSONObjecthelper.getString(json, "introduction");
		uid = GlobalVariable.getInstance().getUid();
		membernum = JSONObjecthelper.getInt(json, "membernum");
		notice = JSONObjecthelper.getString(json, "notice");
		updatetime = JSONObjecthelper.getString(json, "updatetime");
		creatorid = JSONObjecthelper.getLong(json, "creatorid");
		joinperm = JSONObjecthelper.getInt(json, "joinperm");
		club = JSONObjecthelper.getInt(json, "club");
	}
	
	//用另一个群的内容更新本群
	public void copyByOtherGroup(OapGroup oapGroup) {
		// A null argument changes nothing. groupType, department, class, joinperm, club and the
		// member list are not copied.
		if (oapGroup != null) {
			uid = oapGroup.getUid();
			gid = oapGroup.getGid();
			groupName = oapGroup.getGroupName();
			category = oapGroup.getCategory();
			avatar = oapGroup.getAvatar();
			level = oapGroup.getLevel();
			introduction = oapGroup.getIntroduction();
			membernum = oapGroup.getMembernum();
			notice = oapGroup.getNotice();
			updatetime = oapGroup.getUpdatetime();
			creatorid = oapGroup.getCreatorid();
		}
	}
	
	//初始化讨论组的内容
	public void initDiscussionGroup(JSONObject json) {
		// Reads only the name, id and notice, then marks the group as a discussion group, so other
		// fields keep their defaults.
		if (json != null) {
			uid = GlobalVariable.getInstance().getUid();
			groupName = JSONObjecthelper.getString(json, "gname");
			gid = JSONObjecthelper.getLong(json, "gid");
			notice = JSONObjecthelper.getString(json, "notice");//群公告
			groupType = OapGroup.DISCUSSIONGROUP;//设置群类型为讨论类型
		}
	}

	//初始化俱乐部组的内容
	public void initClubGroup(SocietiesInfo info) {
		// The society's suid becomes gid and its nickname becomes the group name.
		if (info != null) {
			uid = GlobalVariable.getInstance().getUid();
			gid = info.suid;
			groupName = info.nickname;
			groupType = CLUBGROUP;
		}
	}
	
	public int getDeptId() {
		return oapDeptId;
	}
	public void setOapDeptId(int deId) {
		this.oapDeptId = deId;
	}
	public int get_id() {
		return _id;
	}
	public void set_id(int id) {
		this._id = id;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	
	public String getGroupName() {
		// A non-empty stored name always wins. Otherwise a name is derived from the group type and
		// written back into groupName.
		if (groupName != null && !"".equals(groupName)) {
			return groupName;
		}
		switch (groupType) {
		case DEPARTGROUP:
			if (depart == null) {
				// The department is fetched once and kept in depart, so later calls skip the DAO.
				depart = DaoFactory.getInstance().getOapDepartDao().searchDepartByDeptid(GlobalVariable.getInstance().getUid(), oapDeptId);
			}
			if (depart != null) {
				groupName = depart.getDeptname();
			}
			break;
		case CLASSGROUP:
			OapClass clz = DaoFactory.getInstance().getOapClassDao().searchOapClasss(GlobalVariable.getInstance().getUid(), classid);
			if (clz != null) {
				// classType picks the suffix: 0 is the bare class name, while 1, 2 and 3 append
				// the teacher, student and parent strings; any other value leaves groupName as it
				// was.
				switch (classType) {
				case 0:
					groupName = clz.getClassname();
					break;
				case 1:
					groupName = clz.getClassname() + OapApplication.getContext().getResources().getString(R.string.teacher1);
					break;
				case 2:
					groupName = clz.getClassname() + OapApplication.getContext().getResources().getString(R.string.student);
					break;
				case 3:
					groupName = clz.getClassname() + OapApplication.getContext().getResources().getString(R.string.parents);
					break;
				default:
					break;
				}
				
			} else {
				// An empty name is not accepted by the check at the top, so a missing class is
				// looked up again on every call.
				groupName = "";
			}
			break;
		default:
			break;
		}
		return groupName;
	}

	/**
	 * The creator always counts. Otherwise a member with grade 2 or 3 counts, but only if the
	 * member list is already loaded, because the field is read directly rather than through
	 * getGroupMemberList.
	 */
	public boolean isManager(long faceid) {
		if (creatorid == faceid) {
			return true;
		} else if (groupMemberList != null) {
			for (OapGroupRelation groupMember : groupMemberList) {
				if (groupMember.getFid() == faceid) {
					if (groupMember.getGrade() == 2
							|| groupMember.getGrade() == 3) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public boolean isCreater(long faceid) {
		if (creatorid == faceid) {
			return true;
		}
		return false;
	}

	public void setGroupname(String groupname) {
		this.groupName = groupname;
	}


	public String getIntroduction() {
		return introduction;
	}


	public long getGid() {
		return gid;
	}
	public void setGid(long gid) {
		this.gid = gid;
	}
	


	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}


	public int getAvatar() {
		return avatar;
	}


	public void setAvatar(int avatar) {
		this.avatar = avatar;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getGroupKey() {
		// Normal, discussion and department groups are keyed by gid alone. For example, gid 7
		// gives "7".
		if( groupType == OapGroup.NORMALGROUP || groupType == OapGroup.DISCUSSIONGROUP ){
			//普通组或者讨论组
			return gid+"";
			
		} else if(groupType == OapGroup.DEPARTGROUP){
			//部门组
			return gid+"";
			
		} else if(groupType == OapGroup.CLASSGROUP) {
			//班级组
			if (groupKey != null && "".equals(groupKey)) {
				// The key is built once from classType, classid and the current user's unit id.
				// For example, classType 0, classid 12 and unit 5 give "12-c-5-s", and classType 2
				// gives "2-mt-12-c-5-s".
				switch (classType) {
					case 0:
						groupKey = String.format("%s-c-%s-s", classid, GlobalVariable.getInstance().getCurrentUser().getUnitid());
						break;
				 	case 2://学生
				 	case 1://老师
				 	case 3://家长
				 		groupKey = String.format("%s-mt-%s-c-%s-s", classType, classid, GlobalVariable.getInstance().getCurrentUser().getUnitid());
				 		break;
				 	default:
						break;
				}
			}
			return groupKey;
		}
		// Club and recent groups, and class groups with an unknown classType, return whatever
		// groupKey holds, which is empty unless something else set it.
		return groupKey;
	}
	
	public int getChatGroupType(){
		// Normal and discussion groups map to their own chat types; every other group type maps to
		// the department chat type.
		return groupType == OapGroup.NORMALGROUP ? ChatGroup.getNormalGroupType() : (groupType == OapGroup.DISCUSSIONGROUP ? ChatGroup.getDiscussionGroupType() : ChatGroup.getDepartGroupType());
	}
	public boolean equals(Object o) {
		if (o instanceof OapGroup) {
			OapGroup group = (OapGroup)o;
			// All six fields must match, so two class groups with the same classid but different
			// classType are different groups.
			if (group.getUid() == getUid() &&
					group.getGid() == getGid() &&
					group.getGroupType() == groupType &&
					group.getDeptId() == oapDeptId &&
					group.getClassid() == classid &&
					group.getClassType() == classType) {
				return true;
			}
		}
		return false;
	}

	public void setGroupMemberList(List<OapGroupRelation> groupMemberList) {
		this.groupMemberList = groupMemberList;
	}
	
	public List<OapGroupRelation> getGroupMemberList() {
		// Once a list is loaded it is reused, even if it is empty; calling
		// setGroupMemberList(null) forces a reload.
		if (groupMemberList != null) {
			return groupMemberList;
		}
		switch (groupType) {
		case NORMALGROUP:
		case DISCUSSIONGROUP:
			// Normal and discussion members come from the relation DAO for this user and gid.
			groupMemberList = DaoFactory.getInstance().getOapGroupRelationDao().searchGroupRelations(GlobalVariable.getInstance().getUid(), gid, 0);
			break;
		case DEPARTGROUP:
			if (groupMemberList != null) {
				groupMemberList.clear();
			} else {
				groupMemberList = new ArrayList<OapGroupRelation>();
			}
			// Department and class members are appended into a fresh list by DepartGroupPro.
			DepartGroupPro.getInstance().getDepartGroupMember(oapDeptId, groupMemberList);
			break;
		case CLASSGROUP:
			if (groupMemberList != null) {
				groupMemberList.clear();
				
			} else {
				groupMemberList = new ArrayList<OapGroupRelation>();
			}
			DepartGroupPro.getInstance().getClassGroupMember(classid, classType, groupMemberList);
			break;
		}
		
		
		// Club and recent types fall through to this empty list, so the method never returns null.
		if (groupMemberList == null) {
			groupMemberList = new ArrayList<OapGroupRelation>();
		}
		return groupMemberList;
	}
	
	public int hashCode() {
		// gid is cut to an int. Equal groups share gid, so this hash agrees with equals.
		return (int)gid;
	}


	public int getCategory() {
		return category;
	}

	public int getMembernum() {
		return membernum;
	}

	public int getClassid() {
		return classid;
	}

	public int getClassType() {
		return classType;
	}
	
	public void setClassid(int classId) {
		this.classid = classId;
	}
	public void setClassType(int classType) {
		this.classType = classType;
	}


	public int getLevel() {
		return level;
	}


	public String getNotice() {
		return notice;
	}


	public OapGroupRelation getManager() {
		return manager;
	}


	public String getUpdatetime() {
		return updatetime;
	}


	public int getGroupType() {
		return groupType;
	}
	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}
	
	public void setCategory(int category) {
		this.category = category;
	}


	public void setMembernum(int membernum) {
		this.membernum = membernum;
	}


	public void setLevel(int level) {
		this.level = level;
	}


	public void setNotice(String notice) {
		this.notice = notice;
	}


	public void setManager(OapGroupRelation manager) {
		this.manager = manager;
	}


	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}


	public long getCreatorid() {
		return creatorid;
	}


	public void setCreatorid(long creatorid) {
		this.creatorid = creatorid;
	}

	public String getGroupKeyPre() {
		// Prefixes the key with the session uid. For example, uid 100 and a normal group with gid
		// 7 give "100-7".
		return GlobalVariable.getInstance().getUid()+"-" + getGroupKey();
	}
	
	public int getJoinperm() {
		return joinperm;
	}
	public void setJoinperm(int joinperm) {
		this.joinperm = joinperm;
	}
	
	public String getJoinpermStr() {
		// 0 means join needs validation, 1 means joining is allowed, and any other value means no
		// one may join.
		if (joinperm == 0) {
			return OapApplication.getContext().getResources().getString(R.string.need_validation_to_join_the_group);
		} else if (joinperm == 1) {
			return OapApplication.getContext().getResources().getString(R.string.allowed_to_join_group);
		} else {
			return OapApplication.getContext().getResources().getString(R.string.do_not_allow_anyone_to_join_the_group);
		}
		
	}
	
	public int getJoinpermPostion() {
		// Maps joinperm to an option position: 1 goes to 0, 0 goes to 1, and anything else goes to
		// 2. The options are therefore ordered allowed, validation, refuse.
		if (joinperm == 0) {
			return 1;
		} else if (joinperm == 1) {
			return 0;
		} else {
			return 2;
		}
		
	}
	
	public int getClub() {
		return club;
	}
	public void setClub(int club) {
		this.club = club;
	}
	
}
