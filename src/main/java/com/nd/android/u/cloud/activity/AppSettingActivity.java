/*
 * Settings screen for one app's messages: it switches message reminders on or off, lists the
 * related apps returned by SynOapApp.getApplistById, and can clear the app's chat history. The
 * reminder flag is stored through SharedPreferenceHelper under the key "uid-appid-code", and when
 * no value is stored it counts as on. The button's label shows the current state, and onClick
 * reads that label to decide which way to switch. Clearing runs DeleteChatRecordTask in the
 * background, and a progress dialog opened by its listener stays up until the task finishes.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.ContactQueue;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.cloud.ui.adapter.AppSettingAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;

/**
 * 应用消息设置
 */
public class AppSettingActivity extends HeaderActivity implements View.OnClickListener {

	private final static String TAG = "AppSettingActivity";
	private int appid;
	private String code;
	private String name;
	/**
	 * Preference key for the reminder flag, set in initComponentValue.
	 */
	private String appname;
	protected ProgressDialog m_dialog;
	private Button btn;
	private ListView applistview = null;
	private AppSettingAdapter appadapter = null;
	/**
	 * Related apps fetched in _onCreate and handed to the adapter in initEvent.
	 */
	private ArrayList<OapApp> resulList = null;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {

		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.todoapp_configuration);
			Intent intent = getIntent();
			appid = intent.getIntExtra("appid", 0);
			code = intent.getStringExtra("code");
			name = intent.getStringExtra("name");
			// A null code becomes "", so neither the preference key nor the delete calls contain
			// the text null.
			if (TextHelper.isEmpty(code)) {
				code = "";
			}
			Log.v(TAG, "appid:" + appid);

			// The app list is read before initEvent, which gives it to the adapter.
			resulList = SynOapApp.getApplistById(appid, this);
			// initComponent finds btn, which initComponentValue then labels, so this order is
			// needed.
			initComponent();
			initComponentValue();
			initEvent();
			setActivityTitle(name);

			return true;
		} else {
			return false;
		}

	}

	@Override
	public void onResume() {
		// Depends on initEvent having created the adapter during _onCreate.
		appadapter.refresh();
		super.onResume();
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		// Example: uid 5, appid 12 and an empty code give the key "5-12-".
		appname = GlobalVariable.getInstance().getUid() + "-" + appid + "-" + code;
		// 是否开启消息提醒
		boolean appplug_show = SharedPreferenceHelper.getInstance(this).loadBooleanKey(appname, true);
		if (appplug_show) {
			this.btn.setText(R.string.open_remind);
		} else {
			this.btn.setText(R.string.close_remind);
		}
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		applistview = (ListView) findViewById(R.id.applist);
		applistview.setCacheColorHint(0);
		applistview.setDivider(null);
		btn = (Button) findViewById(R.id.appplug_btn);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		if (appadapter == null) {
			appadapter = new AppSettingAdapter(this);
			appadapter.setAppList(resulList);
			applistview.setAdapter(appadapter);
		} else {
			appadapter.setAppList(resulList);
			appadapter.notifyDataSetChanged();
		}
		btn.setOnClickListener(this);
		applistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OapApp oapapp = (OapApp) appadapter.getItem(position);
				TextView unann = (TextView) view.findViewById(R.id.appplug_app_unann);
				// The entry with appid -1 stands for clearing the history rather than for a real
				// app.
				if (oapapp.getAppid() == -1) {
					dailDel();
				} else {
					// The row's appplug_app_unann view decides the action: when it is shown, a
					// load dialog opens; otherwise the app opens with bussid -1.
					if (unann.isShown()) {
						SynOapApp.showLoadDialog(oapapp, AppSettingActivity.this);
					} else {
						SynOapApp.jumpActivity(oapapp.getAppid(), oapapp.getCode(), -1, AppSettingActivity.this, false);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appplug_btn:
			// The label is the state: if it reads open_remind, switching off needs confirmation;
			// otherwise reminders are switched on at once with no dialog.
			if (getResources().getString(R.string.open_remind).equals(btn.getText())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.msg_remind).setMessage(String.format(getResources().getString(R.string.sure_not_receive_msg_remind), name));
				builder.setPositiveButton(com.nd.teamfile.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeReminder();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				// Returns so the label and the stored flag are only changed if the user confirms.
				return;
			}
			btn.setText(R.string.open_remind);
			SharedPreferenceHelper.getInstance(this).saveBooleanKey(appname, true);
			break;
		default:
			break;
		}
	}

	/** 不再显示 **/
	private void closeReminder() {
		btn.setText(R.string.close_remind);
		SharedPreferenceHelper.getInstance(this).saveBooleanKey(appname, false);
	}

	/**
	 * 删除聊天记录
	 */
	private void dailDel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.clears_message).setMessage(String.format(getResources().getString(R.string.sure_not_clear_msg_record), name));
		builder.setPositiveButton(com.nd.teamfile.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteChatRecord();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private GenericTask deleteChatRecordTask;

	/**
	 * Opens the progress dialog before the task runs and closes it when the task ends, whatever
	 * the result.
	 */
	protected TaskListener deleteChatRecordTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			onBegin("", getResources().getString(R.string.waiting_for_delete));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (m_dialog != null) {
				m_dialog.dismiss();
			}
		}
	};

	private void deleteChatRecord() {
		// A second confirmation while a delete is still running is ignored.
		if (deleteChatRecordTask != null && deleteChatRecordTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		} else {
			deleteChatRecordTask = new DeleteChatRecordTask();
			deleteChatRecordTask.setListener(deleteChatRecordTaskListener);
			TaskParams param = new TaskParams();
			deleteChatRecordTask.execute(param);
		}
	}

	protected void onBegin(String title, String contet) {
		// Indeterminate dialog; the reference is kept so onPostExecute and onDestroy can close it.
		m_dialog = ProgressDialog.show(this, title, contet, true);
	}

	@Override
	protected void onDestroy() {
		// Closes any open progress dialog so it does not outlive the activity.
		if (m_dialog != null) {
			m_dialog.cancel();
		}
		if (deleteChatRecordTask != null && deleteChatRecordTask.getStatus() == AsyncTask.Status.RUNNING) {
			deleteChatRecordTask.cancel(true);
		}
		super.onDestroy();
	}

	protected class DeleteChatRecordTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// 清除消息对列中该应用相关消息
			MessageQueue.getInstance().clearAppMessage(appid, code);
			// A Contact with type 100 and this user, appid and code identifies the conversation
			// both in ContactQueue and in the recent contact table.
			Contact contact = new Contact();
			contact.setUid(ChatConfiguration.mUid);
			contact.setType(100);
			contact.setCode(code);
			contact.setAppid(appid);

			ContactQueue.getInstance().removeContactData(contact);
			ChatDaoFactory.getInstance().getRcentContactDao().deleteRcentContact(contact);
			// Removes read records of this app for the user, with the same type value 100.
			ChatDaoFactory.getInstance().getChatRecordDao()
					.deleteReadByApp(GlobalVariable.getInstance().getUid(), 100, appid, code);
			return TaskResult.OK;
		}

	}

}
