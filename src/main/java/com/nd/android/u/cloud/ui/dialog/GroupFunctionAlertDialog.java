/*
 * Builds the action menu for one chat group, with the group's name as its title. getFunList()
 * picks the labels from the group type, whether the current user created it and a per-group
 * preference, and GroupFunctionAdapter shows them. The click listener then acts on the chosen
 * position. Position 0 flips that same preference through receiveGroupMsg(), so the first label
 * changes the next time the menu is built. The handler passed in goes to the adapter and to the
 * dismiss dialog, and it gets a message after the toggle.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.activity.DiscussionManagerActivity;
import com.nd.android.u.cloud.activity.GroupManagerActivity;
import com.nd.android.u.cloud.activity.TransferGroupActivity;
import com.nd.android.u.cloud.bean.GroupFruction;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.adapter.GroupFunctionAdapter;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 讨论组分组弹出框
 */
public class GroupFunctionAlertDialog extends android.app.AlertDialog.Builder {
	private Context mContext;
	private OapGroup group;
	private List<GroupFruction> list;
	private GroupFunctionAdapter gfAdapter;
	private Handler handler;

	public GroupFunctionAlertDialog(Context context, OapGroup group, Handler handler) {
		super(context);
		this.mContext = context;
		this.group = group;
		this.handler = handler;
		setTitle(group.getGroupName());
		// The adapter and both listeners are set up here in the constructor, so a caller only
		// needs create() and show() afterwards.
		initView();
	}

	public void initView() {
		// getFunList() decides which label sits at each position. Positions 0 to 4 here are:
		// message toggle, view info, open conversation, dissolve or exit, and transfer.
		gfAdapter = new GroupFunctionAdapter(mContext, getFunList(), group, handler);
		setAdapter(gfAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    switch (which) {
                    case 0: {
                        receiveGroupMsg();
                        // The handler is optional. When one was given, it gets what 10000 once the
                        // preference has been toggled, and then the menu closes.
                        if(handler != null){
                            handler.sendEmptyMessage(10000);
                        }
                        dialog.dismiss();
                    }
                    break;
                    case 1: {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Each group type opens its manager with different extras. Type 0 passes
                        // gid and type 1 passes the same id under deptid. Type 2 passes classid
                        // and classType. Type 3 opens DiscussionManagerActivity with gid and a
                        // grouptype of 3.
                        switch (group.getGroupType()) {
                            case 0:
                                bundle.putLong("gid", group.getGid());
                                intent.setClass(mContext, GroupManagerActivity.class);
                                intent.putExtras(bundle);
                                break;

                            case 1:
                                bundle.putLong("deptid", group.getGid());
                                intent.setClass(mContext, GroupManagerActivity.class);
                                intent.putExtras(bundle);
                                break;

                            case 2:
                                bundle.putInt("classid", group.getClassid());
                                bundle.putInt("classType", group.getClassType());
                                intent.setClass(mContext, GroupManagerActivity.class);
                                intent.putExtras(bundle);
                                break;
                            case 3:
                                bundle.putLong("gid", group.getGid());
                                bundle.putLong("grouptype", 3L);
                                intent.setClass(mContext, DiscussionManagerActivity.class);
                                intent.putExtras(bundle);
                                break;
                            default:
                                // Any other type returns at once, so no activity starts and the
                                // dismiss after this switch is not reached.
                                return;
                        }
                        mContext.startActivity(intent);
                    }
                    break;
                    case 2: {
                        goToActivity(group);
                    }
                    break;
                    case 3: {
                        AlertDialog.Builder dissDialog;
                        // Position 3 only exists for ordinary groups (type 0). The dismiss dialog
                        // gets mode 0 when the group's creator id equals the current uid, and mode
                        // 1 otherwise.
                        if (group.getCreatorid() == GlobalVariable.getInstance().getUid()) {
                            dissDialog = new DismissGroupDailog(mContext, group, 0, handler);
                        } else {
                            dissDialog = new DismissGroupDailog(mContext, group, 1, handler);
                        }
                        dissDialog.create().show();
                    }
                    break;
                    case 4: {
                        // Only a creator's ordinary group has this item: transfer, as the group
                        // settings' transfer row does.
                        mContext.startActivity(new Intent(mContext, TransferGroupActivity.class).putExtra("gid", group.getGid()));
                    }
                    break;
                }
				dialog.dismiss();
			}
		});
		setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

	}

	/**
	 * Toggles the group's preference under getGroupKeyPre(), which counts as true when it is
	 * absent. Going from true to false, it also logs out of the group on the IM server, but only
	 * when online and the global receivegroupmsg value is 1. Going from false to true, it raises
	 * the current user's receivegroupmsg from 0 to 1 and saves the user, then logs in to the group
	 * when online.
	 */
	public void receiveGroupMsg() {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

		if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(group.getGroupKeyPre(),true)) {
			edit.putBoolean(group.getGroupKeyPre(), false);
			if (IMSGlobalVariable.getInstance().isOnline()
					&& GlobalVariable.getInstance().getReceivegroupmsg() == 1) {
				ImsSendGroupCommand.getInstance().groupLogout(group.getGroupKey(), group.getChatGroupType());
			}
		} else {
			edit.putBoolean(group.getGroupKeyPre(), true);
			if (GlobalVariable.getInstance().getCurrentUser() != null
					&& GlobalVariable.getInstance().getCurrentUser().getReceivegroupmsg() == 0) {
				GlobalVariable.getInstance().getCurrentUser().setReceivegroupmsg(1);
				GlobalVariable.getInstance().getCurrentUser().save();
			}

			if (IMSGlobalVariable.getInstance().isOnline()) {
				ImsSendGroupCommand.getInstance().groupLogin(group.getGroupKey(), group.getChatGroupType());
			}
		}
		// Both branches only stage the change. commit() writes it before returning, so a menu
		// rebuilt right after reads the new value.
		edit.commit();
	}

	public void goToActivity(OapGroup group) {
		// Class groups are opened by classid and classType, and the other types by gid. An unknown
		// type opens nothing.
		switch (group.getGroupType()) {
			case 0:
			    NdChatCommplatform.openConversationByGroup(group.getGid(), mContext);
				break;
			case 1:
				NdChatCommplatform.openConversationByDepartGroup(group.getGid(), mContext);
				break;
			case 2:
				NdChatCommplatform.openConversationByClassGroup(group.getClassid(), group.getClassType(), mContext);
				break;
			case 3:
                NdChatCommplatform.openConversationByDiscussion(group.getGid(), mContext);

				break;
		}
	}

	public List<GroupFruction> getFunList() {
		// flag is true only for the creator of an ordinary group (type 0).
		boolean flag = (group.isCreater(GlobalVariable.getInstance().getUid()) && group.getGroupType() == 0);
		List<GroupFruction> list;
		list = new ArrayList<GroupFruction>();

			// True, which is also the default, picks a shield label, and false picks the receive
			// or enable label. Discussions (type 3) use their own strings in both cases.
			if (PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext()).getBoolean(group.getGroupKeyPre(), true)) {
			    if(group.getGroupType() == 3)
                    list.add(new GroupFruction(mContext.getResources().getString(R.string.shield_disscussion_msg), 0));
			    else
			        list.add(new GroupFruction(mContext.getResources().getString(R.string.shield_group_msg), 0));
			} else {
			    if(group.getGroupType() == 3)
			        list.add(new GroupFruction(mContext.getResources().getString(R.string.receive_disscussion_msg), 0));
			    else
			        list.add(new GroupFruction(mContext.getResources().getString(R.string.enable_group_msg), 0));
			}

		if(group.getGroupType() == 3)
			list.add(new GroupFruction(mContext.getResources().getString(R.string.review_discussion_info), 0));
		else
			list.add(new GroupFruction(mContext.getResources().getString(R.string.review_group_info), 0));
		list.add(new GroupFruction(mContext.getResources().getString(R.string.open_conversation), 0));

		//普通群的创建者可解散或转让群，其他成员可退出群
		if (flag) {
			list.add(new GroupFruction(mContext.getResources().getString(R.string.dissolution_group), 0));
			list.add(new GroupFruction(mContext.getResources().getString(R.string.transfer_group), 0));
		} else if (group.getGroupType() == 0) {
			list.add(new GroupFruction(mContext.getResources().getString(R.string.exit_group), 0));
		}
		// The list has 5 items for the creator of an ordinary group, 4 for its other members, and
		// 3 for department, class and discussion groups. Click positions 3 and 4 can therefore
		// only occur for type 0.
		return list;
	}

}
