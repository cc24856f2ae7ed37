/*
 * Shows a group's name, avatar and member list, and lets managers remove members or open a picker
 * to add new ones. _onCreate resolves the shared OapGroup from GlobalVariable by gid, department
 * id or class id. Only the gid case starts SynUserInfoTask, which fetches group info and members
 * on a worker thread and copies them into that same group object before the listener redraws.
 * onStart and several IMS command callbacks end in refreshAdapter, which sorts the member list and
 * pushes it to GroupMemberAdapter. Delete results come back through the handler, which the adapter
 * receives together with the progress dialog.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.business.OapGroupPro;
import com.nd.android.u.cloud.business.SynOapGroupPro;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.adapter.GroupMemberAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.SimpleGroupHeadImageLoader;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.List;

/**
 * 
 * 群成员显示界面(头像列表)
 *
 */
public class GroupMemberActivity extends HeaderActivity {
	protected static final String TAG = "GroupMemberActivity";
	protected ListView memberListView; // 群员显示列表
	protected ImageView groupfaceImg;// 群头像
	protected TextView groupNameText;// 群名称
	protected GroupMemberAdapter groupMemberAdapter;
	protected OapGroup group;
	protected long gid;
	/**
	 * When false, a failed sync ends without any toast.
	 */
	protected boolean showBegin;// 同步失败时是否提示
	protected GenericTask synGroupMemberInfoTask;
	private LinearLayout group_member_add_layout;
	private Button group_member_addfriend;
	
	/**
	 * Passed to the adapter through setShowFlag and flipped on each press of the header right
	 * button; starts false.
	 */
	private boolean isShowFlag = false;//默认隐藏
	/**
	 * Created once in initComponent and shared with the adapter; delete results are only toasted
	 * while it is showing, so a result that arrives after the user cancelled it shows nothing.
	 */
	private ProgressDialog init_dialog;
	
	/**
	 * Member list fetched by the sync task; it is written on the worker thread before being set on
	 * group.
	 */
	private List<OapGroupRelation> list;

	/**
	 * msg.what carries a sequence number. If that number is still a key in the shared IMS wsq map,
	 * the key is removed and a failure is reported; any other number is reported as success. In
	 * both cases the toast appears only if init_dialog was still showing, and the dialog is
	 * cancelled first.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int wseq = msg.what;			
			if(IMSGlobalVariable.getInstance().getWsqMap().containsKey(wseq)){
				IMSGlobalVariable.getInstance().getWsqMap().remove(wseq);
				if(init_dialog != null && init_dialog.isShowing()){
					init_dialog.cancel();
					if (!GroupMemberActivity.this.isFinishing())
						ToastUtils.display(GroupMemberActivity.this, R.string.delete_group_member_fail);
				}
			}else{
				if(init_dialog != null && init_dialog.isShowing()){
					init_dialog.cancel();
					if (!GroupMemberActivity.this.isFinishing())
						ToastUtils.display(GroupMemberActivity.this, R.string.delete_group_member_success);
				}
			}
		}	
	};

	/**
	 * Runs after SynUserInfoTask; on OK the group object already holds the fetched data, so
	 * refreshAdapter only has to redraw it.
	 */
	protected TaskListener synUserInfoTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (m_dialog != null)
				m_dialog.dismiss();
			if (result == TaskResult.OK) {
				refreshAdapter();
			} else if (showBegin) {
				ToastUtils.display(GroupMemberActivity.this,
						R.string.get_group_info_fail);
			}
			if (synGroupMemberInfoTask != null
					&& synGroupMemberInfoTask.getStatus() == AsyncTask.Status.RUNNING)
				synGroupMemberInfoTask.cancel(true);
		}
	};

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (!super._onCreate(savedInstanceState))
			return false;
		setContentView(R.layout.group_member);
		initComponent();
		Bundle bundle = getIntent().getExtras();
		// Extras are checked in the order gid, deptid, classid. Only the gid path syncs from the
		// server, and department and class groups always hide the add-member row.
		if (bundle.containsKey("gid")) {
			gid = bundle.getLong("gid");
			group = GlobalVariable.getInstance().findGroupByGid(gid);
			// The sync runs only for a group already known locally, because the task copies its
			// results into that object.
			if (group != null)
				synGroupInfo();
		} else if(bundle.containsKey("deptid")){
			long depgid = bundle.getLong("deptid");
			group = GlobalVariable.getInstance().findGroupByDeptid(depgid);
			group_member_add_layout.setVisibility(View.GONE);
		} else if(bundle.containsKey("classid")){
			int classid = bundle.getInt("classid");
			int classType = bundle.getInt("classType");
			group = GlobalVariable.getInstance().findGroupByClassGroup(classid, classType);
			group_member_add_layout.setVisibility(View.GONE);	
		}
		if (group == null)
			finish();
		initEvent();
		return true;
	}

	@Override
	public void handler_CMD_RemoveGroup(android.os.Bundle bundle) {
		if (bundle.containsKey("gid")) {
			long deleteGid = bundle.getLong("gid");
			if (deleteGid == gid) {
				goTo(MainActivity.class);
			}
		}
	}

	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED() {
		initComponentValue();
	}

	@Override
	public void handler_CMD_GROUP_MEMBER_REFRESH() {
		super.handler_CMD_GROUP_MEMBER_REFRESH();
		refreshAdapter();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initComponentValue();
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		memberListView = (ListView) findViewById(R.id.group_member_listview);
		groupfaceImg = (ImageView) findViewById(R.id.group_member_img_face);
		groupNameText = (TextView) findViewById(R.id.group_member_text_groupname);

		group_member_add_layout = (LinearLayout) findViewById(R.id.group_member_add_layout);
		group_member_addfriend = (Button) findViewById(R.id.group_member_addfriend);
		
		
		memberListView.setCacheColorHint(0);// 设置渐变色为透明
		memberListView.setDivider(null);
		titleText.setText(R.string.group_member);
		
		//加载框
		init_dialog = new ProgressDialog(this);
		init_dialog.setMessage(getResources().getString(R.string.wait_for_delete_group_member));
		init_dialog.setIndeterminate(true);
		init_dialog.setCancelable(true);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		if (group == null)
			return;
		if (group == null)
			return;
		// 群管理员才有权限进行踢出操作
		if (group != null && group.isManager(GlobalVariable.getInstance().getUid())) {
			// Join permission 2 hides the add-member row even for managers.
			if (group.getJoinperm() == 2 || group.getJoinperm() == 2) 
				group_member_add_layout.setVisibility(View.GONE);
			else
				group_member_add_layout.setVisibility(View.VISIBLE);
			// Managers get a delete button in the header; its clicks go to imgOnClick, which
			// toggles isShowFlag.
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText(com.nd.android.u.chat.R.string.del);
			rightBtn.setBackgroundResource(com.nd.android.u.chat.R.drawable.bt_header_right_bg);
		} else {
			rightBtn.setVisibility(View.GONE);
			group_member_add_layout.setVisibility(View.GONE);
		}
		if (group != null) {
			groupNameText.setText(TextHelper.getFliteStr(group.getGroupName()));
			SimpleGroupHeadImageLoader.displayGroupHeaderImage(groupfaceImg,
					group.getGroupKeyPre());
			refreshAdapter();
		}
	}

	@Override
	public void handler_CMD_39() {
		refreshAdapter();
	}

	@Override
	public void handler_CMD_31() {
		super.handler_CMD_31();
		refreshAdapter();
	}
	
	@Override
	public void handler_CMD_65063(){
		super.handler_CMD_65063();
		// A success toast is shown only if the delete wait is still showing; the members are
		// reloaded either way.
		if (init_dialog != null && init_dialog.isShowing()) {
			init_dialog.cancel();
			ToastUtils.display(this, R.string.delete_group_member_success);
		}
		refreshAdapter();
	}

	// 显示该群里面的好友在线和不在线
	@Override
	public void handler_CMD_UserStatus() {
		super.handler_CMD_UserStatus();
		refreshAdapter();
	}

	/**
	 * Needs a non-null group. The adapter is built on the first call with the group key, the
	 * delete-result handler and init_dialog, then reused. The member list is sorted in place
	 * before being handed over, and a null list leaves the adapter with what it held before.
	 */
	public void refreshAdapter() {
		if (groupMemberAdapter == null) {
			groupMemberAdapter = new GroupMemberAdapter(this, group.getGroupKey(), handler, init_dialog);
			memberListView.setAdapter(groupMemberAdapter);
		}
		
		OapGroupPro.getInstance().sortGroupMember(group);
		if (group.getGroupMemberList() != null)
			groupMemberAdapter.setMemberList(group.getGroupMemberList());
		groupMemberAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		group_member_add_layout.setOnClickListener(imgOnClick);
		group_member_addfriend.setOnClickListener(imgOnClick);
		rightBtn.setOnClickListener(imgOnClick);
		
		memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the adapter's own list, which refreshAdapter keeps in step with
				// the group's members.
				OapGroupRelation groupmember = groupMemberAdapter
						.getMemberList().get(position);
				long fid = groupmember.getFid();
				OapUser user = UserCacheManager.getInstance().getUser(fid);
				// A chat opens only for a cached, active user other than the current one; an
				// uncached or inactive user, or oneself, goes to the profile page instead.
				if (user != null && user.getIsactive() == 1
						&& fid != GlobalVariable.getInstance().getUid()) {
					// 已激活且不是自己时 开始聊天
					Intent intent = new Intent(GroupMemberActivity.this,
							ChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("fid", fid);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// 否则查看个人主页
					PubFunction.toTweetProfileActivity(
							GroupMemberActivity.this, fid);
				}
			}
		});
		
		memberListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is told while a finger drags the list, and the flag is cleared with
				// a redraw once scrolling stops. A fling leaves the flag unchanged.
				switch (scrollState) {
				case SCROLL_STATE_IDLE: {
					if(groupMemberAdapter!=null){
						groupMemberAdapter.setScrollIng(false);
						groupMemberAdapter.notifyDataSetChanged();
					}
					break;
				}
				case SCROLL_STATE_TOUCH_SCROLL: {
					if(groupMemberAdapter!=null){
						groupMemberAdapter.setScrollIng(true);
					}
					break;
				}
				case SCROLL_STATE_FLING: {
					break;
				}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private View.OnClickListener imgOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.header_btn_right:
				isShowFlag = !isShowFlag;
				// The adapter exists by now, because initComponentValue builds it through
				// refreshAdapter before this button is shown.
				groupMemberAdapter.setShowFlag(isShowFlag);
				groupMemberAdapter.notifyDataSetChanged();
				break;
			case R.id.group_member_add_layout:
			case R.id.group_member_addfriend:
				// When offline, report failure and ask the IMS layer to log in again instead of
				// opening the picker.
				if (!IMSGlobalVariable.getInstance().isOnline()) {
					ToastUtils.display(GroupMemberActivity.this, R.string.fail);
					ImsSendCommand.getInstance().sendDoReconnectLogin();
				} else {
					Intent intent = new Intent();
					intent.putExtra("group", group);
					intent.setClass(GroupMemberActivity.this,
							SelectRecipientActivity.class);
					startActivity(intent);
				}
				break;
			}
		}
	};

	/**
	 * Starts a new sync only when none is running, so repeat calls during a sync are ignored.
	 */
	private void synGroupInfo() {
		if (synGroupMemberInfoTask == null
				|| synGroupMemberInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
			synGroupMemberInfoTask = new SynUserInfoTask();
			synGroupMemberInfoTask.setListener(synUserInfoTaskListener);
			TaskParams params = new TaskParams();
			synGroupMemberInfoTask.execute(params);
		}
	}

	/**
	 * Fetches group info and members for gid, then copies both into the shared group object from
	 * the worker thread. An HttpException from either request returns FAILED before anything is
	 * copied into group.
	 */
	private class SynUserInfoTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				OapGroup grouptemp = SynOapGroupPro.getInstance().getGroupInfoByGid(gid);
				list = SynOapGroupPro.getInstance().getGroupMember(gid);
				group.copyByOtherGroup(grouptemp);
				group.setGroupMemberList(list);
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog and stops a running sync before teardown.
		if (init_dialog != null) {
			init_dialog.cancel();
		}
		if (synGroupMemberInfoTask != null
				&& synGroupMemberInfoTask.getStatus() == AsyncTask.Status.RUNNING)
			synGroupMemberInfoTask.cancel(true);
		super.onDestroy();
	}

}
