/*
 * A compose screen for a personal SMS. initComponentValue builds the recipients from
 * TreeNodeStatusObserverListeren.selectedList and limits the text box so the signed message fits
 * Configuration.MESSAGELENG. The send button checks recipients and text, adds the user name as a
 * prefix, and runs SendMessageTask. sendListener then stores a MessageInfo for every outcome, and
 * either opens MessageRecordsActivity on success or maps the server status code to a toast.
 * Tapping the recipient line passes the current text to SelectMemberActivity and closes this
 * screen.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.MessageInfo;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.cloud.ui.event.TreeNodeStatusObserverListeren;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 给选中的人发短信。收件人是选择界面勾选的已激活用户（不含本人）；点收件人栏回到
 * SelectMemberActivity重选，已写内容经sendmsg带过去再带回。发送结果与UnitMessageActivity一样记入本地记录。
 */
public class PersonalMessageActivity extends HeaderActivity implements View.OnClickListener {
	/**
	 * The message type sent to the server and stored with the record.
	 */
	private final static int MSGTYPE = 2;// 个人短信
	private TextView receiveText, currentNumText;
	private EditText messageEditText;
	private long[] receiverIds;
	/**
	 * sendtoname and receiverIdStr are comma lists in the same order; sendmsg is the signed text
	 * that is actually sent.
	 */
	private String sendtoname, receiverIdStr, sendmsg;
	private ProgressDialog m_dialog;
	/**
	 * Kept to block a second send while one is running and to cancel it in onDestroy.
	 */
	private GenericTask mySendTask;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.personal_message);
			initComponent();
			initComponentValue();
			initEvent();
		}
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		receiveText = (TextView) findViewById(R.id.receive_unit_txt);
		currentNumText = (TextView) findViewById(R.id.currentSignNumText);
		messageEditText = (EditText) findViewById(R.id.messageEditText);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		setActivityTitle(R.string.personal_message_title);
		rightBtn.setVisibility(View.GONE);
		String name = GlobalVariable.getInstance().getCurrentUserName();
		((TextView) findViewById(R.id.signname_txt)).setText(name);
		// 有签名时发送内容为“签名:内容”，签名与冒号占用长度
		int len = TextHelper.isEmpty(name) ? Configuration.MESSAGELENG : Configuration.MESSAGELENG - 1 - name.length();
		((TextView) findViewById(R.id.maxSignNumText)).setText("/" + len);
		// Example: with a limit L and a three-character name, the box allows L - 4 characters,
		// which leaves room for the name and the colon.
		messageEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(len) });
		// Text brought back after recipients are picked again. The counter is set by hand here
		// because the watcher is only added later, in initEvent.
		String text = getIntent().getStringExtra("sendmsg");
		if (text != null) {
			messageEditText.setText(text);
			currentNumText.setText(String.valueOf(messageEditText.length()));
		}
		// 收件人：去掉本人与未激活用户
		ArrayList<Long> ids = new ArrayList<Long>();
		StringBuilder names = new StringBuilder(), idStr = new StringBuilder();
		for (Long fid : TreeNodeStatusObserverListeren.selectedList) {
			OapUser user = UserCacheManager.getInstance().getUser(fid);
			// Skips the current user, users missing from the cache, and users whose isactive is
			// not 1.
			if (fid.longValue() == GlobalVariable.getInstance().getUid().longValue() || user == null || user.getIsactive() != 1) {
				continue;
			}
			// A separator goes before every entry except the first, which keeps names and ids
			// aligned: picking A and B gives "A,B" and "idA,idB".
			if (ids.size() > 0) {
				names.append(",");
				idStr.append(",");
			}
			ids.add(fid);
			names.append(user.getUserName());
			idStr.append(fid);
		}
		receiverIds = new long[ids.size()];
		for (int i = 0; i < receiverIds.length; i++) {
			receiverIds[i] = ids.get(i);
		}
		sendtoname = names.toString();
		receiverIdStr = idStr.toString();
		// With no valid recipient the line keeps its layout text, and onClick refuses to send.
		if (receiverIds.length > 0) {
			receiveText.setText(String.format(getString(R.string.personal_message_to), sendtoname));
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		receiveText.setOnClickListener(this);
		findViewById(R.id.sendSMSButton).setOnClickListener(this);
		messageEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				currentNumText.setText(String.valueOf(s.length()));
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The picker receives jumpback and the current text, and this screen closes, so the text
		// can come back as the sendmsg extra read in initComponentValue.
		if (v.getId() == R.id.receive_unit_txt) {
			Intent intent = new Intent(this, SelectMemberActivity.class);
			intent.putExtra("jumpback", true);
			intent.putExtra("sendmsg", messageEditText.getText().toString());
			startActivity(intent);
			finish();
		} else if (receiverIds.length == 0) {
			// The only other registered view is the send button. It needs at least one valid
			// recipient and text that is not empty.
			ToastUtils.display(this, R.string.receive_object_not_null);
		} else if (TextHelper.isEmpty(messageEditText.getText().toString())) {
			ToastUtils.display(this, R.string.send_content_not_null);
		} else if (mySendTask == null || mySendTask.getStatus() != android.os.AsyncTask.Status.RUNNING) {
			// Reached only when no send is RUNNING, so clicks during a send do nothing.
			String name = GlobalVariable.getInstance().getCurrentUserName();
			// The name prefix is added only to sendmsg, so the box and the stored record hold the
			// text without it.
			sendmsg = TextHelper.isEmpty(name) ? messageEditText.getText().toString() : name + ":" + messageEditText.getText().toString();
			mySendTask = new SendMessageTask();
			mySendTask.setListener(sendListener);
			m_dialog = ProgressDialog.show(this, "", getString(R.string.send_addfriend), true);
			mySendTask.execute(new TaskParams());
		}
	}

	private TaskAdapter sendListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (m_dialog != null) {
				m_dialog.dismiss();
			}
			// A record is stored for failures too, with issuccess set to 100 on success and -1
			// otherwise.
			MessageInfo messageinfo = new MessageInfo();
			messageinfo.setTime(Calendar.getInstance().getTime());
			messageinfo.setMsgtype(MSGTYPE);
			messageinfo.setIssuccess(result == TaskResult.OK ? 100 : -1);
			messageinfo.setSendtoname(sendtoname);
			messageinfo.setReceiver_ids(receiverIdStr);
			messageinfo.setMsg(messageEditText.getText().toString());
			messageinfo.setSelfuid(GlobalVariable.getInstance().getUid());
			// The smsid comes from the task's message field, which SendMessageTask sets only when
			// the request returns.
			messageinfo.setSmsid(task.getMessage());
			DaoFactory.getInstance().getMessageInfodao().insertMessageInfo(messageinfo);
			if (result == TaskResult.OK) {
				ToastUtils.display(PersonalMessageActivity.this, R.string.send_msg_request_success);
				startActivity(new Intent(PersonalMessageActivity.this, MessageRecordsActivity.class));
				finish();
				return;
			}
			// statuscode is null when the failure was not an HttpException, and that case ends in
			// the generic toast.
			String code = ((SendMessageTask) task).statuscode;
			// Codes 403, 406 and 411 each have their own toast; any other code, or none, gets the
			// generic failure toast.
			if ("403".equals(code)) {
				ToastUtils.display(PersonalMessageActivity.this, R.string.no_authority_to_send);
			} else if ("406".equals(code)) {
				ToastUtils.display(PersonalMessageActivity.this, R.string.send_2_too_many_friends);
			} else if ("411".equals(code)) {
				ToastUtils.display(PersonalMessageActivity.this, R.string.unit_has_not_enough_msg_to_send);
			} else {
				ToastUtils.display(PersonalMessageActivity.this, R.string.send_msg_request_fail);
			}
		}
	};

	/** 成功时message为smsid；失败时statuscode为服务器状态码 */
	private class SendMessageTask extends GenericTask {
		String statuscode;

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// The result of getSmsid becomes the task's message, which sendListener reads as
				// the smsid.
				message = OapRequestProcessImpl.getInstance().getSmsid(MSGTYPE, receiverIds, 0, sendmsg);
			} catch (HttpException e) {
				statuscode = String.valueOf(e.getStatusCode());
				return TaskResult.FAILED;
			} catch (Exception e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	@Override
	protected void onDestroy() {
		if (mySendTask != null) {
			mySendTask.cancel(true);
		}
		if (m_dialog != null) {
			// Closes the progress dialog so it does not outlive the activity.
			m_dialog.cancel();
		}
		super.onDestroy();
	}
}
