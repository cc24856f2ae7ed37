/*
 * Shows the detail records for one sent SMS, identified by the smsid extra, with total, success
 * and fail counts in a header. Rows already cached in the local DAO for the current uid and smsid
 * are shown first. Further pages of pos rows are fetched from the server by SendMessageTask, saved
 * back into the DAO and appended to the adapter in onPostExecute. The groupList field is shared:
 * it first holds the cached list, then each fetched page written by the background task. Paging
 * state lives in start and pageNo, which getMessageRecords must set before any fetch.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.SmsQueryDetailBean;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.adapter.MessageSendListAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.List;

public class MessageSendListActivity extends HeaderActivity {

	private final static String TAG = "MessageSendListActivity";
	private ListView listView;
	private LinearLayout getMoreView;
	private MessageSendListAdapter adapter;

	private int total;
	private int success;
	private int fail;
	private String smsid;
	/**
	 * The server offset for a fetch is start + pageNo * pos: start counts cached rows and pageNo
	 * counts pages requested beyond them.
	 */
	private int start = 0;
	private int pageNo = 0;
	private int selectId = 0;
	/**
	 * Page size, used both as the fetch count and to decide whether the load-more footer is
	 * needed.
	 */
	private final int pos = 20;
	private TextView message_report_totalnum;
	private TextView message_report_sucnum;
	private TextView send_fail_num;

	private List<SmsQueryDetailBean> groupList;

	private LinearLayout headListView;

	private boolean flag;
	private GenericTask mySendTask;
	private ProgressDialog m_dialog;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.message_sendlist_layout);
			Intent intent = getIntent();
			smsid = intent.getStringExtra("smsid");
			total = intent.getIntExtra("total", 0);
			success = intent.getIntExtra("success", 0);
			fail = intent.getIntExtra("fail", 0);
			initComponent();
			initComponentValue();
			super.initEvent();
		}
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		LayoutInflater inflate = LayoutInflater.from(this);
		headListView = (LinearLayout) inflate.inflate(
				R.layout.message_list_head, null);
		listView = (ListView) findViewById(R.id.send_list);// 最主要的变量
		listView.addHeaderView(headListView);
		// Cached rows load first; only when none are cached and the header reports a non-zero
		// total is the first page requested, at offset 0 since start and pageNo are still 0.
		groupList = getMessageRecords();
		if ((groupList == null || groupList.size() == 0) && total != 0) {
			sendMessage2C(false);
		}
		adapter = new MessageSendListAdapter(this, groupList);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		getMoreView = (LinearLayout) inflate.inflate(
				R.layout.search_unit_list_foot, null);
		listView.addFooterView(getMoreView);
		getMoreView.setOnClickListener(moreOnClick);
		// The footer appears only when there is more than one page and the cache doesn't already
		// hold every row, e.g. total 50 with 20 cached shows it, and total 20 hides it.
		if (total > pos && total != start) {
			getMoreView.setVisibility(View.VISIBLE);
		} else {
			getMoreView.setVisibility(View.GONE);
		}
		message_report_totalnum = (TextView) findViewById(R.id.message_report_totalnum);
		send_fail_num = (TextView) findViewById(R.id.send_fail_num);
		message_report_sucnum = (TextView) findViewById(R.id.message_report_sucnum);
	}

	View.OnClickListener moreOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			moresearchFriend();
		}
	};

	public void moresearchFriend() {
		// Checks whether the next page would reach total before advancing. With 20 cached (start
		// 20, pageNo -1) and total 50, the first click tests 20 >= 50, which is false, so pageNo
		// becomes 0 and offset 20 is fetched. The next click tests 40 >= 50 and fetches offset 40.
		// The third tests 60 >= 50, so the footer is removed and a toast says everything is
		// loaded.
		if ((start + pageNo * pos + pos) >= total) {
			ToastUtils.display(MessageSendListActivity.this,
					R.string.get_all_msg);
			listView.removeFooterView(getMoreView);
			adapter.notifyDataSetChanged();
		} else {
			pageNo++;
			// Remembered so the list can return to it if onPostExecute has to create a new
			// adapter.
			selectId = (int) listView.getSelectedItemId();
			sendMessage2C(true);
		}
	}

	@Override
	public void initComponentValue() {
		super.initComponentValue();
		titleText.setText(getString(R.string.sendlist_title));
		rightBtn.setVisibility(View.GONE);
		message_report_totalnum.setText(total + "");
		message_report_sucnum.setText(success + "");
		send_fail_num.setText(fail + "");
	}

	// update messageRecords
	protected List<SmsQueryDetailBean> getMessageRecords() {

		if (GlobalVariable.getInstance().getCurrentUser() != null
				&& smsid != null) {
			groupList = DaoFactory.getInstance().getSmsQueryDetailDAO()
					.findSmsQueryDetail(
							GlobalVariable.getInstance().getUid(), smsid);
			if (groupList != null) {
				start = groupList.size();
				if (start > 0) {
					// With cached rows, pageNo -1 cancels one pos in the offset formula, so the
					// next increment to 0 starts fetching exactly at offset start.
					pageNo = -1;
				}
			}
		}
		return groupList;
	}

	// get History detail
	public void sendMessage2C(boolean flag) {
		this.flag = flag;
		// Only one fetch runs at a time; a call made while the task is running is dropped, not
		// queued.
		if (mySendTask == null
				|| mySendTask.getStatus() != AsyncTask.Status.RUNNING) {
			mySendTask = new SendMessageTask();
			mySendTask.setListener(mySendMessageTaskListener);
			TaskParams params = new TaskParams();
			mySendTask.execute(new TaskParams[] { params });
		}
	}

	private class SendMessageTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Reads start and pageNo when the task runs and replaces groupList with the
				// returned page; any exception yields FAILED so the listener can roll pageNo back.
				groupList = OapRequestProcessImpl.getInstance()
						.getQuerysmsdetail(smsid, start+pageNo * pos, pos);
			} catch (Exception e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}	
	
	private TaskListener mySendMessageTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				Log.v(TAG, "\u53d1\u9001\u6210\u529f");
				// Each fetched page is stored under this uid and smsid, so a later visit can show
				// it through getMessageRecords without a request.
				if (groupList != null) {					
					DaoFactory.getInstance().getSmsQueryDetailDAO()
							.insertSmsQueryDetailList(groupList,smsid,
									GlobalVariable.getInstance().getUid());

				}				
				if (adapter == null) {
					Log.v(TAG, "identityadapter == null");
					adapter = new MessageSendListAdapter(
							MessageSendListActivity.this, groupList);
					listView.setAdapter(adapter);
					listView.setSelection(selectId);
				} else {
					// A null page with an OK result is treated as nothing more to load; otherwise
					// the page is appended to the adapter's own list and the view refreshed.
					if (groupList == null) {
						ToastUtils.display(MessageSendListActivity.this,
								R.string.get_all_msg);
					} else {
						adapter.getGroupList().addAll(groupList);
						adapter.notifyDataSetChanged();
					}
				}

			} else {
				ToastUtils.display(MessageSendListActivity.this,
						R.string.get_msg_fail);
				// Undoes the increment from moresearchFriend so a retry asks for the same page
				// again; -1 is left alone because it marks the cached starting state.
				if (pageNo != -1) {
					pageNo -= 1;
				}
			}
			// The dialog opened in onPreExecute is closed on both success and failure.
			if (m_dialog != null) {
				m_dialog.dismiss();
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			onBegin(getResources().getString(R.string.waiting_for_search));
		}

	};

	/**
	 * Indeterminate and cancelable, so the user can dismiss it while the fetch continues.
	 */
	private void onBegin(String msg) {
		m_dialog = ProgressDialog.show(this, "", msg, true);
		m_dialog.setCancelable(true);
	}

	@Override
	protected void onDestroy() {
		// Stops an in-flight fetch and closes any open dialog before the activity is torn down.
		if (mySendTask != null
				&& mySendTask.getStatus() == AsyncTask.Status.RUNNING) {
			mySendTask.cancel(true);
		}
		if (m_dialog != null) {
			m_dialog.cancel();
		}
		super.onDestroy();
	}

}
