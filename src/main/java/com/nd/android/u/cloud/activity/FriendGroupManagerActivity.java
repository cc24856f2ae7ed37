/*
 * Shows the user's editable friend groups and lets them add a group or switch the list into a
 * delete mode. The list is built once at start from the global friend groups, skipping the fgid
 * values -1, 0 and -2. Adding goes through a name dialog that checks for an empty name, the length
 * and duplicates. doAddGroup then enforces a 20-group cap and starts a background task. That task
 * creates the group on the server and appends it to both the adapter's list and the global friend
 * groups. A listener then toasts the result and refreshes the adapter. The new name passes from
 * the dialog to the task through the shared newTitle field.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.adapter.FriendGroupManagerAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.cloud.ui.dialog.MyGroupDialog;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FriendGroupManagerActivity extends HeaderActivity {
	private final static String TAG = "FriendGroupActivity";
	
	/**
	 * Set by the dialog's OK button and read by AddGroupTask in the background, so it must be
	 * assigned before doAddGroup starts the task.
	 */
	private String newTitle;
	private ListView listView = null;
	private LinearLayout titleLayout = null;
	private Button addGroupbt;
	private FriendGroupManagerAdapter adapter;
	/**
	 * Whether the adapter shows its delete controls; toggled by the header's right button.
	 */
	private boolean isShowFlag = false;
	private ProgressDialog m_dialog;
	/**
	 * Kept so that only one add runs at a time and so a running add can be cancelled in onDestroy.
	 */
	private GenericTask addgroupTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendgroup_manager);
		initComponent();
		initComponentValue();
		initEvent();
	}
	
	protected void initComponent() {
		super.initComponent();
		
		titleLayout = (LinearLayout) findViewById(R.id.friend_group_addgroup);
		addGroupbt = (Button) findViewById(R.id.friendgroup_manager_bt_add);
		listView = (ListView) findViewById(R.id.friend_group_list);
		
		
		// The adapter holds this filtered list; AddGroupTask later appends to it through
		// getGroupList.
		List<OapFriendGroup> groupList = getFriendGroups();
		adapter = new FriendGroupManagerAdapter(FriendGroupManagerActivity.this,groupList);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setDivider(null);
	}

	protected void initComponentValue() {
		super.initComponentValue();
		titleText.setText(getString(R.string.friendgroup_manager));
		
		
		rightBtn.setVisibility(View.VISIBLE);
		// Labelled as delete, but a click only toggles the adapter's show flag.
		rightBtn.setText(com.nd.android.u.chat.R.string.del);
		rightBtn.setBackgroundResource(com.nd.android.u.chat.R.drawable.bt_header_right_bg);
	}

	protected void initEvent() {
		super.initEvent();
		titleLayout.setOnClickListener(addOnClickListener);
		addGroupbt.setOnClickListener(addOnClickListener);
		rightBtn.setOnClickListener(addOnClickListener);
	}

	
	
	 @Override
	    protected void onDestroy() {
			if (addgroupTask != null && addgroupTask.getStatus() == AsyncTask.Status.RUNNING) {
				addgroupTask.cancel(true);
			}
	        super.onDestroy();
	    }
	 View.OnClickListener addOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// No break: a tap on the title row falls through to the add button case, so both open
			// the same dialog.
			case R.id.friend_group_addgroup:
				
			case R.id.friendgroup_manager_bt_add:
				MyGroupDialog dialog = new MyGroupDialog(FriendGroupManagerActivity.this,0,0,
						getResources().getString(R.string.add_group),"") {
					
					@Override
					public void setListener() {
						setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
	
						setPositiveButton(getResources().getString(com.nd.teamfile.R.string.ok), new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								newTitle = edit.getText().toString();
								// Checks run in order: empty name, more than 20 characters, title
								// already used. For example, a 21-character name gets the
								// max-length toast without the duplicate check.
								if (newTitle != null && newTitle.length() != 0) {
									if (newTitle.length() > 20) {
										ToastUtils.display(FriendGroupManagerActivity.this, R.string.group_name_max);
									} else if(GlobalVariable.getInstance().getFriendGroups().containsGroupTitle(newTitle)) {
										ToastUtils.display(FriendGroupManagerActivity.this, R.string.group_name_exist);
									}else {
										doAddGroup();
									}
								} else {
									ToastUtils.display(FriendGroupManagerActivity.this,
											R.string.group_name_not_null);
								}
							}
						});
					}
				};
				dialog.create();
				dialog.show();
				break;
				
			case R.id.header_btn_right:
				// Flips the flag, so false becomes true and true becomes false, and then the
				// adapter redraws with the new state.
				isShowFlag = !isShowFlag?true:false;
				adapter.setShowFlag(isShowFlag);
				adapter.notifyDataSetChanged();
				break;
				
            default:
				break;
			}
		}
	};
	
	private void doAddGroup() {
		// Refuses the add when the global group list already holds 20 or more groups; this counts
		// the unfiltered global list, not the adapter's list.
		if (GlobalVariable.getInstance().getFriendGroups() != null && GlobalVariable
				.getInstance().getFriendGroups().getFriendGroupList().size() >=20) {
			ToastUtils.display(FriendGroupManagerActivity.this, R.string.group_max);
			return;
		}
		// A tap while a previous add is still running is ignored.
		if (addgroupTask == null || addgroupTask.getStatus() != AsyncTask.Status.RUNNING) {
			addgroupTask = new AddGroupTask();
			addgroupTask.setListener(mAddTaskListener);
			TaskParams params = new TaskParams();
			addgroupTask.execute(params);
		}

	}
	
	private TaskListener mAddTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			// Opens the progress dialog stored in m_dialog, which onPostExecute dismisses.
			begin(getResources().getString(R.string.add_group));

		}

		@Override
		public void onPostExecute(GenericTask task,
				com.nd.android.u.task.TaskResult result) {
			if (m_dialog != null) {
				m_dialog.dismiss();
			}
			if (result == TaskResult.OK) {
				ToastUtils.display(FriendGroupManagerActivity.this, R.string.add_group_success);
				// The task already appended the new group to the adapter's list before this
				// refresh.
				adapter.refresh();
			} else {
				// The message holds the HTTP status code set by the task; a 409 is reported as the
				// group limit being reached.
				if (task.getMessage().equals("409")) {
					ToastUtils.display(FriendGroupManagerActivity.this, R.string.group_max);
				} else {
					ToastUtils.display(FriendGroupManagerActivity.this, R.string.add_group_fail);
				}
			}
		}

	};
	
	/**
	 * Returns the friend groups, leaving out the groups with fgid -1, 0 and -2.
	 */
	protected List<OapFriendGroup> getFriendGroups() {
		// For example, fgids 0, 5, -1, 7 yield a list holding groups 5 and 7; a null global list
		// gives an empty list.
		List<OapFriendGroup> groupList = new ArrayList<OapFriendGroup>();
		if (GlobalVariable.getInstance().getFriendGroupList() != null) {
			for (OapFriendGroup fg : GlobalVariable.getInstance()
					.getFriendGroupList()) {
				if (fg.getFgid() != -1
						&& fg.getFgid() != 0
						&& fg.getFgid() != -2) {
					groupList.add(fg);
				}
			}
		}
		return groupList;
	}
	
	
	class AddGroupTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Holds the id the server returns for the new group, which becomes the local group's
			// fgid.
			int addGid = 0;
			try {
				addGid = OapRequestProcessImpl.getInstance()
						.addFriendGroupreturncode(newTitle);
			} catch (JSONException e) {
				return TaskResult.FAILED;

			} catch (HttpException e) {
				// Stores the status code as text for onPostExecute, e.g. "409".
				message = e.getStatusCode() + "";
				return TaskResult.FAILED;
			}

			// The local group is built only after the server call succeeds. It is then added to
			// the adapter's list and to the global friend groups so both stay in step.
			OapFriendGroup fg = new OapFriendGroup();
			fg.setFgid(addGid);
			fg.setName(newTitle);
			fg.setUid(GlobalVariable.getInstance().getUid());
			adapter.getGroupList().add(fg);

			GlobalVariable.getInstance().getFriendGroups().addFriendGroup(fg);
			return TaskResult.OK;
		}

	}

	protected void begin(String title) {
		// Indeterminate dialog with the given title and a wait message.
		m_dialog = ProgressDialog.show(FriendGroupManagerActivity.this, title,
				getResources().getString(R.string.wait), true);
	}

}
