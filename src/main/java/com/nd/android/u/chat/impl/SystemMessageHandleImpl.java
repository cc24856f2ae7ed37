/*
 * Handles actions taken on friend and group system messages. Accepting a friend request is split
 * into a background call (agresAddFriend), which maps errors to TaskResult.FAILED, and a
 * post-execute step that updates the friend groups and sends an IM command or shows a toast. Group
 * approvals persist the group relation and, for type 1, also the group itself along with the
 * global group list. It also opens the friend-remark dialog and reads a per-user preference that
 * decides whether app messages prompt the user.
 */
package com.nd.android.u.chat.impl;

import android.content.Context;
import android.os.Handler;

import com.nd.android.u.chat.data.GroupVariable;
import com.nd.android.u.chat.data.proxy.inter.SystemMsgHandlerInterface;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapGroups;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.business.OapGroupPro;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.ResponseException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;

import org.json.JSONException;

public class SystemMessageHandleImpl implements SystemMsgHandlerInterface {

	/**
	 * Returns OK only when friendAgree throws none of the three caught exceptions. An
	 * HttpException returns FAILED without printing a stack trace.
	 */
	@Override
	public TaskResult agresAddFriend(Context context, long fid) {
		
		try {
			OapComFactory.getInstance().getOapFriendGroupcom().friendAgree(fid, 0);
		}catch (ResponseException e1) {
			e1.printStackTrace();
			return TaskResult.FAILED;
		} catch (HttpException e) {
			return TaskResult.FAILED;
		} catch (JSONException e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	@Override
	public void agresAddFriendPostExecute(Context context, TaskResult result,
			long fid) {
		// The user is read from the cache before the branch and may be null when passed to
		// addFriend. On success the IM command s_wy_msg is sent with code 1, while rejectAddFriend
		// sends code 3 with the cause.
		OapUser user = UserCacheManager.getInstance().getUser(fid);
		if(result == TaskResult.OK)
		{
			GlobalVariable.getInstance().getFriendGroups().addFriend(0, fid, user);
			//发送IM消息
			ImsSendCommand.getInstance().s_wy_msg(1, fid, "");
		}
		else
		{
			ToastUtils.display(context, R.string.add_friend_fail);	
		}
	}

	@Override
	public void rejectAddFriend(long fid, String rejectCause) {
		 ImsSendCommand.getInstance().s_wy_msg(3, fid, rejectCause);
	}

	@Override
	public void approvedAgreeAddGroup(long gid,long fid,int type) {
		
		if(type==1)
		{
			// The first OapGroups entry must have a list before contains() and add() are called on
			// it below.
			if(GlobalVariable.getInstance().getOapGroupsList().get(0).getOapGroupList()==null)
			{
				GlobalVariable.getInstance().getOapGroupsList().get(0).setOapGroupList(new ArrayList<OapGroup>());
			}
			OapGroup  group = null;
			//先求出这个group对象
			if(group==null)
			{
				group = DaoFactory.getInstance().getOapGroupDao().findTempGroup(gid);
			}
			/**
			 * 当被批准且此人不在群列表中才需要相应的逻辑，也就是说，此人走的是创建群的批准流程，
			 * 此群已经加入返回的OapGroups的列表中
			 */
			if(!(GlobalVariable.getInstance().getOapGroupsList().
					get(0).getOapGroupList().contains(group))&&group!=null)
			{
				//保存群对象，群关系
				group.setUid(GlobalVariable.getInstance().getUid());
				// This runs only when the temp group exists and is not yet in the list. It stores
				// the group and the relation, adds the relation to the in-memory member list,
				// broadcasts, and sends the approval. It then turns group-message receiving back
				// on, logs into the group, and finally appends the group to the global list.
				DaoFactory.getInstance().getOapGroupDao().insertGroup(group);
				OapGroupRelation ogr = new OapGroupRelation();
				ogr.setUid(GlobalVariable.getInstance().getUid());
				ogr.setFid(fid);
				ogr.setGid(group.getGid());
				DaoFactory.getInstance().getOapGroupRelationDao().insertGroupRelation(ogr);
				if(group.getGroupMemberList()==null)
				{
					group.setGroupMemberList(new ArrayList<OapGroupRelation>());
				}
				group.getGroupMemberList().add(ogr);
			    
				SendBroadcastMsg.getInstance().sendNotifyMsg();
				//批准群通过发送im信息
				ImsSendGroupCommand.getInstance().sendAgreeAddGroup(gid+"", 0, fid,type);
				/**
				 * 如果接受群消息设置信息设置为0，则更新为1，当前用户不为空且当前用户接受设置不接受，那么设置为接受
				 */
				if(GlobalVariable.getInstance().getCurrentUser()!=null
						&&GlobalVariable.getInstance().getCurrentUser().getReceivegroupmsg()==0)
				{
					// A receivegroupmsg of 0 is set to 1 and saved, so messages from the newly
					// joined group are received.
					GlobalVariable.getInstance().getCurrentUser().setReceivegroupmsg(1);
				    GlobalVariable.getInstance().getCurrentUser().save();
				}

				GroupVariable.removeGroupKey(gid+"");
				ImsSendGroupCommand.getInstance().groupLogin(gid+"", 0);
				//更新群列表
				GlobalVariable.getInstance().getOapGroupsList().get(0).getOapGroupList().add(group);
			}
			// Called for type 1 whether or not the group was found or already listed.
			OapGroupPro.getInstance().agreeAddGroup(gid, fid,type);
		}
		else if(type == 0)
		{
			// Type 0 saves only the relation and the in-memory member entry. The group itself is
			// neither inserted nor added to the global list. Any type other than 0 or 1 does
			// nothing.
			OapGroup  group = null;
			//先求出这个group对象
			if(group==null)
			{
				group = DaoFactory.getInstance().getOapGroupDao().findTempGroup(gid);
			}
			if(group!=null)
			{
				//更新群关系
				group.setUid(GlobalVariable.getInstance().getUid());
				OapGroupRelation ogr = new OapGroupRelation();
				ogr.setUid(GlobalVariable.getInstance().getUid());
				ogr.setFid(fid);
				ogr.setGid(group.getGid());
				DaoFactory.getInstance().getOapGroupRelationDao().insertGroupRelation(ogr);
				if(group.getGroupMemberList()==null)
				{
					group.setGroupMemberList(new ArrayList<OapGroupRelation>());
				}
				group.getGroupMemberList().add(ogr);
			       
			}
			// Called for type 0 even when no temp group was found.
			OapGroupPro.getInstance().agreeAddGroupMember(gid, fid,type);
			
		}
		
	}

	@Override
	public void alertFriendComment(Context context, long fid,String name,Handler mHandler) {
		new AlertFriendComment(context, fid, name, mHandler).alertName();
	}
	@Override
	public boolean isPromptAppMessage(int appid, String appcode)
	{		
		// The key is uid, appid and appcode joined by "-", so uid 5, appid 3 and appcode "x" give
		// "5-3-x". An unset key defaults to true, meaning prompts are shown.
		return SharedPreferenceHelper.getInstance(OapApplication.getContext()).loadBooleanKey(GlobalVariable.getInstance().getUid()+"-"+appid+"-"+appcode, true);
	}

}
