/*
 * Applies group events from the messaging layer to the group lists held in GlobalVariable, the
 * local group tables, per-group shared preferences and the GroupVariable sets of logged-in and
 * receiving group keys. The shared container is read through three index-guarded getters: normal
 * groups, department groups and discussions. Most other methods look up the normal list and walk
 * it by gid. For a matching gid they change the in-memory objects, write the same change through
 * DaoFactory, and then send broadcasts so the UI refreshes. Session work goes through
 * ImsSendGroupCommand: logins, logouts and receive requests. Their replies come back into the
 * three handlers near the top, which keep the GroupVariable key sets up to date.
 */
package com.nd.android.u.cloud.business;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.data.GroupVariable;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.message.MessageReceiveHandler;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapGroups;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.GroupCacheManager;
import com.nd.android.u.cloud.cache.ProfileGroupCallback;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.helper.RegexUtils;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 群事务处理的类
public class OapGroupPro {

	private static final String TAG = "OapGroupPro";//Log cat 输出标示

	/**
	 * The single shared instance is created when the class loads. The constructor is private, so
	 * getInstance is the only way to reach it.
	 */
	private static OapGroupPro instance = new OapGroupPro();

	private OapGroupPro() {

	}

	public static OapGroupPro getInstance() {
		return instance;
	}

	/**
	 * Reads the global receive flag and applies the matching state to every group. A value of 0
	 * runs the unsubscribe path, which logs out and stores false. Any other value runs the
	 * subscribe path, which logs in and stores true. The flag itself is not changed here.
	 */
	public void togleReceiveGroupMsg() {
		if (GlobalVariable.getInstance().getReceivegroupmsg() == 0) {
			this.setUnReceiveGroupMsg();
		} else {
			this.setReceiveGroupMsg();
		}
	}

	// 获取常规群组
	public List<OapGroup> getNormalGroupList() {
		// The size check comes before get(NORMALGROUPINDEX) so the container lookup is not done on
		// an empty list. Null means the container is missing, is empty, or its normal slot has no
		// list. Other methods in this class add to and remove from the returned list in place.
		if (GlobalVariable.getInstance().getOapGroupsList() == null
				|| GlobalVariable.getInstance().getOapGroupsList().size() < 1
				|| GlobalVariable.getInstance().getOapGroupsList().get(OapGroups.NORMALGROUPINDEX).getOapGroupList() == null) {
			return null;
		} else {
			return GlobalVariable.getInstance().getOapGroupsList().get(OapGroups.NORMALGROUPINDEX).getOapGroupList();
		}
	}

	// 获取组织群组
	public List<OapGroup> getDepartGroupList() {
		// The department slot is read only when the container has at least two entries. Otherwise,
		// or when the slot's list is null, null is returned.
		if (GlobalVariable.getInstance().getOapGroupsList() == null
				|| GlobalVariable.getInstance().getOapGroupsList().size() < 2
				|| GlobalVariable.getInstance().getOapGroupsList().get(OapGroups.DEPARTGROUPINDEX).getOapGroupList() == null) {
			return null;
		} else {
			return GlobalVariable.getInstance().getOapGroupsList().get(OapGroups.DEPARTGROUPINDEX).getOapGroupList();
		}
	}

	// 获取多人会话
	public List<OapGroup> getDiscussionGroupList() {
		// Discussions need at least three entries in the container. discussionUserQuit repeats the
		// same size-3 guard before it reads this slot directly.
		if (GlobalVariable.getInstance().getOapGroupsList() == null
				|| GlobalVariable.getInstance().getOapGroupsList().size() < 3
				|| GlobalVariable.getInstance().getOapGroupsList().get(OapGroups.DISCUSSIONINDEX).getOapGroupList() == null) {
			return null;
		} else {
			return GlobalVariable.getInstance().getOapGroupsList().get(OapGroups.DISCUSSIONINDEX).getOapGroupList();
		}
	}

	/**
	 * 群登录处理
	 * 
	 * @param groupKey
	 */
	public void groupLoginHandler(String groupKey, int groupType, int statusCode) {

		// 当前用户接受群消息
		if (GlobalVariable.getInstance().getReceivegroupmsg() != 0) {
			// The preference key is "<uid>-<groupKey>". For uid 100 and key "5" it is "100-5". The
			// default is true, so a group with no stored setting counts as accepting messages.
			boolean flag = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext()).getBoolean(
					GlobalVariable.getInstance().getUid() + "-" + groupKey, true);

			// 当前群配置为接受消息
			if (flag) {
				// Three outcomes. 200 records the key as logged in and sends a receive request if
				// the key is not already receiving. Other codes below 500 only record the login.
				// Codes of 500 and above retry the login unless validateSendGErrorHandler already
				// reports an error for this key.
				if (statusCode == 200) {
					// 登录成功，将群添加到已经成功登录的群key里

					if (!GroupVariable.contain(groupKey)) {
						GroupVariable.addGroupKey(groupKey);
					}

					// 组接受
					if (!GroupVariable.containReceive(groupKey)) {
						ImsSendGroupCommand.getInstance().groupReceiveMsg(groupKey, groupType);
					}
				} else if (statusCode < 500) {
					// For codes below 500 other than 200, the group is marked logged in but no
					// receive request is sent.
					if (!GroupVariable.contain(groupKey)) {
						GroupVariable.addGroupKey(groupKey);
					}
				} else {
					// 登录失败，则判断是否已经有异常
					if (!ImsSendGroupCommand.getInstance().validateSendGErrorHandler(groupKey)) {
						ImsSendGroupCommand.getInstance().groupLogin(groupKey, groupType);
					}
				}
			}
		}
	}

	/**
	 * 接受群消息处理
	 * 
	 * @param groupKey
	 */
	public void groupReceiveMsgHandler(String groupKey, int groupType, int statusCode) {
		// Uses the same "<uid>-<groupKey>" preference as groupLoginHandler. Unlike the login
		// handler, it does not check the global receive flag first.
		boolean flag = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext()).getBoolean(
				GlobalVariable.getInstance().getUid() + "-" + groupKey, true);

		// 当前群配置为接受消息
		if (flag) {
			// Success adds the key to the receiving set once. Any other code re-sends the receive
			// request, but only when no error is registered for this key and the key is not
			// already receiving.
			if (statusCode == 200) {
				// 成功，将群添加到已经接受消息的群key里
				if (!GroupVariable.containReceive(groupKey)) {
					GroupVariable.addReceiveGroupKey(groupKey);
				}
			} else {
				// 失败，则判断是否已经有异常
				if (!ImsSendGroupCommand.getInstance().validateSendGErrorHandler(groupKey)) {
					// 组接受
					if (!GroupVariable.containReceive(groupKey)) {
						ImsSendGroupCommand.getInstance().groupReceiveMsg(groupKey, groupType);
					}
				}
			}
		}
	}

	/**
	 * 群登出处理
	 * 
	 * @param groupKey
	 */
	public void groupLogoutHandler(String groupKey, int groupType, int statusCode) {
		// On success both the logged-in and the receiving sets are cleared before logging in
		// again. When the new login reply arrives with 200, groupLoginHandler then sends a fresh
		// receive request. Any other code only writes a warning log.
		if (statusCode == 200) {
			// 登出成功，将群从已经成功登录的群key里移除
			GroupVariable.removeGroupKey(groupKey);

			// 将群从已经接受消息的群key里移除
			GroupVariable.removeReceiveGroupKey(groupKey);

			// 再重新登录群
			ImsSendGroupCommand.getInstance().groupLogin(groupKey, groupType);
		} else {
			Log.w(TAG, "\u767b\u5f55\u767b\u51fa\u8d25,groupKey" + groupKey);
		}
	}

	/**
	 * 置为接受群消息
	 */
	public void setReceiveGroupMsg() {

		// One editor serves all three group lists. commit runs after each changed group, so every
		// flipped flag is written before that group's login is sent.
		SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(
				OapApplication.getContext().getApplicationContext()).edit();

		// 常规群组
		List<OapGroup> oapGroupList = getNormalGroupList();

		// The order is normal groups, then discussions, then departments. A null list skips only
		// that category. The department branch simply returns, because nothing follows it.
		if (oapGroupList != null) {
			// 登录群-常规
			for (OapGroup oapGroup : oapGroupList) {
				// 群发送配置
				boolean flag = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext()).getBoolean(
						oapGroup.getGroupKeyPre(), true);

				// 群发送配置置为 false 需要变更配置
				if (!flag) {
					// The per-group flag, keyed by getGroupKeyPre(), is written only when it reads
					// false, so groups that are already true cost no commit. The login below is
					// sent for every group either way.
					sharedPreferencesEditor.putBoolean(oapGroup.getGroupKeyPre(), true);
					sharedPreferencesEditor.commit();
				}

				// 处理群登录操作
				ImsSendGroupCommand.getInstance().groupLogin(oapGroup.getGroupKey(), oapGroup.getChatGroupType());

			}
		}

		// 多人会话
		oapGroupList = getDiscussionGroupList();
		// Discussions get the same treatment as normal groups: force the flag to true, then log
		// in.
		if (oapGroupList != null) {
			// 登录群-多人会话
			for (OapGroup oapGroup : oapGroupList) {
				// 群发送配置
				boolean flag = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext()).getBoolean(
						oapGroup.getGroupKeyPre(), true);

				// 群发送配置置为 false 需要变更配置
				if (!flag) {
					sharedPreferencesEditor.putBoolean(oapGroup.getGroupKeyPre(), true);
					sharedPreferencesEditor.commit();
				}

				// 处理群登录操作
				ImsSendGroupCommand.getInstance().groupLogin(oapGroup.getGroupKey(), oapGroup.getChatGroupType());

			}

		}

		// 部门群
		oapGroupList = getDepartGroupList();

		// Departments come last, so an early return here skips no other work.
		if (oapGroupList == null) {
			return;
		}

		// 登录群-部门
		for (OapGroup oapGroup : oapGroupList) {
			// 群发送配置
			boolean flag = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext()).getBoolean(
					oapGroup.getGroupKeyPre(), true);

			// 群发送配置置为 false 需要变更配置
			if (!flag) {
				sharedPreferencesEditor.putBoolean(oapGroup.getGroupKeyPre(), true);
				sharedPreferencesEditor.commit();
			}

			// 处理群登录操作
			ImsSendGroupCommand.getInstance().groupLogin(oapGroup.getGroupKey(), oapGroup.getChatGroupType());

		}
	}

	/**
	 * 置为不接受群消息
	 */
	public void setUnReceiveGroupMsg() {

		// Mirrors setReceiveGroupMsg: each group's flag is forced to false and a logout is sent,
		// in the same three-category order.
		SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(
				OapApplication.getContext().getApplicationContext()).edit();

		List<OapGroup> oapGroupList = getNormalGroupList();

		if (oapGroupList != null) {

			// 登出群-常规
			for (OapGroup oapGroup : oapGroupList) {
				boolean flag = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext()).getBoolean(
						oapGroup.getGroupKeyPre(), true);

				// A missing flag reads as true, so it is also written as false. This leaves an
				// explicit false stored for every listed group.
				if (flag) {
					sharedPreferencesEditor.putBoolean(oapGroup.getGroupKeyPre(), false);
					sharedPreferencesEditor.commit();
				}

				// 处理群登出操作
				ImsSendGroupCommand.getInstance().groupLogout(oapGroup.getGroupKey(), oapGroup.getChatGroupType());
			}
		}

		oapGroupList = getDiscussionGroupList();
		if (oapGroupList != null) {
			// 登出群-多人会话
			for (OapGroup oapGroup : oapGroupList) {
				boolean flag = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext()).getBoolean(
						oapGroup.getGroupKeyPre(), true);

				if (flag) {
					sharedPreferencesEditor.putBoolean(oapGroup.getGroupKeyPre(), false);
					sharedPreferencesEditor.commit();
				}

				// 处理群登出操作
				ImsSendGroupCommand.getInstance().groupLogout(oapGroup.getGroupKey(), oapGroup.getChatGroupType());
			}

		}

		oapGroupList = getDepartGroupList();

		if (oapGroupList == null) {
			return;
		}

		// 登出群-部门
		for (OapGroup oapGroup : oapGroupList) {
			boolean flag = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext()).getBoolean(
					oapGroup.getGroupKeyPre(), true);

			if (flag) {
				sharedPreferencesEditor.putBoolean(oapGroup.getGroupKeyPre(), false);
				sharedPreferencesEditor.commit();
			}

			// 处理群登出操作
			ImsSendGroupCommand.getInstance().groupLogout(oapGroup.getGroupKey(), oapGroup.getChatGroupType());
		}

	}

	/**
	 * 群信息发生变化
	 * 
	 * @param groupKey
	 * @param notifyContent
	 */
	public void groupInfoChange(String groupKey, String notifyContent) {
		// Null key or payload returns before anything else, and no broadcast is sent.
		if (groupKey == null || notifyContent == null)
			return;

		String notice = null;
		try {
			JSONObject jsonObject = new JSONObject(notifyContent);
			String introduction = null;
			String gname = null;
			int joinperm = -1;

			// The key is parsed before the JSON fields. A non-numeric key throws
			// NumberFormatException, which is caught below, so notice is still null when the
			// broadcast goes out.
			long gid = Long.valueOf(groupKey);

			// Each field is optional. Absent strings stay null and an absent joinperm stays at the
			// -1 sentinel, and only fields that were present are copied onto the group.
			if (jsonObject.has("notice")) {
				notice = JSONObjecthelper.getString(jsonObject, "notice");
			}

			if (jsonObject.has("introduction")) {
				introduction = JSONObjecthelper.getString(jsonObject, "introduction");
			}

			if (jsonObject.has("gname")) {
				gname = JSONObjecthelper.getString(jsonObject, "gname");
			}

			if (jsonObject.has("joinperm")) {
				joinperm = jsonObject.getInt("joinperm");
			}

			List<OapGroup> oapGroupList = getNormalGroupList();

			if (oapGroupList != null) {
				for (OapGroup oapGroup : oapGroupList) {
					// Only normal groups are searched. The first gid match is updated, persisted
					// and returns right away, so the info-change broadcast at the end runs only
					// when no normal group matched or parsing failed.
					if (oapGroup.getGid() == gid) {
						if (notice != null) {
							oapGroup.setNotice(notice);
						}

						if (introduction != null) {
							oapGroup.setIntroduction(introduction);
						}

						if (gname != null) {
							oapGroup.setGroupname(gname);
						}

						if (joinperm != -1) {
							oapGroup.setJoinperm(joinperm);
						}
						DaoFactory.getInstance().getOapGroupDao().updateGroup(oapGroup);
						return;
					}
				}
			}
		} catch (JSONException e) {
			// JSON and runtime errors are printed and then fall through to the broadcast below.
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Sends whatever notice value was parsed, which may be null.
		SendBroadcastMsg.getInstance().sendGroupInfoChange(notice);
	}

	/**
	 * 更新群权限
	 * 
	 * @param groupKey
	 * @param fid
	 * @param role
	 */
	public void groupAuthUpdate(String groupKey, long fid, int role) {

		// A null key is ignored. A non-numeric key throws from Long.valueOf before any group is
		// touched.
		if (groupKey == null)
			return;

		String content = "";
		long gid = Long.valueOf(groupKey);

		// 常规群
		OapGroup oapGroupTemp = null;
		List<OapGroup> oapGroupList = getNormalGroupList();

		if (oapGroupList != null) {
			for (OapGroup oapGroup : oapGroupList) {
				// Only groups with a loaded member list are updated. oapGroupTemp keeps the
				// matched group so the notice below can use its name and gid.
				if (oapGroup.getGid() == gid && oapGroup.getGroupMemberList() != null) {

					oapGroupTemp = oapGroup;

					for (OapGroupRelation oapGroupRelation : oapGroup.getGroupMemberList()) {
						if (oapGroupRelation.getFid() == fid) {

							// Role codes map to grades: 16 gives grade 3 and makes this member
							// creator and manager, 8 gives grade 2, and 2 gives grade 0. Any other
							// role leaves the grade unchanged but still writes the relation.
							switch (role) {
							case 16:
								// 群主
								oapGroupRelation.setGrade(3);
								oapGroup.setCreatorid(fid);
								oapGroup.setManager(oapGroupRelation);

								break;

							case 8:
								// 管理员
								oapGroupRelation.setGrade(2);
								break;

							case 2:
								// 普通成员
								oapGroupRelation.setGrade(0);
								break;
							}

							DaoFactory.getInstance().getOapGroupRelationDao().updateGroupRelation(oapGroupRelation);
						} else {
							// 群主变更为普通成员
							if (oapGroupRelation.getGrade() == 3 && role == 16) {
								// When a new owner is set (role 16), every other member still
								// holding grade 3 drops to 0. For example, if the old owner has
								// grade 3 and fid 7 receives role 16, the old owner ends at 0 and
								// fid 7 at 3.
								oapGroupRelation.setGrade(0);
								DaoFactory.getInstance().getOapGroupRelationDao().updateGroupRelation(oapGroupRelation);
							}
						}
					}
				}
			}
		}

		// A local notice is built only when the change concerns the current user and the group was
		// found. For a role outside 16, 8 and 2, content stays "".
		if (fid == GlobalVariable.getInstance().getUid() && oapGroupTemp != null) {

			switch (role) {
			case 16:
				// 群主
				content = String.format(OapApplication.getContext().getResources()
						.getString(R.string.u_r_group_leader), oapGroupTemp.getGroupName(), oapGroupTemp.getGid());
				break;

			case 8:
				// 管理员
				content = String.format(OapApplication.getContext().getResources().getString(R.string.u_r_group_manager_now), oapGroupTemp.getGroupName(),
						oapGroupTemp.getGid());
				break;

			case 2:
				// 普通成员
				content = String.format(OapApplication.getContext().getResources().getString(R.string.u_not_be_group_manager), oapGroupTemp.getGroupName(),
						oapGroupTemp.getGid());

				break;
			}

			// 收到信息将其存入消息队列
			ImsMessage imsMessage = new ImsMessage();
			// The notice is shaped as an incoming group message of type 10009 and passed through
			// the normal receive path, so it is handled like any other group message.
			imsMessage.setIsGroupMsg(1);
			imsMessage.setGroupMsgType(10009);
			imsMessage.setData(content);
			imsMessage.setGroupKey(groupKey);

			// Both branches end with sendNotifyMsg, so the member view refreshes whether or not a
			// notice was queued.
			MessageReceiveHandler.groupMsgHandler(imsMessage);
			SendBroadcastMsg.getInstance().sendNotifyMsg();
		} else {
			SendBroadcastMsg.getInstance().sendNotifyMsg();
		}
	}

	/**
	 * 群添加群成员
	 * 
	 * @param groupKey
	 * @param optUid
	 * @param uid
	 */
	public void groupAddMember(String groupKey, long optUid, final long uid) {
		// A null key is ignored. Otherwise the key must be a decimal gid.
		if (groupKey == null)
			return;
		// Another user with a non-zero uid goes into the cached member list of each matching
		// normal group. The current user, or uid 0, takes the self-join branch below.
		if (uid != GlobalVariable.getInstance().getUid() && uid != 0) {
			long gid = Long.valueOf(groupKey);
			List<OapGroup> oapGroupList = getNormalGroupList();
			if (oapGroupList == null || uid == GlobalVariable.getInstance().getUid()) {
				return;
			}
			for (OapGroup oapGroup : oapGroupList) {
				if (oapGroup.getGid() == gid) {
					// 将人员添加到群中
					if (oapGroup.getGroupMemberList() == null) {
						// The member list is created on demand so the add below has a list to work
						// on.
						oapGroup.setGroupMemberList(new ArrayList<OapGroupRelation>());
					}
					OapGroupRelation oapGroupRelation = new OapGroupRelation();
					oapGroupRelation.setUid(GlobalVariable.getInstance().getUid());
					oapGroupRelation.setGid(gid);
					oapGroupRelation.setFid(uid);
					UserCacheManager.getInstance().getUser(uid);
					oapGroup.getGroupMemberList().add(oapGroupRelation);
					DaoFactory.getInstance().getOapGroupRelationDao().insertGroupRelation(oapGroupRelation);
					SendBroadcastMsg.getInstance().sendNotifygroupAddMember(groupKey);
					SendBroadcastMsg.getInstance().sendNotifyMsg();
				}
			}
		} else {
			// Self-join first uses the stored temporary group row, if there is one. It then asks
			// GroupCacheManager to load the group and joins again from the callback.
			// joinGroupBySelf returns early when the normal list already contains the group, so
			// the second join adds nothing when contains matches it.
			final long gid = Long.valueOf(groupKey);
			// findTempGroup may return null or a row with a different gid. Only an exact gid match
			// is joined here.
			OapGroup group = DaoFactory.getInstance().getOapGroupDao().findTempGroup(gid);
			if (group != null && group.getGid() == gid) {
				joinGroupBySelf(group, uid, gid);
			}
			GroupCacheManager.getInstance().loadGroup(gid, new ProfileGroupCallback() {
				@Override
				public void refresh(OapGroup group) {
					joinGroupBySelf(group, uid, gid);
				}
			});
		}
	}

	/**
	 * Tags the group with the joining uid, adds it to the normal list and the table, and records a
	 * membership relation with fid set to uid. It then logs in to all groups again so the new
	 * group gets a session.
	 */
	public void joinGroupBySelf(OapGroup oapGroup, long uid, long gid) {
		// 将组保存到数据库中
		// 取得当前登录用户的组
		oapGroup.setUid(uid);
		List<OapGroup> oapGroupList = getNormalGroupList();

		// When the lists are not loaded yet, or the group is already present, nothing is saved or
		// sent.
		if (oapGroupList == null || oapGroupList.contains(oapGroup)) {
			return;
		}
		// The in-memory add comes before the database insert, and both come before the member
		// relation is created.
		oapGroupList.add(oapGroup);
		DaoFactory.getInstance().getOapGroupDao().insertGroup(oapGroup);
		// 将人员添加到群中
		if (oapGroup.getGroupMemberList() == null) {
			oapGroup.setGroupMemberList(new ArrayList<OapGroupRelation>());
		}
		OapGroupRelation oapGroupRelation = new OapGroupRelation();
		oapGroupRelation.setUid(GlobalVariable.getInstance().getUid());
		oapGroupRelation.setGid(gid);
		oapGroupRelation.setFid(uid);
		UserCacheManager.getInstance().getUser(uid);
		oapGroup.getGroupMemberList().add(oapGroupRelation);
		DaoFactory.getInstance().getOapGroupRelationDao().insertGroupRelation(oapGroupRelation);
		SendBroadcastMsg.getInstance().sendNotifyMsg();
		// 重新登录所有群
		ImsSendGroupCommand.getInstance().groupsLogin();
	}

	/**
	 * 群删除群成员
	 * 
	 * @param groupKey
	 * @param optUid
	 * @param uid
	 */
	public void groupDeleteMember(String groupKey, long optUid, long uid) {
		// The normal list must exist. Without it even the current user's own removal is not
		// processed.
		if (groupKey == null)
			return;

		long gid = Long.valueOf(groupKey);
		List<OapGroup> oapGroupList = getNormalGroupList();
		if (oapGroupList == null) {
			return;
		}

		// Removing another member only touches their relation. The current user's own removal
		// takes the second loop below.
		if (uid != GlobalVariable.getInstance().getUid()) {
			for (OapGroup oapGroup : oapGroupList) {
				if (oapGroup.getGid() == gid) {
					// 将人员从群中删除
					OapGroupRelation oapGroupRelation = new OapGroupRelation();
					// The in-memory entry is removed by equality with a newly built relation
					// (owner uid, gid, fid, GROUPMEMBER type). The database row is always deleted
					// by owner uid, fid and gid.
					oapGroupRelation.setUid(GlobalVariable.getInstance().getUid());
					oapGroupRelation.setGid(gid);
					oapGroupRelation.setFid(uid);
					oapGroupRelation.setType(OapGroupRelation.GROUPMEMBER);
					UserCacheManager.getInstance().getUser(uid);
					if (oapGroup.getGroupMemberList() != null) {
						oapGroup.getGroupMemberList().remove(oapGroupRelation);
					}
					DaoFactory.getInstance().getOapGroupRelationDao()
							.deleteGroupRelation(GlobalVariable.getInstance().getUid(), uid, gid);
					SendBroadcastMsg.getInstance().sendNotifyMsg();
				}
			}
			return;
		}

		// The current user was removed. The group leaves the list, its row and member relations
		// are deleted, and it is stored again with uid -1. That -1 row is the group-level marker
		// this class also writes on dismissal and quitting.
		for (OapGroup oapGroup : oapGroupList) {
			if (oapGroup.getGid() != gid) {
				continue;
			}
			// The loop returns right after this removal, so the loop never steps past the changed
			// list.
			if (oapGroupList.contains(oapGroup)) {
				oapGroupList.remove(oapGroup);
			}
			DaoFactory.getInstance().getOapGroupDao()
					.deleteGroup(GlobalVariable.getInstance().getUid(), gid, OapGroup.NORMALGROUP);
			DaoFactory.getInstance().getOapGroupRelationDao().deleteGroupRelation(
					GlobalVariable.getInstance().getUid(), gid);// 清除群成员
			oapGroup.setUid(-1L);
			DaoFactory.getInstance().getOapGroupDao().insertGroup(oapGroup);
			RecentContacts.getInstance().removeRecentContactByGid(gid);
			// The notice is a group message of type 10006 that names the operator. When the
			// operator is not cached, the name slot is filled with "".
			ImsMessage imsMessage = new ImsMessage();
			imsMessage.setGroupKey(oapGroup.getGid() + "");
			imsMessage.setIsGroupMsg(1);
			imsMessage.setFromUid(optUid);
			imsMessage.setGroupMsgType(10006);
			OapUser fromUser = UserCacheManager.getInstance().getUser(optUid);
			String content = "";
			if (fromUser != null) {
				content = String.format(OapApplication.getContext().getResources()
						.getString(R.string.manager_move_u_out), oapGroup.getGroupName(),
						oapGroup.getGid(), fromUser.getUserName(), optUid);
				
				imsMessage.setData(content);
			} else {
				content = String.format(OapApplication.getContext()
						.getResources().getString(R.string.manager_move_u_out),
						oapGroup.getGroupName(),
						oapGroup.getGid(), "", optUid);
				imsMessage.setData(content);
			}
			// 收到信息将其存入消息队列
			MessageQueue.getInstance().removeMessagesByGid(gid);
			// Pending messages for this gid were cleared just before, so this removal notice is
			// not wiped out with them.
			MessageReceiveHandler.groupMsgHandler(imsMessage);
			SendBroadcastMsg.getInstance().sendNotifyRemoveGroup(gid);
			ImsSendGroupCommand.getInstance().groupLogout(gid + "", ChatGroup.getNormalGroupType());
			return;
		}
	}

	/**
	 * 根据gid 返回组信息
	 * 
	 * @param gid
	 * @return
	 */
	public OapGroup getOapGroup(long gid) {
		// Linear search of normal groups only. Returns null when the lists are not loaded or no
		// gid matches.
		List<OapGroup> oapGroupList = getNormalGroupList();
		if (oapGroupList == null) {
			return null;
		}

		for (OapGroup oapGroup : oapGroupList) {
			if (oapGroup.getGid() != gid) {
				continue;
			}
			return oapGroup;
		}
		return null;

	}

	/**
	 * 群解散
	 * 
	 * @param gid
	 */
	public void groupDismessed(long gid) {

		// Dismissal only applies to a group found in the normal list. Otherwise nothing happens,
		// including no logout.
		List<OapGroup> oapGroupList = getNormalGroupList();

		if (oapGroupList == null) {
			return;
		}

		for (OapGroup oapGroup : oapGroupList) {
			if (oapGroup.getGid() != gid) {
				continue;
			}

			// The group is removed from the list, then stored with uid -1. After that the current
			// user's own row for it is deleted.
			if (oapGroupList.contains(oapGroup)) {
				oapGroupList.remove(oapGroup);
			}
			// 将组设置为不可用组
			oapGroup.setUid(-1L);

			// 重新保存组信息
			DaoFactory.getInstance().getOapGroupDao().insertGroup(oapGroup);
			// 将组与自己的关系删除
			DaoFactory.getInstance().getOapGroupDao()
					.deleteGroup(GlobalVariable.getInstance().getUid(), gid, OapGroup.NORMALGROUP);
			// All member relations stored under the current user for this gid are cleared.
			DaoFactory.getInstance().getOapGroupRelationDao().deleteGroupRelation(
					GlobalVariable.getInstance().getUid(), gid);

			// 从消息队列中移除当前解散群的消息
			MessageQueue.getInstance().removeMessagesByGid(gid);
			// Recent contacts are cleared, the UI is told to drop the group, and the session is
			// logged out last.
			RecentContacts.getInstance().removeRecentContactByGid(gid);
			SendBroadcastMsg.getInstance().sendNotifyRemoveGroup(gid);
			ImsSendGroupCommand.getInstance().groupLogout(gid + "", ChatGroup.getNormalGroupType());
			return;
		}
	}

	/**
	 * Moves ownership to uid. Creator and manager are always updated in memory. The change is
	 * persisted only when the member list is loaded. The loop does not return, so every entry with
	 * this gid is processed.
	 */
	public void transferGroup(long gid, long uid) {
		List<OapGroup> oapGroupList = getNormalGroupList();
		if (oapGroupList == null) {
			return;
		}
		for (OapGroup oapGroup : oapGroupList) {
			if (oapGroup.getGid() == gid) {
				oapGroup.setCreatorid(uid);
				oapGroup.setManager(null);
				// Without a member list, updateGroup is not called, so the new creator stays in
				// memory only.
				if (oapGroup.getGroupMemberList() == null) {
					continue;
				}
				oapGroup.setCreatorid(uid);
				DaoFactory.getInstance().getOapGroupDao().updateGroup(oapGroup);
				for (OapGroupRelation oapGroupRelation : oapGroup.getGroupMemberList()) {
					// The current user drops to grade 1 and the new owner rises to grade 3.
					// Everyone else keeps their grade.
					if (oapGroupRelation.getFid() == GlobalVariable.getInstance().getUid()) {
						oapGroupRelation.setGrade(1);
						DaoFactory.getInstance().getOapGroupRelationDao().updateGroupRelation(oapGroupRelation);
					} else if (oapGroupRelation.getFid() == uid) {
						oapGroupRelation.setGrade(3);
						DaoFactory.getInstance().getOapGroupRelationDao().updateGroupRelation(oapGroupRelation);
					}
				}
			}
		}
	}

	public void groupUserQuit(long gid, long uid) {
		List<OapGroup> oapGroupList = getNormalGroupList();

		if (oapGroupList == null) {
			return;
		}

		for (OapGroup oapGroup : oapGroupList) {
			if (oapGroup.getGid() != gid) {
				continue;
			}

			// 如果是自己，则同解散群处理
			if (uid == GlobalVariable.getInstance().getUid()) {

				// When the current user quits, the cleanup matches dismissal, except that the
				// group-level deletes use the given uid. The logged-in key is also removed and a
				// member refresh is sent before the removal broadcast.
				if (oapGroupList.contains(oapGroup)) {
					oapGroupList.remove(oapGroup);
				}
				// 将组设置为不可用组
				oapGroup.setUid(-1L);

				// 重新保存组信息
				DaoFactory.getInstance().getOapGroupDao().insertGroup(oapGroup);
				// 将组与自己的关系删除
				DaoFactory.getInstance().getOapGroupDao().deleteGroup(uid, gid, OapGroup.NORMALGROUP);
				// Member relations are deleted by (uid, gid). In this branch uid equals the
				// current user's uid.
				DaoFactory.getInstance().getOapGroupRelationDao().deleteGroupRelation(uid, gid);

				// 从消息队列中移除当前解散群的消息
				MessageQueue.getInstance().removeMessagesByGid(gid);
				RecentContacts.getInstance().removeRecentContactByGid(gid);
				GroupVariable.removeGroupKey(gid + "");
				SendBroadcastMsg.getInstance().sendNotifyMsg();

				SendBroadcastMsg.getInstance().sendNotifyRemoveGroup(gid);
				ImsSendGroupCommand.getInstance().groupLogout(gid + "", ChatGroup.getNormalGroupType());
				return;
			} else {
				// Another member quit. Groups without a loaded member list are skipped.
				if (oapGroup.getGroupMemberList() == null) {
					continue;
				}

				for (OapGroupRelation oapGroupRelation : oapGroup.getGroupMemberList()) {
					if (oapGroupRelation.getFid() != uid) {
						continue;
					}

					// The method returns right after the removal, so iteration never continues
					// over the modified member list.
					oapGroup.getGroupMemberList().remove(oapGroupRelation);
					// 将该成员与群的关系删除
					DaoFactory.getInstance().getOapGroupRelationDao().deleteGroupRelation(
							GlobalVariable.getInstance().getUid(), uid, gid);

					SendBroadcastMsg.getInstance().sendNotifyMsg();
					return;
				}
			}
		}
	}

	/**
	 * 群更新验证
	 * 
	 * @param uid
	 * @param groupUpdateTime
	 * @return
	 */
	public boolean vaildateGroupUpdate(long uid, long groupUpdateTime) {
		// True when a refresh is needed. The server time is compared with the stored value under
		// "<uid>-groupUpdateTime", which defaults to 0. On a mismatch the new time is stored at
		// once. For example, stored 0 and server 1234 returns true and stores 1234, and a second
		// call with 1234 returns false.
		boolean falg = false;
		long localTime = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext()).getLong(
				uid + "-groupUpdateTime", 0);

		if (localTime != groupUpdateTime) {
			falg = true;

			SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(
					OapApplication.getContext()).edit();

			sharedPreferencesEditor.putLong(uid + "-groupUpdateTime", groupUpdateTime);
			sharedPreferencesEditor.commit();
		}

		// Even when the times match, a refresh is still reported if no normal groups are stored
		// for this uid.
		if (!falg) {
			// 本地没有群数据时也需要更新
			List<OapGroup> groups = DaoFactory.getInstance().getOapGroupDao().searchGroups(uid, OapGroup.NORMALGROUP);
			if (groups == null || groups.size() == 0) {
				falg = true;
			}
		}

		return falg;
	}

	/**
	 * 群好友更新验证
	 * 
	 * @param uid
	 * @param groupUpdateTime
	 * @return
	 */
	public boolean vaildateFriendGroupUpdate(long uid, long groupUpdateTime) {
		// Same check as vaildateGroupUpdate, but with the "<uid>-friendUpdateTime" key. The
		// empty-data fallback looks at friend groups rather than normal groups.
		boolean falg = false;
		long localTime = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext()).getLong(
				uid + "-friendUpdateTime", 0);

		if (localTime != groupUpdateTime) {
			falg = true;

			SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(
					OapApplication.getContext()).edit();

			sharedPreferencesEditor.putLong(uid + "-friendUpdateTime", groupUpdateTime);
			sharedPreferencesEditor.commit();
		}

		// Matching times still trigger a refresh when no friend groups are stored locally.
		if (!falg) {
			// 本地没有好友分组数据时也需要更新
			List<OapFriendGroup> groups = DaoFactory.getInstance().getOapFriendGroupDao().searchFriendGroups(uid);
			if (groups == null || groups.size() == 0) {
				falg = true;
			}
		}

		return falg;
	}

	/**
	 * 群组成员责任排序比较
	 */
	private static ComparatorOapGroupRelation comparatorOapGroupRelation = new ComparatorOapGroupRelation();

	/**
	 * Sorts the member list in place with the single shared comparator. A null group or a null
	 * member list is left untouched.
	 */
	public void sortGroupMember(OapGroup oapGroup) {
		if (oapGroup != null && oapGroup.getGroupMemberList() != null) {
			Collections.sort(oapGroup.getGroupMemberList(), comparatorOapGroupRelation);
		}
	}

	/**
	 * 创建组
	 * 
	 * @param gid
	 */
	public OapGroup createGroup(long gid, String groupname, String introduction, int joinperm) {
		// 代表创建了新的组
		OapGroup oapGroup = new OapGroup();
		// Builds a new normal group with the current user as its owner, stores the group and the
		// owner relation, and appends it to the in-memory normal list.
		oapGroup.setUid(GlobalVariable.getInstance().getUid());
		oapGroup.setGid(gid);
		oapGroup.setGroupType(OapGroup.NORMALGROUP);
		oapGroup.setGroupname(groupname);
		oapGroup.setCreatorid(GlobalVariable.getInstance().getUid());
		oapGroup.setJoinperm(joinperm);
		oapGroup.setIntroduction(introduction);

		OapGroupRelation oapGroupRelation = new OapGroupRelation();
		oapGroupRelation.setFid(GlobalVariable.getInstance().getUid());
		oapGroupRelation.setGid(gid);
		// Grade 3 is the owner grade, the same value groupAuthUpdate sets for role 16.
		oapGroupRelation.setGrade(3);

		List<OapGroupRelation> oapList = new ArrayList<OapGroupRelation>();
		oapList.add(oapGroupRelation);

		oapGroup.setGroupMemberList(oapList);

		DaoFactory.getInstance().getOapGroupDao().insertGroup(oapGroup);
		// 将组与自己的关系存入数据库
		DaoFactory.getInstance().getOapGroupRelationDao().insertGroupRelation(oapGroupRelation);

		// initEmptyGroups runs before the normal list is fetched, and the add below appends to
		// that list directly.
		GlobalVariable.getInstance().initEmptyGroups();

		List<OapGroup> oapGroupList = getNormalGroupList();

		oapGroupList.add(oapGroup);

		return oapGroup;
	}

	/**
	 * 加入群
	 * 
	 * @param oapGroup
	 */
	public OapGroup addGroup(OapGroup oapGroup) {
		// initEmptyGroups runs first. The group is then appended with no duplicate check. Compare
		// addDiscussion, which skips gids already present.
		GlobalVariable.getInstance().initEmptyGroups();
		List<OapGroup> oapGroupList = getNormalGroupList();

		if (oapGroupList != null) {
			oapGroupList.add(oapGroup);
		}

		if (oapGroup != null) {
			// The logged-in key is cleared before logging in, so the login reply is handled like a
			// first login and triggers a receive request.
			GroupVariable.removeGroupKey(oapGroup.getGid() + "");
			ImsSendGroupCommand.getInstance().groupLogin(oapGroup.getGid() + "", ChatGroup.getNormalGroupType());
		}
		return oapGroup;
	}

	/**
	 * 加入多人会话
	 * 
	 * @param oapGroup
	 */
	public OapGroup addDiscussion(OapGroup oapGroup) {
		// A null group is returned untouched. Otherwise the discussion is added once per gid and a
		// login is started.
		if (oapGroup != null) {
			GlobalVariable.getInstance().initEmptyGroups();
			List<OapGroup> oapGroupList = getDiscussionGroupList();

			if (oapGroupList != null) {
				// An existing entry with the same gid returns straight away, and no second login
				// is sent.
				for (OapGroup grouptemp : oapGroupList) {
					if (grouptemp.getGid() == oapGroup.getGid())
						return oapGroup;
				}
				oapGroupList.add(oapGroup);
			}

			// Runs even when the discussion list is null, so a login is still attempted for the
			// group.
			GroupVariable.removeGroupKey(oapGroup.getGid() + "");
			ImsSendGroupCommand.getInstance().groupLogin(oapGroup.getGid() + "",
					ChatGroup.getDiscussionGroupType());
		}
		return oapGroup;
	}

	/**
	 * 解散群
	 * 
	 * @param gid
	 */
	public void dismissGroup(long gid) {
		// A null list is replaced with an empty one, so the loop below finds nothing and only the
		// final logout runs.
		List<OapGroup> oapGroupList = getNormalGroupList();
		if (oapGroupList == null) {
			oapGroupList = new ArrayList<OapGroup>();
		}

		for (OapGroup oapGroup : oapGroupList) {
			if (oapGroup.getGid() != gid) {
				continue;
			}
			// On a match, the logged-in key is dropped first. The group then gets the same list,
			// row and relation cleanup as groupDismessed, and the method returns.
			GroupVariable.removeGroupKey(gid + "");
			if (oapGroupList.contains(oapGroup)) {
				oapGroupList.remove(oapGroup);
			}
			// 将组设置为不可用组
			oapGroup.setUid(-1L);

			// 重新保存组信息
			DaoFactory.getInstance().getOapGroupDao().insertGroup(oapGroup);
			// 将组与自己的关系删除
			DaoFactory.getInstance().getOapGroupDao()
					.deleteGroup(GlobalVariable.getInstance().getUid(), gid, OapGroup.NORMALGROUP);
			DaoFactory.getInstance().getOapGroupRelationDao().deleteGroupRelation(
					GlobalVariable.getInstance().getUid(), gid);

			// 从消息队列中移除当前解散群的消息
			MessageQueue.getInstance().removeMessagesByGid(gid);

			RecentContacts.getInstance().removeRecentContactByGid(gid);
			return;
		}

		ImsSendGroupCommand.getInstance().groupLogout(gid + "", ChatGroup.getNormalGroupType());
	}

	/**
	 * 退出群
	 * 
	 * @param groupKey
	 * @param statusCode
	 */
	public void quitGroup(String groupKey, int statusCode) {
		// Non-numeric keys are ignored entirely.
		if (RegexUtils.isNumeric(groupKey)) {
			long gid = Long.valueOf(groupKey);
			// 200 removes the group locally through dismissGroup and then broadcasts the removal.
			// Any other code shows a toast with the group name, but only when GlobalVariable can
			// find the group.
			if (statusCode == 200) {
				// 成功退出已经成功登录的群
				dismissGroup(gid);
				SendBroadcastMsg.getInstance().sendNotifyRemoveGroup(gid);
			} else {
				// 退出失败，提示用户
				OapGroup oapGroup = GlobalVariable.getInstance().findGroupByGid(Long.valueOf(groupKey));

				if (oapGroup != null) {
					SendBroadcastMsg.getInstance().showToast(String.format(OapApplication.getContext().getResources().getString(R.string.exit_group_fail), oapGroup.getGroupName()));
				}
			}
		}
	}

	/**
	 * 申请加入群结果
	 * 
	 * @param groupKey
	 * @param groupType
	 * @param code
	 */
	public void joinGroupHandler(final String groupKey, final int groupType, final int code) {
		// Only code 201 leads to any action. For it, the group is loaded and then joined from the
		// callback. Every other code is ignored.
		switch (code) {
		case 201:
			// 通过后重新请求群信息
			long gid = Long.valueOf(groupKey);
			GroupCacheManager.getInstance().loadGroup(gid, new ProfileGroupCallback() {
				@Override
				public void refresh(OapGroup oapGroup) {
					// The loaded group is tagged with the current user before it is stored and
					// added to the normal list.
					oapGroup.setUid(GlobalVariable.getInstance().getUid());
					DaoFactory.getInstance().getOapGroupDao().insertGroup(oapGroup);
					OapGroupPro.getInstance().addGroup(oapGroup);
					// addGroup has already cleared the key and started a login. These two lines do
					// both again, this time with the groupType given to this handler.
					GroupVariable.removeGroupKey(groupKey);
					ImsSendGroupCommand.getInstance().groupLogin(groupKey, groupType);
					SendBroadcastMsg.getInstance().sendGroupInfoChange("");
					SendBroadcastMsg.getInstance().sendGroupJoin(code);
				}
			});
			break;
		}
	}

	/**
	 * 同意入群
	 * 
	 * @param gid
	 * @param fid
	 * @param approvalType
	 */
	public void agreeAddGroup(long gid, final long fid, int approvalType) {
		// A null list becomes an empty local list, so the join below still runs, but the final add
		// does not reach the shared state.
		List<OapGroup> oapGroupList = getNormalGroupList();

		if (oapGroupList == null) {
			oapGroupList = new ArrayList<OapGroup>();
		}

		OapGroup oapGroup = null;
		boolean flag = true;
		if (flag) {
			// The group is taken from the temporary group row. If none exists, or its gid is 0,
			// nothing happens.
			oapGroup = DaoFactory.getInstance().getOapGroupDao().findTempGroup(gid);
			if (oapGroup == null || oapGroup.getGid() == 0) {
				return;
			}

		}
		// 将组保存到数据库中
		// 取得当前登录用户的组
		if (!oapGroupList.contains(oapGroup) && oapGroup != null) {
			// These steps run only when the group is not already in the normal list. They store
			// the group under the current user, record the relation for fid, and add it to the
			// member list.
			oapGroup.setUid(GlobalVariable.getInstance().getUid());
			DaoFactory.getInstance().getOapGroupDao().insertGroup(oapGroup);
			// 将组与自己的关系存入数据库
			OapGroupRelation oapGroupRelation = new OapGroupRelation();
			oapGroupRelation.setUid(GlobalVariable.getInstance().getUid());
			oapGroupRelation.setFid(fid);
			oapGroupRelation.setGid(oapGroup.getGid());
			DaoFactory.getInstance().getOapGroupRelationDao().insertGroupRelation(oapGroupRelation);
			if (oapGroup.getGroupMemberList() == null) {
				oapGroup.setGroupMemberList(new ArrayList<OapGroupRelation>());
			}
			oapGroup.getGroupMemberList().add(oapGroupRelation);
			SendBroadcastMsg.getInstance().sendNotifyMsg();

			// The approval is sent only after the local data has been written.
			ImsSendGroupCommand.getInstance().sendAgreeAddGroup(gid + "", ChatGroup.getNormalGroupType(), fid, approvalType);
			// groupLoginHandler does nothing while the global receive flag is 0. The flag is
			// switched on and saved so the login below can take effect.
			if (GlobalVariable.getInstance().getReceivegroupmsg() == 0) {
				GlobalVariable.getInstance().getCurrentUser().setReceivegroupmsg(1);
				GlobalVariable.getInstance().getCurrentUser().save();
			}
			// Clearing the key first lets the login reply be handled as a fresh login.
			GroupVariable.removeGroupKey(gid + "");
			ImsSendGroupCommand.getInstance().groupLogin(gid + "", ChatGroup.getNormalGroupType());
		}

		// 列表中没有相同 gid 的群时才加入
		for (OapGroup grouptemp : oapGroupList) {
			// Besides the contains check, a matching gid also stops the add, so a second object
			// for the same group is not added to the list.
			if (grouptemp.getGid() == oapGroup.getGid()) {
				return;
			}
		}
		if (!oapGroupList.contains(oapGroup)) {
			oapGroupList.add(oapGroup);
		}

	}

	/**
	 * 同意入群
	 * 
	 * @param gid
	 * @param fid
	 * @param approvalType
	 */
	public void agreeAddGroupMember(long gid, final long fid, int approvalType) {

		// The approval goes out first and does not depend on whether the temporary group row
		// exists.
		ImsSendGroupCommand.getInstance().sendAgreeAddGroup(gid + "", ChatGroup.getNormalGroupType(), fid,
				approvalType);

		// Only the relation is stored. The group itself is neither inserted nor added to the
		// normal list, and the uid set below changes only this loaded object.
		OapGroup oapGroup = DaoFactory.getInstance().getOapGroupDao().findTempGroup(gid);
		// 将组保存到数据库中
		// 取得当前登录用户的组
		if (oapGroup != null) {
			oapGroup.setUid(GlobalVariable.getInstance().getUid());
			// 将组与自己的关系存入数据库
			OapGroupRelation oapGroupRelation = new OapGroupRelation();
			oapGroupRelation.setUid(GlobalVariable.getInstance().getUid());
			oapGroupRelation.setFid(fid);
			oapGroupRelation.setGid(oapGroup.getGid());
			DaoFactory.getInstance().getOapGroupRelationDao().insertGroupRelation(oapGroupRelation);
			if (oapGroup.getGroupMemberList() == null) {
				oapGroup.setGroupMemberList(new ArrayList<OapGroupRelation>());
			}
			oapGroup.getGroupMemberList().add(oapGroupRelation);
		}
	}

	/**
	 * 退出讨论组
	 * 
	 * @param groupKey
	 * @param statusCode
	 */
	public void quitDiscussion(String groupKey, int statusCode) {

	}

	/**
	 * 讨论组用户退出
	 * 
	 * @param gid
	 * @param uid
	 */
	public void discussionUserQuit(long gid, long uid) {
		// 如果退出的是当前用户，则删除该讨论组
		if (uid == GlobalVariable.getInstance().getUid()) {
			// 将组与自己的关系删除
			DaoFactory.getInstance().getOapGroupDao()
					.deleteGroup(GlobalVariable.getInstance().getUid(), gid, OapGroup.DISCUSSIONGROUP);
			// The current user left. The stored discussion, its relations, queued messages and
			// recent contact are removed first, and the in-memory list is changed only after that.
			DaoFactory.getInstance().getOapGroupRelationDao().deleteGroupRelation(
					GlobalVariable.getInstance().getUid(), gid);
			// 从消息队列中移除当前讨论组的消息
			MessageQueue.getInstance().removeMessagesByGid(gid);
			RecentContacts.getInstance().removeRecentContactByDiscussion(gid);

			// When the discussion slot is not loaded, the method ends after the database cleanup,
			// with no logout and no broadcast.
			if (GlobalVariable.getInstance().getOapGroupsList() == null
					|| GlobalVariable.getInstance().getOapGroupsList().size() < 3) {
				return;
			}

			OapGroups oapGroups = GlobalVariable.getInstance().getOapGroupsList().get(OapGroups.DISCUSSIONINDEX);

			if (oapGroups == null || oapGroups.getOapGroupList() == null)
				return;

			List<OapGroup> oapGroupList = oapGroups.getOapGroupList();
			// The first entry with this gid is removed, the session is logged out and the UI is
			// told. The method returns at once, so iteration never continues over the changed
			// list.
			for (OapGroup oapGroup : oapGroupList) {
				if (oapGroup.getGid() != gid) {
					continue;
				}

				oapGroupList.remove(oapGroup);

				ImsSendGroupCommand.getInstance().groupLogout(gid + "", ChatGroup.getDiscussionGroupType());
				SendBroadcastMsg.getInstance().sendNotifyRemoveGroup(gid);
				return;
			}

			return;
		} else {

			// Another member left. The in-memory discussion list is needed to find the member, so
			// without it nothing is done.
			if (GlobalVariable.getInstance().getOapGroupsList() == null
					|| GlobalVariable.getInstance().getOapGroupsList().size() < 3) {
				return;
			}

			OapGroups oapGroups = GlobalVariable.getInstance().getOapGroupsList().get(OapGroups.DISCUSSIONINDEX);

			if (oapGroups == null || oapGroups.getOapGroupList() == null)
				return;

			List<OapGroup> oapGroupList = oapGroups.getOapGroupList();

			for (OapGroup oapGroup : oapGroupList) {
				if (oapGroup.getGid() != gid) {
					continue;
				}

				// Discussions whose member list is not loaded are skipped.
				if (oapGroup.getGroupMemberList() == null) {
					continue;
				}
				// 保留原有的成员个数
				int memberCount = oapGroup.getGroupMemberList().size();
				// The count was taken before the removal. A count of 2 means one member is left
				// after this quit, for example 2 before and 1 after.
				for (OapGroupRelation oapGroupRelation : oapGroup.getGroupMemberList()) {
					if (oapGroupRelation.getFid() != uid) {
						continue;
					}

					// The member is removed from memory and from the relation table, and the
					// member view is refreshed before the dissolve check.
					oapGroup.getGroupMemberList().remove(oapGroupRelation);

					// 将该成员与讨论组的关系删除
					DaoFactory.getInstance().getOapGroupRelationDao().deleteGroupRelation(
							GlobalVariable.getInstance().getUid(), uid, gid);
					SendBroadcastMsg.getInstance().sendNotifyGroupMemberRefreshStatus();

					// 判断是否是讨论组被解散（退出后群成员只剩一人）
					if (memberCount != 2) {
						// With any other starting count, the discussion continues and the method
						// returns here.
						return;
					}

					// 将组与自己的关系删除
					DaoFactory.getInstance().getOapGroupDao()
							.deleteGroup(GlobalVariable.getInstance().getUid(), gid, OapGroup.DISCUSSIONGROUP);
					// Two members shrank to one, so the discussion is treated as dissolved. Its
					// stored row and all relations are deleted, and the entry is removed from the
					// list below.
					DaoFactory.getInstance().getOapGroupRelationDao().deleteGroupRelation(
							GlobalVariable.getInstance().getUid(), gid);

					if (oapGroups == null || oapGroups.getOapGroupList() == null)
						continue;
					List<OapGroup> oapGroupListTemp = oapGroups.getOapGroupList();

					// The gid is searched for again in the same list. The first match is removed,
					// then the session is closed and recent contacts, messages and UI are cleaned,
					// and the method returns at once.
					for (OapGroup oapGroupTemp : oapGroupListTemp) {
						if (oapGroupTemp.getGid() != gid) {
							continue;
						}

						oapGroupListTemp.remove(oapGroupTemp);

						ImsSendGroupCommand.getInstance().groupLogout(gid + "", ChatGroup.getDiscussionGroupType());
						RecentContacts.getInstance().removeRecentContactByDiscussion(gid);
						MessageQueue.getInstance().removeMessagesByGid(gid);
						SendBroadcastMsg.getInstance().sendNotifyRemoveGroup(gid);
						return;
					}

				}
			}
		}
	}

	/**
	 * 加入多人会话
	 * 
	 * @param groupKey
	 * @param groupType
	 * @param code
	 */

	public void joinDiscussion(final String groupKey, final int groupType, final int code) {
		// groupKey must be a decimal gid. The discussion is loaded through GroupCacheManager, and
		// joining happens later in the callback.
		long gid = Long.valueOf(groupKey);
		GroupCacheManager.getInstance().loadDiscussion(gid, new ProfileGroupCallback() {
			@Override
			public void refresh(OapGroup oapGroup) {
				// The discussion is tagged with the current user and stored. addDiscussion then
				// skips duplicates by gid and starts the login.
				oapGroup.setUid(GlobalVariable.getInstance().getUid());
				DaoFactory.getInstance().getOapGroupDao().insertGroup(oapGroup);
				OapGroupPro.getInstance().addDiscussion(oapGroup);
				SendBroadcastMsg.getInstance().sendGroupInfoChange("");
			}
		});

	}
}
