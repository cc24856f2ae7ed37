/*
 * A detail screen for one sent SMS, passed in as the "messageinfo" extra. It fills the header,
 * content and counts from that record. When a smsid exists, it runs QuerySmsTask in the
 * background; on success the record is saved through the DAO, and showReport redraws the counts
 * and the reply list from replyList. Tapping the report line opens MessageSendListActivity with
 * the smsid and the counts. onDestroy cancels a query that is still running.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.MessageInfo;
import com.nd.android.u.cloud.bean.SmsReplyBean;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.adapter.MessageReplyListAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.List;

/**
 * 一条已发短信的详情：内容、发送统计（点击看发送列表）与回复列表。
 * 有smsid时向服务器取最新统计与回复，统计写回本地记录。
 */
public class MessageDetailActivity extends HeaderActivity implements View.OnClickListener {
	private MessageInfo messageinfo;
	private List<SmsReplyBean> replyList;
	private TextView reportText, repliesText;
	private ListView replyListView;
	/**
	 * Kept so that onDestroy can cancel it.
	 */
	private GenericTask queryTask;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.message_detail);
			// The extra must be present, because every later step reads messageinfo.
			messageinfo = (MessageInfo) getIntent().getSerializableExtra("messageinfo");
			// Views are found before values are set and listeners are added, so these three calls
			// must stay in this order.
			initComponent();
			initComponentValue();
			initEvent();
			// A record without a smsid shows only local data, and no query is made.
			if (messageinfo.getSmsid() != null) {
				queryTask = new QuerySmsTask();
				queryTask.setListener(new TaskAdapter() {
					@Override
					public void onPostExecute(GenericTask task, TaskResult result) {
						if (result == TaskResult.OK) {
							// Saves messageinfo, the object passed to getQuerysms, and then
							// redraws the counts and the replies that the background thread stored
							// in replyList.
							DaoFactory.getInstance().getMessageInfodao().updateMessageInfo(messageinfo);
							showReport();
						} else {
							ToastUtils.display(MessageDetailActivity.this, R.string.get_msg_fail);
						}
					}
				});
				queryTask.execute(new TaskParams());
			}
		}
		// Returns true even when the base _onCreate returns false.
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		reportText = (TextView) findViewById(R.id.message_detail_report);
		repliesText = (TextView) findViewById(R.id.message_detail_replies);
		replyListView = (ListView) findViewById(R.id.message_detail_reply_list);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		setActivityTitle(R.string.message_detail_title);
		rightBtn.setVisibility(View.GONE);
		((TextView) findViewById(R.id.message_detail_sendto)).setText(messageinfo.getSendtoname());
		if (messageinfo.getTime() != null) {
			((TextView) findViewById(R.id.message_detail_time)).setText(DateFormat.format("yyyy-MM-dd kk:mm", messageinfo.getTime()));
		}
		((TextView) findViewById(R.id.message_detail_msg)).setText(messageinfo.getMsg());
		showReport();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		reportText.setOnClickListener(this);
	}

	private void showReport() {
		reportText.setText(String.format(getString(R.string.message_detail_report), messageinfo.getTotalnum(),
				messageinfo.getSucnum(), messageinfo.getFailednum()));
		// replyList is null until the query succeeds, so the count shows 0 before then.
		repliesText.setText(String.format(getString(R.string.message_detail_replies), replyList == null ? 0 : replyList.size()));
		// Sets a new adapter on every call, replacing the previous one.
		replyListView.setAdapter(new MessageReplyListAdapter(this, replyList));
	}

	@Override
	public void onClick(View v) {
		// 发送列表需要smsid
		if (messageinfo.getSmsid() != null) {
			Intent intent = new Intent(this, MessageSendListActivity.class);
			intent.putExtra("smsid", messageinfo.getSmsid());
			intent.putExtra("total", messageinfo.getTotalnum());
			intent.putExtra("success", messageinfo.getSucnum());
			intent.putExtra("fail", messageinfo.getFailednum());
			startActivity(intent);
		}
	}

	private class QuerySmsTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Both requests must succeed; any exception marks the whole task FAILED, which
				// shows the failure toast.
				OapRequestProcessImpl.getInstance().getQuerysms(messageinfo, messageinfo.getSmsid());
				replyList = OapRequestProcessImpl.getInstance().getQuerysmsreplys(messageinfo.getSmsid());
			} catch (Exception e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	@Override
	protected void onDestroy() {
		if (queryTask != null) {
			// Stops a query still running when the screen is destroyed.
			queryTask.cancel(true);
		}
		super.onDestroy();
	}
}
