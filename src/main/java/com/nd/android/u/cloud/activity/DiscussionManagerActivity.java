/*
 * Shows a discussion group's settings screen (name, ID, notice, member faces and a
 * receive-messages switch) and lets the user add or remove members, quit, open the chat, open the
 * notice page or export the chat history. Group data is looked up in the GlobalVariable cache by
 * the "gid" intent extra. SynDiscussionInfoTask refreshes it on create and when the header's right
 * button is pressed, and initComponentValue redraws the views from it. Each of the three
 * background tasks (sync, quit, remove member) has a listener that opens a progress dialog through
 * onBegin, dismisses the shared m_dialog, and then redraws, finishes or shows a toast. Each start
 * method creates a new task only when the previous task of that kind is not running. The
 * receive-messages choice is stored in the default SharedPreferences under the group's key prefix
 * and, when online, is sent to the IM server as a group login or logout.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.ContactQueue;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.ui.dialog.ExportChatHistoryDialog;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapGroups;
import com.nd.android.u.cloud.business.SynOapGroupPro;
import com.nd.android.u.cloud.com.OapDiscussionCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.adapter.DiscussionMemberFaceAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.List;

public class DiscussionManagerActivity extends HeaderActivity implements AdapterView.OnItemClickListener
		,View.OnClickListener
		,View.OnTouchListener {

	/**
	 * Latest task of each kind, kept so a second request is skipped while one runs and so
	 * onDestroy can cancel it.
	 */
	private GenericTask synDiscussionInfoTask;
	private GenericTask quitDiscussionTask;

    /**
     * Group ID taken from the launching intent; every cache lookup, task call and outgoing bundle
     * uses it.
     */
    private long gid;

    /**
     * Re-read from the cache on start and in initComponentValue; the sync and remove tasks replace
     * its member list from their worker threads.
     */
    private OapGroup group;  //组对象

	protected RelativeLayout groupNoticesLayout;
	protected LinearLayout exitGroupLayout;
	protected RelativeLayout receiveMsgLayout;
	protected RelativeLayout groupidLayout ;

    private MyGridView memberGridView;   //组成员网格
	private DiscussionMemberFaceAdapter adapter;

	protected TextView groupNoticesText;
	protected TextView groupIdText;
	private TextView groupNameText;
    private TextView groupNameLabel;

	protected RelativeLayout conversationLayout;
	protected RelativeLayout chatHistoryLayout;
    protected Button exitGroupBtn;  //退出组按钮

	protected CheckBox receiveMsgCheckBox;  //接收群消息

    /**
     * Written by synDiscussionInfo and read by the sync listener: true shows the progress dialog
     * and the failure toast, false keeps the sync silent.
     */
    private boolean showBegin;

    private GenericTask removeDiscussionMemberTask;
	/**
	 * Member ID of the last face or item tapped; quitDiscussion ignores it, while the remove task
	 * reads it.
	 */
	private long uid;

    @Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Setup runs only when the base class accepts the create, and the same flag is returned to
		// the caller.
		boolean b = super._onCreate(savedInstanceState);
		if(b)
		{
            setContentView(R.layout.discussion_manager);
            Bundle bundle = getIntent().getExtras();
            if(bundle!=null && bundle.containsKey("gid")){
                gid = bundle.getLong("gid");
                group = GlobalVariable.getInstance().findGroupByGid(gid);
                if(group!=null){
                    // The member list is loaded from the local relation table first, so the grid
                    // has data before the network sync finishes; the trailing 0 is passed through
                    // unchanged.
                    group.setGroupMemberList(DaoFactory.getInstance().getOapGroupRelationDao().searchGroupRelations(GlobalVariable.getInstance().getUid(), gid, 0));
                }
            }
            if(group==null){
                finish();
            }
            initComponent();		//初始化组件
            initEvent();			//初始化事件
            // The first sync is silent: no progress dialog, and no toast if it fails.
            synDiscussionInfo(false); //初始化数据
		}
		return b;
	}

	protected void onStart() {
        // Runs each time the screen becomes visible, including after returning from the member
        // picker or a profile. The grid is redrawn from the cache and delete mode is reset, and
        // the screen closes if the group is no longer cached.
        super.onStart();
		initComponentValue();
        if(adapter!=null)
        {
            adapter.setDeleteModule(false);
            adapter.notifyDataSetChanged();
        }
        group= GlobalVariable.getInstance().findGroupByGid(gid);
        if(group==null)
        {
            finish();
        }
	}

	protected void rightBtnHandle() {
		// Manual sync from the header button, with the progress dialog and the failure toast
		// enabled.
		synDiscussionInfo(true);
	}

	protected void initComponent() {
		super.initComponent();
		receiveMsgLayout = (RelativeLayout)findViewById(R.id.discussion_layout_receivemsg);//接收组消息
		groupidLayout = (RelativeLayout)findViewById(R.id.discussion_layout_gid);
		conversationLayout = (RelativeLayout)findViewById(R.id.discussion_layout_open_conversation);
		groupNoticesLayout = (RelativeLayout)findViewById(R.id.discussion_layout_notices); //群通知
		exitGroupLayout = (LinearLayout)findViewById(R.id.discussion_layout_exit);
		exitGroupBtn = (Button)findViewById(R.id.discussion_btn_exit_group);
		chatHistoryLayout = (RelativeLayout)findViewById(R.id.discussion_layout_chat_history);
        receiveMsgCheckBox = (CheckBox) findViewById(R.id.discussion_checkbox_receivemsg); //接收群复选框
		groupIdText = (TextView)findViewById(R.id.discussion_text_gid);
		groupNoticesText = (TextView)findViewById(R.id.discussion_text_notices);
		memberGridView = (MyGridView) findViewById(R.id.group_member_grid); //组成员网格
        groupNameText = (TextView)findViewById(R.id.group_header_text_name);
        groupNameLabel = (TextView) findViewById(R.id.group_header_text_name_label);
        // Shown because it triggers the manual sync in rightBtnHandle.
        rightBtn.setVisibility(View.VISIBLE);
		setActivityTitle(R.string.discussion_setting);
        if(groupNameLabel!=null){
        	groupNameLabel.setText(R.string.personal_discussion);
        }
	}

	protected void initEvent() {
		super.initEvent();
		memberGridView.setOnItemClickListener(this);
		exitGroupBtn.setOnClickListener(this);
		receiveMsgLayout.setOnClickListener(this);
        receiveMsgCheckBox.setOnClickListener(this);
		conversationLayout.setOnClickListener(this);
		groupNoticesLayout.setOnClickListener(this);
		chatHistoryLayout.setOnClickListener(this);
		exitGroupLayout.setOnClickListener(this);
	    memberGridView.setOnTouchListener(this);
	}

	protected void initComponentValue() {
		super.initComponentValue();
			 // When the group is not in the cache, nothing below runs and the views keep their
			 // previous values.
			 group = GlobalVariable.getInstance().findGroupByGid(gid);
			 if(group!=null)
			 {
				 groupNameText.setText(TextHelper.getFliteStr(group.getGroupName()));  //名称
				 groupIdText.setText(group.getGid()+"");  //组ID
				 groupNoticesText.setText(TextHelper.getFliteStr(group.getNotice()));  //公告

				 // A global setting of 0 overrides the per-group choice and shows the box
				 // unchecked. Otherwise the per-group preference is used, and it defaults to
				 // checked when it was never stored.
				 if(GlobalVariable.getInstance().getReceivegroupmsg()==0)
				 {
					 receiveMsgCheckBox.setChecked(false);
				 }
				 else{

					 SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					 receiveMsgCheckBox.setChecked(mPreferences.getBoolean(group.getGroupKeyPre(),true));

				 }
				 // The adapter is built once, on the first call that finds the group; later calls
				 // only swap in the member list.
				 if(adapter == null){
				     adapter = new DiscussionMemberFaceAdapter(this,gridOnClickListener);
					 memberGridView.setAdapter(adapter);
				 }
					
				 adapter.setGroupMember(group.getGroupMemberList());
				 adapter.notifyDataSetChanged();
			 }

	}

    protected View.OnClickListener gridOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Faces carry the member ID in the R.id.face tag; views without that tag are ignored.
            if(v.getTag(R.id.face)!=null){
                long fid = (Long) v.getTag(R.id.face);
				// The uid field is copied by RemoveDiscussionMemberTask when it is created, so
				// it must be set before that task is created.
				uid = fid;
                // In delete mode, tapping your own face quits. When the grid holds exactly two
                // items, tapping another member also quits instead of removing that member.
                // Otherwise the tapped member is removed.
                if(adapter.isDeleteModule())
                {
                    if(fid == GlobalVariable.getInstance().getUid()){
						quitDiscussion();
                    }else if(adapter.getCount()==2){
						quitDiscussion();
                    }else{
						removeDiscussionMember();
                    }

                }else{
                    // Outside delete mode, tag -2 opens SelectUserActivity in add-member mode,
                    // preloaded with the current members through SelectedMemberQueue. Tag -1
                    // switches the grid to delete mode, and any other ID opens that user's
                    // profile.
                    if(fid==-2){
                        SelectedMemberQueue.getInstance().init();
                        SelectedMemberQueue.getInstance().setUsers(group.getGroupMemberList());
                        Intent intent = new Intent();
                        intent.setClass(DiscussionManagerActivity.this, SelectUserActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("gid", gid);
                        bundle.putString("addmember","addmember");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else if(fid==-1){
                        adapter.setDeleteModule(true);
                        adapter.notifyDataSetChanged();
                    }else{
                        PubFunction.toTweetProfileActivity(DiscussionManagerActivity.this,fid);
                    }
                }

            }
        }
    };

	protected TaskListener synDiscussInfoTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
            // The dialog opens only for a manual sync; onPostExecute still dismisses any m_dialog
            // that is present.
            if(showBegin)
			    onBegin(getResources().getString(R.string.update_discussion_info), getResources().getString(R.string.wait_for_update_discussion_info));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if(m_dialog!=null) {
				m_dialog.dismiss();
			}
			// OK redraws from the cache, which the task has already updated. No_RESULT is returned
			// by the task when the current user is missing from the fetched member list, so the
			// screen closes. A failure shows a toast only on a manual sync.
			if(result == TaskResult.OK){
				initComponentValue();
			}else if(result == TaskResult.No_RESULT){
                finish();
            }else{
                if(showBegin)
				    ToastUtils.display(DiscussionManagerActivity.this, R.string.get_discussion_info_fail);
			}
			if(synDiscussionInfoTask != null && synDiscussionInfoTask.getStatus() == GenericTask.Status.RUNNING){
				synDiscussionInfoTask.cancel(true);
			}
		}
	};

	protected TaskListener quitDiscussionListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			onBegin(getResources().getString(R.string.quit_discussion), getResources().getString(R.string.wait_for_quit_discussion));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if(m_dialog!=null) {
				m_dialog.dismiss();
			}
			if(result == TaskResult.OK){
				// Removes the group from the cached list at index 2 of getOapGroupsList, deletes
				// its local group and relation rows, and tells the IM server the group was left.
				// The break ends the for-each right after remove; iterating further over the
				// changed list could throw ConcurrentModificationException.
				OapGroups groups= GlobalVariable.getInstance().getOapGroupsList().get(2);
				if(groups!=null && groups.getOapGroupList()!=null){
					for(OapGroup group:groups.getOapGroupList()){
						if(group.getGid() == gid){
							groups.getOapGroupList().remove(group);
							DaoFactory.getInstance().getOapGroupDao().deleteGroup(GlobalVariable.getInstance().getUid(), gid, 3);
							DaoFactory.getInstance().getOapGroupRelationDao().deleteGroupRelation(GlobalVariable.getInstance().getUid(), gid);
							ImsSendGroupCommand.getInstance().quitGroup(gid+"", ChatGroup.getDiscussionGroupType());
							break;
						}
            }
        }
				// The screen closes after a successful quit whether or not the group was found in
				// the cached list.
				finish();
			}else{
				ToastUtils.display(DiscussionManagerActivity.this, R.string.exit_discussion_fail);
			}
			if(quitDiscussionTask != null && quitDiscussionTask.getStatus() == GenericTask.Status.RUNNING){
				quitDiscussionTask.cancel(true);
			}
		}
	};

    protected TaskListener removeDiscussionMemberListener = new TaskAdapter() {
        @Override
        public void onPreExecute(GenericTask task) {
            onBegin("",getResources().getString(R.string.waiting_for_delete));
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if(m_dialog!=null) {
                m_dialog.dismiss();
            }
            // On success the task has already set the fresh member list on group, so redrawing and
            // leaving delete mode show the member as gone.
            if(result == TaskResult.OK){
                initComponentValue();
				adapter.setDeleteModule(false);
				adapter.notifyDataSetChanged();
            }else{
                ToastUtils.display(DiscussionManagerActivity.this, R.string.delete_discussion_member_fail);
            }
            if(removeDiscussionMemberTask!=null && removeDiscussionMemberTask.getStatus() == GenericTask.Status.RUNNING){
                removeDiscussionMemberTask.cancel(true);
            }
        }
    };

    protected void onBegin(String title, String des) {
		// Indeterminate and cancelable dialog, stored in the inherited m_dialog so that every
		// listener and onDestroy can dismiss it.
		m_dialog = ProgressDialog.show(this, title, des, true);
		m_dialog.setCancelable(true);
	}

	/**
	 *  同步组信息
     *  param showBegin  是否提示
	 */
	private void synDiscussionInfo(boolean showBegin) {
        // showBegin is updated even when a sync is already running; that running sync's listener
        // then reads the new value.
        this.showBegin = showBegin;
        if(adapter!=null){
            adapter.setDeleteModule(false);
            adapter.notifyDataSetChanged();
        }

		// Starts a new task only if none exists or the last one is not running; otherwise the
		// request is dropped.
		if(synDiscussionInfoTask == null || synDiscussionInfoTask.getStatus() != GenericTask.Status.RUNNING){
			synDiscussionInfoTask = new SynDiscussionInfoTask();
			synDiscussionInfoTask.setListener(synDiscussInfoTaskListener);
			TaskParams params = new TaskParams();
			synDiscussionInfoTask.execute(params);
		}
	}

    private void removeDiscussionMember(){
        // Removes the member whose ID is in uid; a tap made while a removal is still running is
        // ignored.
        if(removeDiscussionMemberTask == null ||
                removeDiscussionMemberTask.getStatus() != GenericTask.Status.RUNNING){
            removeDiscussionMemberTask = new RemoveDiscussionMemberTask();
            removeDiscussionMemberTask.setListener(removeDiscussionMemberListener);
            TaskParams params = new TaskParams();
            removeDiscussionMemberTask.execute(params);
        }
    }

	/**
	 * 退出讨论组
	 */
	private void quitDiscussion() {
		// Leaves the group as the current user; repeated taps while a quit is running are ignored.
		if(quitDiscussionTask == null ||
                quitDiscussionTask.getStatus() != GenericTask.Status.RUNNING){
			quitDiscussionTask = new QuitDiscussionTask();
			quitDiscussionTask.setListener(quitDiscussionListener);
			TaskParams params = new TaskParams();
			quitDiscussionTask.execute(params);
		}
	}

	/**
	 * 同步讨论组信息
	 */
	private class SynDiscussionInfoTask extends GenericTask{
		/**
		 * Runs off the UI thread and fetches the group info and member list from the server. If
		 * the list lacks the current user's ID, the group is removed from the cache, the local
		 * database and the IM session, and No_RESULT tells the listener to close. Otherwise group
		 * copies the fetched fields and takes the list. A null list skips the membership check and
		 * is stored as is.
		 */
		@Override
		protected TaskResult _doInBackground(TaskParams... params) 
		{
			try {
				OapGroup grouptemp = SynOapGroupPro.getInstance().getDisscusionInfo(gid);

				List<OapGroupRelation> list = SynOapGroupPro.getInstance().getDiscussionMember(gid);
				if(list!=null){
					boolean ishave = false;
					for(OapGroupRelation ogr:list){
						if(ogr.getFid() == GlobalVariable.getInstance().getUid()){
							ishave = true;
							break;
						}
					}
					if(!ishave){
						OapGroups groups= GlobalVariable.getInstance().getOapGroupsList().get(2);
						if(groups!=null && groups.getOapGroupList()!=null) {
							for (OapGroup group : groups.getOapGroupList()) {
								if (group.getGid() == gid) {
									groups.getOapGroupList().remove(group);
									DaoFactory.getInstance().getOapGroupDao().deleteGroup(GlobalVariable.getInstance().getUid(), gid, 3);
									DaoFactory.getInstance().getOapGroupRelationDao().deleteGroupRelation(GlobalVariable.getInstance().getUid(), gid);
									ImsSendGroupCommand.getInstance().quitGroup(gid+"", ChatGroup.getDiscussionGroupType());
									return TaskResult.No_RESULT;
								}
							}
						}
					}
				}

				// Only the cached object is updated in place, so the views read the new values
				// through the cache lookup in initComponentValue.
				if(group!=null){
					group.copyByOtherGroup(grouptemp);
					group.setGroupMemberList(list);
				}
			} catch (HttpException e) {
				e.printStackTrace();
				// Any HttpException from either fetch returns FAILED, so group keeps its old
				// fields and members.
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	/**
	 * 退出讨论组
	 */
	private class QuitDiscussionTask extends GenericTask{
		/**
		 * Asks the server to remove only the current user, passed as a one-element array. The
		 * cache and database cleanup happen in quitDiscussionListener after OK.
		 */
		@Override
		protected TaskResult _doInBackground(TaskParams... params) 
		{
			try {
				OapDiscussionCom discussionCom = new OapDiscussionCom();
				long uids[] = {GlobalVariable.getInstance().getUid()};
				discussionCom.quitDisscusion(gid, uids);

			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}


/**
 * 删除讨论组成员
 */
private class RemoveDiscussionMemberTask extends GenericTask{
	private final long removeUid = uid;

	/**
	 * Removes one member with the same server call used for quitting, passing that member's ID. It
	 * then sends the member deletion to the IM server and reloads the member list into group. A
	 * failed request returns FAILED before the list is reloaded.
	 */
	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		try {
			OapDiscussionCom discussionCom = new OapDiscussionCom();
			long uids[] = {removeUid};
			discussionCom.quitDisscusion(gid, uids);
			ImsSendGroupCommand.getInstance().sendDeleteGroupMemeber(gid, ChatGroup.getDiscussionGroupType(), removeUid, 0);
			List<OapGroupRelation> list = SynOapGroupPro.getInstance().getDiscussionMember(gid);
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
		// Dismisses any open dialog and cancels a running sync or quit before the activity is
		// destroyed.
		if(m_dialog!=null) {
			m_dialog.dismiss();
		}
		if(synDiscussionInfoTask != null && synDiscussionInfoTask.getStatus() == GenericTask.Status.RUNNING){
			synDiscussionInfoTask.cancel(true);
		}
		if(quitDiscussionTask != null && quitDiscussionTask.getStatus() == GenericTask.Status.RUNNING){
			quitDiscussionTask.cancel(true);
		}
		super.onDestroy();
	}

	//当头像的单击事件是，做数据转移，点击人物后，进入到人物信息界面
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In delete mode, an item tap stores the item ID in uid and quits only when that ID is the
		// current user's. Outside delete mode, the last position opens the member picker, with the
		// queue reset but not preloaded. Other positions open the profile of the member at that
		// index, if the list is long enough.
		int count = adapter.getCount();
        if(adapter.isDeleteModule()){
			uid = adapter.getItemId(position);
			if(uid == GlobalVariable.getInstance().getUid()){
				quitDiscussion();
			}
        }else if(position == count - 1){
			SelectedMemberQueue.getInstance().init();
            Intent intent = new Intent();
            intent.setClass(DiscussionManagerActivity.this, SelectUserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("gid", gid);
            bundle.putString("addmember","addmember");
            intent.putExtras(bundle);
            startActivity(intent);
		}else{
			List<OapGroupRelation> list = group.getGroupMemberList();
			if(list!=null && list.size()>position){
				OapGroupRelation ogr = list.get(position);
				if(ogr!=null){
					PubFunction.toTweetProfileActivity(this,ogr.getFid());
				}
			}
		}
	}

    @Override
    public void onClick(View v) {
        // Shared bundle of gid plus grouptype 3; only the cases that open another screen use it.
        Bundle bundle = new Bundle();
        bundle.putLong("gid", gid);
        bundle.putInt("grouptype", 3);
        switch (v.getId()) {
            case R.id.discussion_layout_receivemsg:
                SharedPreferences mPreferences = null;
                Editor editor =  null;
              mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
             editor = mPreferences.edit();
                // The row click reads the box's current, untoggled state and flips it by hand.
                // Checked turns receiving off and, when online with a global setting of 1, logs
                // out of the group. Unchecked turns receiving on, forces the user's global setting
                // to 1 and saves it, then logs in when online.
                if(receiveMsgCheckBox.isChecked()){     //接收组消息

                    editor.putBoolean(group.getGroupKeyPre(), false);
                    if(IMSGlobalVariable.getInstance().isOnline()){
                        if(GlobalVariable.getInstance().getReceivegroupmsg() == 1)
                        {
                            ImsSendGroupCommand.getInstance().groupLogout(
                                    group.getGroupKey(),
                                    group.getChatGroupType());
                        }
                    }
                    receiveMsgCheckBox.setChecked(false);


                }else{       //接收群消息  false
                    editor.putBoolean(group.getGroupKeyPre(), true);
                    GlobalVariable.getInstance().getCurrentUser().setReceivegroupmsg(1);
                    GlobalVariable.getInstance().getCurrentUser().save();
                    if(IMSGlobalVariable.getInstance().isOnline()){

                        ImsSendGroupCommand.getInstance().groupLogin(
                                group.getGroupKey(),
                                group.getChatGroupType());

                    }
                    receiveMsgCheckBox.setChecked(true);

                }

                // One commit stores whichever value the branch above set.
                editor.commit();

                break;
				// A CheckBox toggles itself before its click listener runs, so changeGroupReceive
				// reads the new state and tests it the opposite way from the row case.
				case R.id.discussion_checkbox_receivemsg:
					changeGroupReceive();
					break;
            case R.id.discussion_layout_open_conversation:
                goTo(ChatActivity.class, bundle);
                break;
           case R.id.discussion_layout_notices:
                if(group != null){
                    goTo(DiscussionNoticeActivity.class, bundle);
                }
                break;
				case R.id.discussion_layout_exit:
				case R.id.discussion_btn_exit_group:
						quitDiscussion();
					break;
				case R.id.discussion_layout_chat_history:// 导出聊天记录
					// addDiscussion supplies the contact whose group key the export dialog needs;
					// the 1 is passed through unchanged.
					Contact contact = ContactQueue.getInstance().addDiscussion(gid);
					new ExportChatHistoryDialog(this, gid, contact.getGroupKey(), 1, contact).create().show();
					break;
        	default:
            	break;
        }
    }

	/**
	 * Stores the box's new state under the group's preference key and commits at once. Turning it
	 * off sends a group logout when online and the global setting is 1. Turning it on raises a
	 * global setting of 0 to 1 and saves the user, then sends a group login when online. Nothing
	 * happens if group is null.
	 */
	public void  changeGroupReceive(){
		if(group != null){
			SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Editor editor = mPreferences.edit();
			if(!receiveMsgCheckBox.isChecked()){

				editor.putBoolean(group.getGroupKeyPre(), false);
				editor.commit();
			if(IMSGlobalVariable.getInstance().isOnline()){
					if(GlobalVariable.getInstance().getReceivegroupmsg() == 1)
					{
						ImsSendGroupCommand.getInstance().groupLogout(
								group.getGroupKey(),
								group.getChatGroupType());
					}
				}
			}else{
				editor.putBoolean(group.getGroupKeyPre(), true);
				editor.commit();

				if(GlobalVariable.getInstance().getCurrentUser() !=null && GlobalVariable.getInstance().getCurrentUser().getReceivegroupmsg() == 0){
					GlobalVariable.getInstance().getCurrentUser().setReceivegroupmsg(1);
					GlobalVariable.getInstance().getCurrentUser().save();
				}
				if(IMSGlobalVariable.getInstance().isOnline()){

					ImsSendGroupCommand.getInstance().groupLogin(
							group.getGroupKey(),
							group.getChatGroupType());

				}
			}
		}
	}
	@Override
	public void handler_CMD_RemoveGroup(Bundle bundle) {
		super.handler_CMD_RemoveGroup(bundle);
		// A bundle without gid clears the shown member list. One carrying this screen's gid opens
		// MainFrameActivty, and any other gid is left to the base handler alone.
		if(!bundle.containsKey("gid")){
			group.setGroupMemberList(null);
			if(adapter!=null){
				adapter.setGroupMember(group.getGroupMemberList());
				adapter.notifyDataSetChanged();
			}
		}else{
			long deleteGid = bundle.getLong("gid");
			if(deleteGid == gid){
				Intent intent = new Intent(this, MainFrameActivty.class);
				startActivity(intent);
			}
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
      switch (v.getId()) {
      case R.id.group_member_grid:
              // Any touch on the member grid switches it out of delete mode.
              if(adapter.isDeleteModule()){
                             adapter.setDeleteModule(false);
                             adapter.notifyDataSetChanged();
                  }
              break;
      default:
          break;
}
		// Returning false leaves the touch unconsumed, so the grid still does its own touch and
		// click handling.
		return false;
	}
	
}
