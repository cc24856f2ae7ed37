/*
 * Creates a chat group from a form. The header's right button checks that a name was typed and
 * starts a background task, which reads the form, asks the server to create the group, parses the
 * returned gid and records the group and the creator's own membership locally. The task and the
 * listener share the group and joinperm fields, which the task fills in before onPostExecute reads
 * them. On success the creator is sent to pick members unless joinperm is 2, group messages are
 * turned back on if they were blocked, a group login is sent and the screen closes.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.business.OapGroupPro;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupActivity extends HeaderActivity {
	private GenericTask createGroupRequestTask;
	private EditText gnameEdit;
	private EditText introductionEdit;
	private RadioGroup radioGroup;
	private OapGroup group;
	/**
	 * Join permission sent to the server: radio1 gives 1, radio2 gives 0, radio3 gives 2; if no
	 * radio matches, the earlier value is kept.
	 */
	int joinperm = 0;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// The layout and views are set before super._onCreate runs, and its result becomes this
		// method's result.
		setContentView(R.layout.create_group);
		initComponent();
		initEvent();

		return super._onCreate(savedInstanceState);
	}

	@Override
	public void initComponent() {
		super.initComponent();
		gnameEdit = (EditText) findViewById(R.id.create_group_edit_gname);
		introductionEdit = (EditText) findViewById(R.id.create_group_edit_introduction);
		radioGroup = (RadioGroup) findViewById(R.id.create_group_radiogroup);
		setActivityTitle(R.string.create_group);
		rightBtn.setText(R.string.create);
	}

	@Override
	public void initComponentValue() {
		super.initComponentValue();
	}

	@Override
	public void initEvent() {
		super.initEvent();
	}

	@Override
	protected void rightBtnHandle() {
		String gname = gnameEdit.getText().toString();
		// Only an exactly empty name is rejected; a name made of spaces passes.
		if ("".equals(gname)) {
			ToastUtils.display(this, R.string.group_name_not_null);
			gnameEdit.requestFocus();
			return;
		}

		addGroupRequest();
	}

	public void addGroupRequest() {
		// A new task starts only when none is running, so repeated taps during a request do not
		// start a second creation.
		if (createGroupRequestTask == null
				|| createGroupRequestTask.getStatus() != AsyncTask.Status.RUNNING) {
			createGroupRequestTask = new DoRefreshFrinedListTask();
			createGroupRequestTask.setListener(addGroupRequestTaskListener);
			TaskParams params = new TaskParams();
			createGroupRequestTask.execute(params);
		}
	}

	public TaskListener addGroupRequestTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			onBegin(getResources().getString(R.string.wait_for_create_group));
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (m_dialog != null) {
				m_dialog.dismiss();
			}
			if (TaskResult.OK == result) {
				ToastUtils.display(CreateGroupActivity.this, R.string.create_group_success);
				Bundle args = new Bundle();
				args.putSerializable("group", group);
				// joinperm 2 skips the member-selection screen.
				if (joinperm != 2) {
					// 成功后进入选择人员页面
					goTo(SelectRecipientActivity.class, args);
				} else {
					finish();
				}

				//当创建群时，如果原先屏蔽群消息是屏蔽状态，则更新为接受消息
				if (GlobalVariable.getInstance().getCurrentUser() != null
						&& GlobalVariable.getInstance().getCurrentUser().getReceivegroupmsg() == 0) {
					GlobalVariable.getInstance().getCurrentUser().setReceivegroupmsg(1);
					GlobalVariable.getInstance().getCurrentUser().save();
				}
				// 向群发送登陆消息
				ImsSendGroupCommand.getInstance().groupLogin(group.getGroupKey(), group.getGroupType());
				finish();
			} else {
				ToastUtils.display(CreateGroupActivity.this, R.string.create_group_fail);
			}
		}
	};

	public class DoRefreshFrinedListTask extends GenericTask {
		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			String gname = gnameEdit.getText().toString();
			String introduction = introductionEdit.getText().toString();
			switch (radioGroup.getCheckedRadioButtonId()) {
			case R.id.create_group_radio1:
				joinperm = 1;
				break;
			case R.id.create_group_radio2:
				joinperm = 0;
				break;
			case R.id.create_group_radio3:
				joinperm = 2;
				break;
			}

			try {
				// The server response is read for its gid, which is then used to create the local
				// group with the same name, introduction and joinperm.
				long gid = JSONObjecthelper.getLong(OapComFactory.getInstance().getOapGroupCom().createGroup(gname, 2, 1, introduction, joinperm, 0), "gid");
				group = OapGroupPro.getInstance().createGroup(gid, gname, introduction, joinperm);
				List<OapGroupRelation> list = new ArrayList<OapGroupRelation>();
				OapGroupRelation oapGroupRelation = new OapGroupRelation();
				// The creator is recorded as a member with both uid and fid set to the current uid
				// and grade 3. The relation is stored in the database and also attached as the
				// group's member list.
				oapGroupRelation.setFid(GlobalVariable.getInstance().getUid());
				oapGroupRelation.setUid(GlobalVariable.getInstance().getUid());
				oapGroupRelation.setGid(group.getGid());
				oapGroupRelation.setGrade(3);
				DaoFactory.getInstance().getOapGroupRelationDao().insertGroupRelation(oapGroupRelation);
				list.add(oapGroupRelation);
				group.setGroupMemberList(list);
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	protected void onBegin(String msg) {// 显示进度条
		// ProgressDialog.show already displays the dialog. It is kept in m_dialog so onPostExecute
		// can dismiss it, and because it is cancelable, back closes it while the task keeps going.
		m_dialog = ProgressDialog.show(
				this,
				getResources().getString(R.string.create_group),
				msg,
				true);
		m_dialog.setCancelable(true);
		m_dialog.show();
	}

	@Override
	public void onDestroy() {
		// A task that is still running is cancelled with interruption before the activity is torn
		// down.
		if (createGroupRequestTask != null
				&& createGroupRequestTask.getStatus() == AsyncTask.Status.RUNNING) {
			createGroupRequestTask.cancel(true);
		}
		super.onDestroy();
	}

}
