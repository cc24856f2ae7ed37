/*
 * Shows and edits the settings of one group: whether its messages are received, who may join, its
 * notices and introduction, and links to members, album, shared files, chat export, transfer and
 * leave or dismiss. _onCreate inflates the layout, initComponent binds the views and hides rows
 * for group types 1 and 2, and initEvent routes every clickable row through the single listener
 * myOnClick. onStart fills the views through initComponentValue, which ends in enableComponent,
 * and may start SynUserInfoTask, whose listener copies the fetched data into the shared group
 * object and refreshes the screen. The fields group, gid, depgid, classid, classType, showType and
 * m_dialog are inherited. The receive setting combines a per-group preference keyed by
 * group.getGroupKeyPre() with a global switch on the current user.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.ContactQueue;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.ui.dialog.ExportChatHistoryDialog;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.business.SynOapGroupPro;
import com.nd.android.u.cloud.cache.ProfileUserCacheCallback;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.dialog.DismissGroupDailog;
import com.nd.android.u.cloud.ui.module.GroupHeaderActivity;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.teamfile.ui.FileListActivity;

public class GroupManagerActivity extends GroupHeaderActivity {
	protected RelativeLayout receiveMsgLayout;
	protected RelativeLayout lookMemberLayout;
	protected RelativeLayout groupidLayout;
	protected RelativeLayout conversationLayout;
	protected RelativeLayout chatHistoryLayout;
	protected RelativeLayout transferGroupLayout;
	protected LinearLayout exitGroupLayout;
	protected Button exitGroupBtn;
	protected TextView groupIdText;
	protected TextView groupManagerText;
	protected TextView groupNoticesText;
	protected RelativeLayout groupManagerLayout;
	protected RelativeLayout groupNoticesLayout;
	protected RelativeLayout groupIntroductionLayout;
	protected TextView groupIntroducationText;
	protected CheckBox receiveMsgCheckBox;
	protected RelativeLayout joinpermLayout;
	private ImageView groupNoticesImg;
	private ImageView groupIntroductionImg;
	protected RelativeLayout groupAlbumLayout;

	/**
	 * Set on every synGroupInfo call, even when no new task starts. The listener reads the latest
	 * value to decide on the progress dialog and the failure toast.
	 */
	protected boolean showBegin; // 同步时是否显示进度提示

	/**
	 * At most one sync runs at a time: synGroupInfo starts a new task only when this one is null
	 * or not RUNNING, and onDestroy cancels a running one.
	 */
	protected GenericTask synGroupMemberInfoTask;

	/**
	 * Built from resources on each call. The index order matters: changeGroupJoinperm maps index
	 * 0, 1 and 2 to joinperm values 1, 0 and 2.
	 */
	private String[] arrays() {
		return new String[] {
			getResources().getString(R.string.allowed_to_join_group),
			getResources().getString(R.string.need_validation_to_join_the_group),
			getResources().getString(R.string.do_not_allow_anyone_to_join_the_group) };
	}
	/**
	 * Holds the most recent join-permission dialog and is replaced on each changeGroupJoinperm
	 * call.
	 */
	private AlertDialog dialog; // 点击弹出选项提示框
	
	/**
	 * Every clickable row shares this listener. The bundle is filled from the group type before
	 * the view id is checked, so each destination gets the same id keys.
	 */
	private View.OnClickListener myOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 按群类型传入对应的id
			Bundle bundle = new Bundle();
			// Type 0 puts "gid", type 1 puts "deptid", and type 2 puts "classid" and "classType".
			// For example, a department group with depgid 42 gives {deptid=42}. Any other type
			// leaves the bundle empty.
			switch (group.getGroupType()) {
			case 0:
				bundle.putLong("gid", gid);
				break;
			case 1:
				bundle.putLong("deptid", depgid);
				break;
			case 2:
				bundle.putInt("classid", classid);
				bundle.putInt("classType", classType);
				break;
			default:
				break;
			}

			switch (v.getId()) {
			// When the row is tapped, the checkbox has not toggled yet, so a checked box means the
			// user is turning reception off. changeGroupReceive reads the state the other way
			// round because a tap on the checkbox toggles it first.
			case R.id.group_layout_receivemsg:// 是否接收群组消息

				SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext())
					.edit();
				// Turning off writes false. The server session is touched only while online and
				// while the global switch is 1. Offline, only the preference changes.
				if (receiveMsgCheckBox.isChecked()) {
					editor.putBoolean(group.getGroupKeyPre(), false);
					if (IMSGlobalVariable.getInstance().isOnline()&& GlobalVariable.getInstance().getReceivegroupmsg() == 1) {
						// 防止存在，没接受退出，导致讨论组列表中也显示了
						ImsSendGroupCommand.getInstance().groupLogout(
							group.getGroupKey(), group.getChatGroupType());
						ImsSendGroupCommand.getInstance().groupLogin(
							group.getGroupKey(), group.getChatGroupType());
						// 只要改变此，就必须发登陆包，有些会话状态(聊天组实现)如果登陆会退出来
						ImsSendGroupCommand.getInstance().groupLogin(
							group.getGroupKey(), group.getChatGroupType());
					}
					receiveMsgCheckBox.setChecked(false);
				} else {
					// Turning on sets the global switch to 1 and saves the user every time.
					// changeGroupReceive does this only when the switch was 0.
					editor.putBoolean(group.getGroupKeyPre(), true);
					// 同优化 如果用户不接收群消息，不可能在群里
					GlobalVariable.getInstance().getCurrentUser().setReceivegroupmsg(1);
					GlobalVariable.getInstance().getCurrentUser().save();
					if (IMSGlobalVariable.getInstance().isOnline()) {
						ImsSendGroupCommand.getInstance().groupLogin(
							group.getGroupKey(), group.getChatGroupType());
					}
					receiveMsgCheckBox.setChecked(true);

				}
				// Both branches share one editor, so exactly one boolean is written here.
				editor.commit();
				break;
			case R.id.group_checkbox_receivemsg:// 是否接收群组消息
				changeGroupReceive();
				break;
			case R.id.group_layout_open_conversation:// 会话窗
				goTo(ChatActivity.class, bundle);
				break;
			case R.id.group_layout_member:// 讨论组成员
				goTo(GroupMemberActivity.class, bundle);
				break;
			case R.id.group_layout_album: // 相册
				goTo(GroupAlbumActivity.class, bundle);
				break;
			
			// Puts gid again, which overwrites it for type 0 and adds it for the other types,
			// along with the creator id as "ownerid".
			case R.id.group_layout_share:// 共享
				bundle.putLong("gid", gid);
				bundle.putLong("ownerid", group.getCreatorid());
				goTo(FileListActivity.class, bundle);
				break;
			case R.id.group_layout_transfer:// 转移讨论组
				goTo(TransferGroupActivity.class, bundle);
				break;
			// Non-managers get no response here. enableComponent also hides the edit icons from
			// them.
			case R.id.group_layout_notices:// 讨论组公告 group.isManager
				if (group != null&& group.isManager(GlobalVariable.getInstance().getUid())) {
					goTo(GroupNoticesActivity.class, bundle);
				}
				break;
			case R.id.group_layout_introduction:// 讨论组简介
				if (group != null&& group.isManager(GlobalVariable.getInstance().getUid())) {
					goTo(GroupIntroductionActivity.class, bundle);
				}
				break;
			// initEvent registers this row only when showType is 0, and this check repeats that
			// rule.
			case R.id.group_layout_joinperm:
				if (showType == 0) {
					changeGroupJoinperm();
				}
				break;
			case R.id.group_layout_exit:
			case R.id.group_btn_exit_group:// 退出讨论组
				exitGroup();
				break;
			case R.id.group_layout_chat_history:// 导出聊天记录
				// The Contact is looked up through ContactQueue by group type. The export dialog
				// is given gid for every type, along with that contact's group key.
				Contact contact = group.getGroupType() == 1 ? ContactQueue.getInstance().addDepartGroupContact(depgid)
						: group.getGroupType() == 2 ? ContactQueue.getInstance().addClassGroupContact(classid, classType)
						: ContactQueue.getInstance().addGroupContact(gid);
				new ExportChatHistoryDialog(GroupManagerActivity.this, gid, contact.getGroupKey(), 1, contact).create().show();
				break;
			}
		}
	};

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Setup runs only if the superclass accepts creation. initComponent must run before
		// initEvent, because initEvent attaches listeners to the fields it assigns.
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.group_manager);
			initComponent();
			initEvent();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Any message finishes the screen. It is handed to DismissGroupDailog so that dialog can close
	 * this activity after a leave or dismiss.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 作为退出时操作
			finish();
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// The views are refreshed from the group held before the lookup below. The silent sync
		// runs only for type 0 groups in showType 0.
		initComponentValue();
		if (group != null&& group.getGroupType() == 0 && showType == 0) {
			// 刷新
			synGroupInfo(false);
		}
		// 获取群组的信息
		if (gid != 0) {
			// The group is looked up again in the global list on each start. If it is gone, the
			// screen closes.
			group = GlobalVariable.getInstance().findGroupByGid(gid);
			if (group == null) {
				finish();
			}
		}

	}

	@Override
	protected void initEvent() {
		super.initEvent();
		receiveMsgLayout.setOnClickListener(myOnClick);
		receiveMsgCheckBox.setOnClickListener(myOnClick);
		conversationLayout.setOnClickListener(myOnClick);
		lookMemberLayout.setOnClickListener(myOnClick);
		groupNoticesLayout.setOnClickListener(myOnClick);
		groupIntroductionLayout.setOnClickListener(myOnClick);
		chatHistoryLayout.setOnClickListener(myOnClick);
		transferGroupLayout.setOnClickListener(myOnClick);
		exitGroupLayout.setOnClickListener(myOnClick);
		exitGroupBtn.setOnClickListener(myOnClick);
		groupAlbumLayout.setOnClickListener(myOnClick);
		if (showType == 0) {
			joinpermLayout.setOnClickListener(myOnClick);
		}
	}

	@Override
	public void initComponent() {
		super.initComponent();
		receiveMsgLayout = (RelativeLayout) findViewById(R.id.group_layout_receivemsg);
		lookMemberLayout = (RelativeLayout) findViewById(R.id.group_layout_member);
		groupidLayout = (RelativeLayout) findViewById(R.id.group_layout_gid);
		conversationLayout = (RelativeLayout) findViewById(R.id.group_layout_open_conversation);
		groupManagerLayout = (RelativeLayout) findViewById(R.id.group_layout_creator);
		groupNoticesLayout = (RelativeLayout) findViewById(R.id.group_layout_notices);
		groupIntroductionLayout = (RelativeLayout) findViewById(R.id.group_layout_introduction);
		transferGroupLayout = (RelativeLayout) findViewById(R.id.group_layout_transfer);
		exitGroupLayout = (LinearLayout) findViewById(R.id.group_layout_exit);
		exitGroupBtn = (Button) findViewById(R.id.group_btn_exit_group);
		chatHistoryLayout = (RelativeLayout) findViewById(R.id.group_layout_chat_history);
		receiveMsgCheckBox = (CheckBox) findViewById(R.id.group_checkbox_receivemsg);
		groupIdText = (TextView) findViewById(R.id.group_text_gid);
		groupManagerText = (TextView) findViewById(R.id.group_text_creator);
		groupNoticesText = (TextView) findViewById(R.id.group_text_notices);
		groupIntroducationText = (TextView) findViewById(R.id.group_text_introduction);
		groupNoticesImg = (ImageView) findViewById(R.id.group_img_notices);
		groupIntroductionImg = (ImageView) findViewById(R.id.group_img_introduction);
		joinpermLayout = (RelativeLayout)findViewById(R.id.group_layout_joinperm);
		groupAlbumLayout = (RelativeLayout) findViewById(R.id.group_layout_album);
		findViewById(R.id.group_layout_share).setOnClickListener(myOnClick);
		// Department and class groups (types 1 and 2) lose the id, notices, introduction, creator,
		// transfer, exit and join-permission rows. This needs group to be set by the superclass
		// before this call.
		if (group != null
				&& (group.getGroupType() == 1 || group.getGroupType() == 2)) {
			groupidLayout.setVisibility(View.GONE);
			groupNoticesLayout.setVisibility(View.GONE);
			groupIntroductionLayout.setVisibility(View.GONE);
			groupManagerLayout.setVisibility(View.GONE);
			transferGroupLayout.setVisibility(View.GONE);
			exitGroupLayout.setVisibility(View.GONE);
			joinpermLayout.setVisibility(View.GONE);
		}
	}

	public void changeGroupJoinperm() {
		// Returns silently when there is no group or the current uid is not a manager.
		if (group == null||!group.isManager(GlobalVariable.getInstance().getUid())) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.the_authentication);
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// 单选按钮
		builder.setSingleChoiceItems(arrays(), group.getJoinpermPostion(),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Offline, the choice is rejected, a reconnect is requested, and the dialog stays
				// open so the user can pick again after reconnecting.
				if (!IMSGlobalVariable.getInstance().isOnline()) {
					ToastUtils.display(GroupManagerActivity.this,
							R.string.modify_fail);
					// 作为离线了 修改失败
					ImsSendCommand.getInstance().sendDoReconnectLogin();
				} else {
					if (IMSGlobalVariable.getInstance().isOnline()) {
						// 本地修改
						// 1.允许任何人2.需要验证3.不允许任何人
						switch (which) {
						case 0:
							group.setJoinperm(1);
							break;
						case 1:
							group.setJoinperm(0);
							break;
						case 2:
							group.setJoinperm(2);
							break;
						}
						// imscommand
						ImsSendGroupCommand.getInstance().sendModifyJoinperm(
								group.getGid(), group.getJoinperm());
						DaoFactory.getInstance().getOapGroupDao()
								.updateGroup(group);
						initComponentValue();
						ToastUtils.display(GroupManagerActivity.this,
								R.string.modify_success);
					}

					// 在线时修改后关闭窗口
					dialog.cancel();
				}

			}
		});
		dialog = builder.create();
		dialog.show();
	}

	public void exitGroup() {
		// 更改退出组的类型
		AlertDialog.Builder dissDialog = null;

		// The creator opens the dialog in mode 0, to dismiss the group. Anyone else uses mode 1,
		// to leave it. The handler lets the dialog finish this screen.
		if (group.getCreatorid() == GlobalVariable.getInstance().getUid()) {
			// 解散当前讨论组
			dissDialog = new DismissGroupDailog(this, group,
					0, handler);

		} else {
			// 退出当前讨论组
			dissDialog = new DismissGroupDailog(this, group, 1,
					handler);
		}
		dissDialog.create().show();
	}

	@Override
	public void handler_CMD_RemoveGroup(Bundle data) {
		super.handler_CMD_RemoveGroup(data);
		// Only a removal of this screen's own gid opens MainFrameActivty. This activity itself is
		// not finished here.
		if (data.containsKey("gid")) {
			long deleteGid = data.getLong("gid");
			if (deleteGid == gid) {
				// 如果这个组被删除了 则跳转到主界面
				Intent intent = new Intent(this, MainFrameActivty.class);
				startActivity(intent);
			}
		}
	}

	public void changeGroupReceive() {
		// Called after the checkbox has already toggled itself, so an unchecked box means the user
		// chose to stop receiving. Nothing happens when group is null. Each branch commits before
		// any network call.
		if (group != null) {
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext()).edit();
			if (!receiveMsgCheckBox.isChecked()) {
				// 选择不接受
				editor.putBoolean(group.getGroupKeyPre(), false);
				editor.commit();
				if (IMSGlobalVariable.getInstance().isOnline()
						&& GlobalVariable.getInstance().getReceivegroupmsg() == 1) {
					// 防止存在，没接受退出，导致讨论组列表中也显示了
					ImsSendGroupCommand.getInstance().groupLogout(
							group.getGroupKey(), group.getChatGroupType());
					ImsSendGroupCommand.getInstance().groupLogin(
							group.getGroupKey(), group.getChatGroupType());
					// 只要改变此，就必须发登陆包，有些会话状态(聊天组实现)如果登陆会退出来
					ImsSendGroupCommand.getInstance().groupLogin(
							group.getGroupKey(), group.getChatGroupType());
				}
			} else {
				// 接受
				editor.putBoolean(group.getGroupKeyPre(), true);
				editor.commit();
				// The global switch is raised only when it is 0, and only if a current user
				// exists. A switch that is already 1 is not saved again.
				if (GlobalVariable.getInstance().getCurrentUser() != null) {
					// 总开关关闭时 没有接受任何群，此时修改群状态，则修改总开关
					if (GlobalVariable.getInstance().getCurrentUser().getReceivegroupmsg() == 0) {
						GlobalVariable.getInstance().getCurrentUser().setReceivegroupmsg(1);
						GlobalVariable.getInstance().getCurrentUser().save();
					}
				}

				if (IMSGlobalVariable.getInstance().isOnline()) {
					ImsSendGroupCommand.getInstance().groupLogin(
							group.getGroupKey(), group.getChatGroupType());
				}
			}
		}
	}

	/**
	 * 该群的 信息修改
	 */
	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED() {
		// The group object is already updated elsewhere, so only the views need to be redrawn.
		initComponentValue();
	}

	/**
	 * 启用组件 此处是修改讨论组属性 showType body group 的时候
	 */
	public void enableComponent() {
		// In showType 1 every action row is hidden, leaving the group shown read-only.
		if (showType == 1) {
			receiveMsgLayout.setVisibility(View.GONE);
			lookMemberLayout.setVisibility(View.GONE);
			conversationLayout.setVisibility(View.GONE);
			chatHistoryLayout.setVisibility(View.GONE);
			transferGroupLayout.setVisibility(View.GONE);
			exitGroupLayout.setVisibility(View.GONE);
			groupNoticesLayout.setVisibility(View.GONE);
			groupIntroductionLayout.setVisibility(View.GONE);
			groupAlbumLayout.setVisibility(View.GONE);
			findViewById(R.id.group_img_joinperm).setVisibility(View.GONE);
		}
		// Edit icons appear only for managers in showType 0. Non-managers never see them, and
		// managers in showType 1 keep them hidden.
		if (group != null
				&& !group.isManager(GlobalVariable.getInstance().getUid())) {
			// 修改讨论公告、讨论组简介的图片隐藏
			groupNoticesImg.setVisibility(View.GONE);
			groupIntroductionImg.setVisibility(View.GONE);
			findViewById(R.id.group_img_joinperm).setVisibility(View.GONE);
		} else if (showType == 0) {
			// 修改讨论公告、讨论组简介的图片显示
			groupNoticesImg.setVisibility(View.VISIBLE);
			groupIntroductionImg.setVisibility(View.VISIBLE);
			findViewById(R.id.group_img_joinperm).setVisibility(View.VISIBLE);
		}
		// This block sets the transfer row on every refresh, so it overrides the hiding done
		// earlier. Only the creator in showType 0 sees the row and the dismiss label.
		if (group != null
				&& group.getCreatorid() == GlobalVariable.getInstance().getUid()
				&& showType == 0) {
			transferGroupLayout.setVisibility(View.VISIBLE);
			exitGroupBtn.setText(R.string.dissolution_group);
		} else {
			transferGroupLayout.setVisibility(View.GONE);
			exitGroupBtn.setText(R.string.exit_group);
		}
	}

	@Override
	public void initComponentValue() {
		super.initComponentValue();
		// A null group skips all value filling, but enableComponent still runs below.
		if (group != null) {
			groupIdText.setText("" + group.getGid());
			// The creator name comes from the current user when the uid matches. Otherwise it
			// comes from the user cache. A creator id of 0 leaves the text unchanged.
			if (group.getCreatorid() == GlobalVariable.getInstance().getUid()) {
				groupManagerText.setText(TextHelper.getFliteStr(
						GlobalVariable.getInstance().getCurrentUserName()));
			} else {
				if (group.getCreatorid() != 0) {
					OapUser oapuser = UserCacheManager.getInstance().getUser(
							group.getCreatorid());
					if (oapuser != null) {
						groupManagerText.setText(TextHelper
								.getFliteStr(oapuser.getUserName()));
					} else {
						// 设置群主id 然后 去重新获取
						UserCacheManager.getInstance().get(
								group.getCreatorid(),
								new ProfileUserCacheCallback() {
									@Override
									public void refresh(OapUser _oapUser) {
										if (_oapUser != null) {
											groupManagerText.setText(TextHelper
													.getFliteStr(_oapUser
															.getUserName()));
										}
									}
								});
						// On a cache miss the numeric id is shown at once, for example "123". The
						// callback replaces it with the name if the lookup returns a user.
						groupManagerText.setText(TextHelper.getFliteStr(""
								+ group.getCreatorid()));
					}
				}
			}
			groupIntroducationText.setText(TextHelper.getFliteStr(group
					.getIntroduction()));
			groupNoticesText.setText(TextHelper.getFliteStr(group.getNotice()));
			// A global switch of 0 forces the box unchecked whatever the per-group preference
			// says. Otherwise the preference is used, and it defaults to true.
			if (GlobalVariable.getInstance().getReceivegroupmsg() == 0) {
				receiveMsgCheckBox.setChecked(false);
			} else {
				receiveMsgCheckBox.setChecked(PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext())
						.getBoolean(group.getGroupKeyPre(), true));
			}

			/** 验证类型 **/
			TextView tvJoinperm = (TextView) findViewById(R.id.group_text_joinperm);
			tvJoinperm.setText(group.getJoinpermStr());
		}
		// 系统群的时候需要设置 群公告等不可点击状态
		enableComponent();
	}

	@Override
	public void handler_CMD_31() {
		// Redraws the views from the current group object.
		initComponentValue();
	}

	@Override
	protected void rightBtnHandle() {
		// A manual refresh shows the progress dialog and the failure toast.
		synGroupInfo(true);
	}

	private void synGroupInfo(boolean showBegin) {
		this.showBegin = showBegin;
		// A request made while a sync is RUNNING starts nothing new. Because showBegin was already
		// overwritten, the running task's listener uses the newer value.
		if (synGroupMemberInfoTask == null
				|| synGroupMemberInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
			synGroupMemberInfoTask = new SynUserInfoTask();
			synGroupMemberInfoTask.setListener(synUserInfoTaskListener);
			TaskParams params = new TaskParams();
			synGroupMemberInfoTask.execute(params);
		}
	}

	/**
	 * Fetches the group by gid off the UI thread and keeps the result for the listener. The result
	 * is read only after the task completes.
	 */
	private class SynUserInfoTask extends GenericTask {
		private OapGroup fetchedGroup;

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			OapGroup grouptemp = SynOapGroupPro.getInstance().getGroupInfoByGid(
					gid);
			// The fetched values are later copied into the existing group object on the UI thread
			// instead of replacing the reference. A null result leaves the current values
			// untouched, and the task still reports OK.
			fetchedGroup = grouptemp;
			return TaskResult.OK;
		}
	}

	protected TaskListener synUserInfoTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			// The progress dialog is stored in m_dialog so that post-execute and onDestroy can
			// dismiss it.
			if (showBegin)
				onBegin(
						getResources().getString(R.string.update_group_info),
						getResources().getString(R.string.wait_for_update_group_info));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Dismissed whether or not showBegin was set, since m_dialog may still hold a dialog
			// from an earlier run.
			if (m_dialog != null) {
				m_dialog.dismiss();
			}
			// On OK, the fetched data is copied into the existing group, so any other holder of
			// that reference sees the change. A null fetch or a null group skips the copy but
			// still redraws.
			if (result == TaskResult.OK) {
				if (task instanceof SynUserInfoTask) {
					OapGroup fetched = ((SynUserInfoTask) task).fetchedGroup;
					if (fetched != null && group != null) {
						group.copyByOtherGroup(fetched);
					}
				}
				initComponentValue();
			} else {
				if (showBegin)
					ToastUtils.display(GroupManagerActivity.this,
							R.string.get_group_info_fail);
			}
			// Cancels a task that still reports RUNNING once post-execute is reached.
			if (synGroupMemberInfoTask != null
					&& synGroupMemberInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
				synGroupMemberInfoTask.cancel(true);
			}
		}
	};

	protected void onBegin(String title, String msg) {
		// Shows an indeterminate progress dialog that the user can cancel. It does not stop the
		// task.
		m_dialog = ProgressDialog.show(this, title, msg, true);
		m_dialog.setCancelable(true);
	}

	@Override
	protected void onDestroy() {
		// The progress dialog is closed and a running sync is cancelled before the superclass
		// tears down the activity.
		if (m_dialog != null) {
			m_dialog.dismiss();
		}
		if (synGroupMemberInfoTask != null
				&& synGroupMemberInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			synGroupMemberInfoTask.cancel(true);
		}
		super.onDestroy();
	}
}
