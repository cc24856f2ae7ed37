/*
 * Lets the current user pick one other member of a group and hand the group over to that member.
 * _onCreate looks the group up by the "gid" extra and finishes when it is not known. onStart lists
 * the cached members at once, then refetches them on a background task and lists them again.
 * initComponentValue copies the members, minus the current user, into the field list through
 * removeSelf. Item clicks toggle one selected id in the adapter and enable the right button, whose
 * handler sends the transfer only while online.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.business.OapGroupPro;
import com.nd.android.u.cloud.business.SynOapGroupPro;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.adapter.TransferGroupMemberAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class TransferGroupActivity extends HeaderActivity {
	long gid;
	
	private List<OapGroupRelation> list = new ArrayList<OapGroupRelation>();
	private TransferGroupMemberAdapter groupAdapter;
	
	private OapGroup group;
	private ListView listView;
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.transfergroup);
        initComponent();
        initEvent();

        gid = this.getIntent().getExtras().getLong("gid");
		group = GlobalVariable.getInstance().findGroupByGid(gid);
		// Stays disabled until the item click listener records a selection, so rightBtnHandle is
		// not reached without a chosen member.
		rightBtn.setEnabled(false);
		if (null == group) {
			finish();
		}
		return super._onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		initComponentValue();
		// The members are fetched as the member screen does (this phone may hold none yet), then
		// listed again.
		new GenericTask() {
			// Written on the background thread and read in onPostExecute; a failed fetch still
			// relists whatever member list the group already holds.
			private boolean fetchFailed;

			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				try {
					group.setGroupMemberList(SynOapGroupPro.getInstance().getGroupMember(gid));
				} catch (HttpException e) {
					e.printStackTrace();
					fetchFailed = true;
				}
				// OK is returned even after an HttpException; the failure reaches the UI only
				// through fetchFailed.
				return TaskResult.OK;
			}

			@Override
			protected void onPostExecute(TaskResult result) {
				if (fetchFailed) {
					ToastUtils.display(TransferGroupActivity.this, R.string.option_fail);
				}
				initComponentValue();
			}
		}.execute();
	}
	
	@Override
	public void initComponent() {
		super.initComponent();
		listView = (ListView) findViewById(R.id.transfergroup_list);	
		listView.setCacheColorHint(0);        
        listView.setDivider(null);
        setActivityTitle(R.string.transfer_group);
        rightBtn.setText(R.string.transfer);
	}

	@Override
	public void onDestroy() {
		if (m_dialog != null) {
			m_dialog.dismiss();
		}
		super.onDestroy();
	}


	@Override
	protected void rightBtnHandle() {
		super.rightBtnHandle();
		if (IMSGlobalVariable.getInstance().isOnline()) {
			// The selected id comes from the adapter; the local transfer is recorded after the
			// command is sent, and then the screen closes.
			ImsSendGroupCommand.getInstance().sendTransferGroup(group.getGroupKey(), group.getGroupType(), groupAdapter.getSelectid());
			ToastUtils.display(this, R.string.transfer_group_success);
			OapGroupPro.getInstance().transferGroup(gid, groupAdapter.getSelectid());
			finish();
		} else {
			ToastUtils.display(this, R.string.option_fail);
			ImsSendCommand.getInstance().sendDoReconnectLogin();
		}
	}
	
	@Override
	public void handler_CMD_RemoveGroup(Bundle b) {
		super.handler_CMD_RemoveGroup(b);
		if (b.containsKey("gid")) {
			long gid = b.getLong("gid");
			// The local gid shadows the field, so only removal of the group shown here sends the
			// user to MainActivity.
			if (gid == this.gid) {
				goTo(MainActivity.class);
			}
		}
	}

	@Override
	public void initComponentValue() {
		super.initComponentValue();
		// The adapter is built once; onStart calls this twice per start, so later calls only
		// refresh the rows.
		if (null == groupAdapter) {
	        groupAdapter = new TransferGroupMemberAdapter(this);
	        listView.setAdapter(groupAdapter);
		}
		removeSelf();
		groupAdapter.setMemberList(list);
		groupAdapter.notifyDataSetChanged();
	}
	
	public void removeSelf() {
		List<OapGroupRelation> ogr_list = group.getGroupMemberList();
		// With no member list yet, the field list keeps its earlier contents.
		if (null == ogr_list) {
			return;
		}
		list.clear();
		list.addAll(ogr_list);
		for(OapGroupRelation ogr:list) {
			if (ogr.getFid() == GlobalVariable.getInstance().getUid().longValue()) {
				// The break is required because removing inside a for-each loop makes the next
				// iteration throw ConcurrentModificationException; only the first entry matching
				// the user's uid is removed.
				list.remove(ogr);
				break;
			}
		}
	}

	@Override
	public void initEvent() {
		super.initEvent();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OapGroupRelation ogr = (OapGroupRelation) groupAdapter.getItem(position);
				// Tapping the selected member again clears the selection to -1 and disables the
				// button; tapping another member moves the selection there.
				if (groupAdapter.getSelectid() == ogr.getFid()) {
					rightBtn.setEnabled(false);
					groupAdapter.setSelectid(-1);	
				} else {
					rightBtn.setEnabled(true);
					groupAdapter.setSelectid(ogr.getFid());
				}
				groupAdapter.notifyDataSetChanged();
			}
		});
	}
}
