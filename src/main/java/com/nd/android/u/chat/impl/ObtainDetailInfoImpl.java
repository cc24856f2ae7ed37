/*
 * Answers the chat module's lookups of display names, notes, notices and detail checks for users,
 * groups, classes, departments and apps. It reads the user and group caches, global state and
 * local DAOs. When data is missing, most name getters return the numeric id as text.
 * getGroupNameByGid and the two load methods also start a background load whose callback
 * broadcasts a notification, so screens redraw with the real name once it arrives. Several id and
 * key conversions return fixed null or 0.
 */
package com.nd.android.u.chat.impl;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.chat.data.proxy.inter.ObtainDetailInterface;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.business.OapGroupPro;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.cache.GroupCacheManager;
import com.nd.android.u.cloud.cache.ProfileGroupCallback;
import com.nd.android.u.cloud.cache.ProfileUserCacheCallback;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.List;

public class ObtainDetailInfoImpl implements ObtainDetailInterface {

	/**
	 * 获取用户昵称
	 */
	@Override
	public String getUserName(long uid){

		String name = "";
		OapUser user = UserCacheManager.getInstance().getUser(uid);
		if(user == null){
			// When the user is not cached, the id itself becomes the name, for example uid 12345
			// gives "12345".
			name = uid + "";
		} else {
			name = user.getUserName();
		}
		return name;
	}
	
	@Override
	public String getUserComment(long uid)
	{
		// Uses the same fallback as getUserName: an uncached uid returns the id as text instead of
		// a note.
		String comment;
		OapUser user = UserCacheManager.getInstance().getUser(uid);
		if(user == null)
		{
			comment = uid + "";
		}
		else
		{
			comment = user.getComment();
		}

		return comment;
	}
	
	@Override
	public String getUserSignature(long uid)
	{
		String signature;
		OapUser user = UserCacheManager.getInstance().getUser(uid);
		if(user == null)
		{
			signature = uid + "";
		}
		else
		{
			signature = user.getSignature();
		}
		return signature;
	}

	/**
	 * 根据群gid获取群名
	 */
	@Override
	public String getGroupNameByGid(long gid){

		String name = "";
		OapGroup group = GlobalVariable.getInstance().findGroupByGid(gid);
		if(group == null){
			// Falls back from the in-memory group list to the temporary group table in the
			// database.
			group = DaoFactory.getInstance().getOapGroupDao().findTempGroup(gid);
		}
		// A gid mismatch counts as missing. The id text is returned now, and the async load later
		// triggers a broadcast so callers can query again for the real name.
		if(group == null || group.getGid() != gid) {
			
			GroupCacheManager.getInstance().loadGroup(gid, new ProfileGroupCallback() {
				
				@Override
				public void refresh(OapGroup user) {
					// 当群组信息从网络读取后执行通知,通知界面进行重绘,从而替换原本显示的为GId(传入参数)
					SendBroadcastMsg.getInstance().sendNotifyMsg();
				}
			});
			name =gid + "";
		} else {
			name = group.getGroupName();
		}
		return name;
	}
	/**
	 * 根据群组群组部门ID获取群名
	 */
	@Override
	public String getGroupNameByDeptid(long gid){

		String name = "";
		OapGroup group = GlobalVariable.getInstance().findGroupByDeptid(gid);
		// Unlike getGroupNameByGid, nothing is loaded from the network here; a missing group
		// simply returns the id as text.
		if(group == null || group.getGid() != gid)
		{
			name =gid + "";
		}
		else
		{
			name = group.getGroupName();
		}
		return name;
	}
	/**
	 * 根据班级组名班级组下级别获取群名
	 */
	@Override
	public String getGroupNameByClassid(int classid,int classType){

		String name = "";
		OapGroup group = GlobalVariable.getInstance().findGroupByClassGroup(classid,classType);
		// Both classid and classType must match. The fallback uses only the classid, for example
		// class 7 of any type gives "7".
		if(group == null || group.getClassid() != classid || group.getClassType() != classType)
		{
			name =classid + "";
		}
		else
		{
			name = group.getGroupName();
		}
		return name;
	}

	/**
	 * 根据群gid获取群公告
	 */
	@Override
	public String getGroupNotice(long gid){

		String msg = "";
		OapGroup group = GlobalVariable.getInstance().findGroupByGid(gid);
		// The empty branch leaves msg as "", so a missing or mismatched group yields an empty
		// notice.
		if(group == null || group.getGid() != gid) {
		} else {
			msg = group.getNotice();
		}
		return msg;
	}

	/**
	 * 根据应用appid获取应用名称
	 */
	@Override
	public String getAppName(int appid, String code){

		String name = "";
		OapApp app = SynOapApp.getOapApp(appid, code);
		// The two fixed app ids are checked before the looked-up app, so they always get their own
		// resource strings even if an app record exists.
		if(appid == Configuration.MYAPPID) {
			name = OapApplication.getContext().getResources().getString(R.string.club_request_notify);
		} else if(appid == Configuration.SECRETLOVEAPPID) {
			name = OapApplication.getContext().getResources().getString(R.string.hidden_love_notify);
		}  else if (app == null || TextHelper.isEmpty(app.getName())) {
			name = OapApplication.getContext().getResources().getString(R.string.app_msg);
		} else {
			name = app.getName();
		}
		return name;
	}
	/*
     * 是否在后台接收消息设置
     */
	@Override
	public boolean getBackgroundMsg(){

		boolean msgSetting = false;
		// True only when all three conditions hold: the daemon flag is set, the background-message
		// setting is 0 and CommUtil.isBetweenPeriod() is false.
		if (ChatGlobalVariable.getInstance().isIsdaemon() && GlobalVariable.getInstance().getCommonconfig().getRecmsg_background() == 0
				&& !CommUtil.isBetweenPeriod()) {
			msgSetting = true;
		}
		return msgSetting;
	}

	/**
	 * 获取是否存在要进行展示的联系人详情
	 */
	@Override
	public boolean hasContactDetail(Contact contact){

		// A null contact and any type not listed below count as having detail, so the method
		// returns true for them.
		boolean haveDetail = true;
		if(contact == null){
			haveDetail = true;
		} else {
			switch(contact.getType()){
			case Contact.FRIENDTYPE:
				OapUser user = UserCacheManager.getInstance().getUser(contact.getFid());
				if(user == null
						|| user.getFid() != contact.getFid()
						|| user.getFid() == 0) {
					haveDetail = false;
				} else {
					haveDetail = true;
				}
				break;
			case Contact.DEPARTGROUPTYPE:
				OapDepart depart = DaoFactory.getInstance().getOapDepartDao().searchDepartByDeptid(GlobalVariable.getInstance().getUid(), contact.getDeptid());
				if(depart == null || depart.getDeptid() != contact.getDeptid()){
					haveDetail = false;
				} else {
					haveDetail = true;
				}
				break;
			case Contact.CLASSGROUPTYPE:
				OapClass cls = DaoFactory.getInstance().getOapClassDao().searchOapClasss(GlobalVariable.getInstance().getUid(), contact.getClassid());
				if(cls == null ||cls.getClassid() != contact.getClassid()){
					haveDetail = false;
				} else {
					haveDetail = true;
				}
				break;
			case Contact.GROUPTYPE:
			case Contact.DISCUSSIONTYPE:
				OapGroup group = DaoFactory.getInstance().getOapGroupDao().findTempGroup(contact.getGid());
				if(group == null || group.getGid() != contact.getGid())
				{
					haveDetail = false;
				} else {
					haveDetail = true;
				}
				break;
			default:
				break;
			}
		}
		return haveDetail;
	}

	/**
	 * 本地没有联系人信息时从网络加载
	 */
	@Override
	public void loadUserInfoIfMissing(long uid, ImsMessage msg){

		OapUser user = UserCacheManager.getInstance().getUser(uid);
		if(user == null || user.getFid() != uid) {
			UserCacheManager.getInstance().get(uid, new ProfileUserCacheCallback(){
				@Override
				public void refresh(OapUser user) {
					// 当用户信息从网络读取后执行通知,通知界面进行重绘,从而替换原本显示的为uid(传入参数)
					SendBroadcastMsg.getInstance().sendNotifyMsg();
				}
			});
		} 
	}

	/**
	 * 本地没有群信息时从网络加载
	 */
	@Override
	public void loadGroupInfoIfMissing(long gid, int type, ImsMessage msg){

		// Department groups are never loaded here.
		if(type == ChatGroup.getDepartGroupType()){
			return;
		}
		OapGroup currentGroup = DaoFactory.getInstance().getOapGroupDao().findTempGroup(gid);
		if(currentGroup == null || currentGroup.getGid() != gid) {
			GroupCacheManager.getInstance().loadGroup(gid, new ProfileGroupCallback() {

				@Override
				public void refresh(OapGroup user) {
					// 当群组信息从网络读取后执行通知,通知界面进行重绘,从而替换原本显示的为GId(传入参数)
					SendBroadcastMsg.getInstance().sendNotifyMsg();				}
			});
		}
	}

	/**
	 * 检测是否用户有群发信息权限
	 */
	@Override
	public boolean hasSendMultiMsgPerm(){

		// Any non-zero setting grants the permission.
		boolean perm = SysParam.getInstance().getSendMulitMsgPerm() == 0 ? false : true;
		return perm;
	}

	@Override
	public ArrayList<ChatGroup> getUserGroups() {

		ArrayList<ChatGroup> rList = new ArrayList<ChatGroup>();

		List<OapGroup> list = OapGroupPro.getInstance().getNormalGroupList();
		if(list != null){
			for (OapGroup group : list) {
				// Each group key is turned into a string. The result lists normal groups first,
				// then discussions, then departments. Null lists are skipped, so the result can be
				// empty but never null.
				ChatGroup cg = new ChatGroup(group.getGroupKey() + "", ChatGroup.getNormalGroupType());
				rList.add(cg);
			}
		}

		list = OapGroupPro.getInstance().getDiscussionGroupList();
		if(list != null){
			for (OapGroup group : list) {
				ChatGroup cg = new ChatGroup(group.getGroupKey() + "", ChatGroup.getDiscussionGroupType());
				rList.add(cg);
			}
		}

		list = OapGroupPro.getInstance().getDepartGroupList();
		if(list != null){
			for (OapGroup group : list) {
				ChatGroup cg = new ChatGroup(group.getGroupKey() + "", ChatGroup.getDepartGroupType());
				rList.add(cg);
			}
		}

		return rList;
	}

	/**
	 * Returns null for every deptid.
	 */
	@Override
	public String getDepartGroupKey(long deptid) {
		return null;
	}

	@Override
	public String getGroupKeyByGid(long gid) {
		return null;
	}

	@Override
	public boolean validateContactInfo(Contact contact){

		// Null contacts fail. Group and discussion contacts must exist in the global group list
		// with a matching gid. Every other type passes.
		if(contact == null){
			return false;
		} else if(contact.getType() == Contact.GROUPTYPE){
			OapGroup group = GlobalVariable.getInstance().findGroupByGid(contact.getGid());
			if(group == null || group.getGid() != contact.getGid()) {
				return false;
			} else{
				return true;
			}
		} else if(contact.getType() == Contact.DISCUSSIONTYPE){
			OapGroup group = GlobalVariable.getInstance().findGroupByGid(contact.getGid());
			if(group == null || group.getGid() != contact.getGid()) {
				return false;
			} else {
				return true;
			}
		}

		return true;
	}

	/**
	 * This method and the three after it return 0 for every input.
	 */
	@Override
	public int getClassTypeByGid(long gid) {
		return 0;
	}

	@Override
	public int getClassidByGid(long gid) {
		return 0;
	}

	@Override
	public long getGidByClassid(int classid, int classType) {
		return 0;
	}

	@Override
	public int getDeptidByGid(long gid) {
		return 0;
	}
}
