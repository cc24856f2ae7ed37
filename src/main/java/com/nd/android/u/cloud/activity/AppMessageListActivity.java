/*
 * Shows the stored message history of one app (picked by the appid and code extras) for the
 * current user, and lets a pull-down gesture load older pages. Each time the screen starts,
 * initComponentValue reads a first page from the chat record DAO, notes the total row count and
 * clears that app's messages from the in-memory MessageQueue. handler_CMD_31 appends newly queued
 * messages to the end. refreshList starts RefreshListTask, which reads the next older page in the
 * background into olderMsgs, and mTaskListener puts that page at the front on the UI thread. The
 * fields start and total hold the paging state that these methods share.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.ui.widge.ScrollListView;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.ui.adapter.AppMessageAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class AppMessageListActivity extends HeaderActivity {

	protected static final String TAG = "ToDoMessageListActivity";
	/**
	 * Lower bound on the size of the first page and the fixed size of each older page.
	 */
	protected static final int PAGESIZE = 10;
	private int appid;
	private String code;
	/** 应用名称 **/
	private String name;
	/**
	 * Three status texts handed to the ScrollListView, in the order loosen, pull down, getting.
	 */
	private String[] statusTitles;

	/**
	 * Older pages are inserted at index 0 and queued new messages are appended at the end.
	 */
	protected List<ImsMessage> msgList;// 应用消息
	/** 刷新框 **/
	protected ScrollListView listView;
	/** 消息列表适配器 **/
	protected AppMessageAdapter adapter;
	/** 进度条 **/
	protected ProgressBar progressBar;
	/** 第一次获取的开始个数位置 **/
	protected int start;
	/** 每次获取条数 **/
	protected int pageSize;
	/** 数据库总条数 **/
	protected int total;
	/** 下拉刷新Task **/
	protected GenericTask mRefreshTask;
	/** Older page read by RefreshListTask, waiting for the UI thread to add it to msgList **/
	private List<ImsMessage> olderMsgs;
	/**
	 * Size of the last page read; after a prepend it is the index of the message that was first
	 * before.
	 */
	int newAddCount = 0;
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// The screen is only built when the base class setup succeeded; false is passed up
		// unchanged.
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.app_message_list);
			statusTitles = new String[] { getResources().getString(R.string.loosen_to_get_msg), getResources().getString(R.string.drop_down_to_get_msg), getResources().getString(R.string.getting_msg) };
			Intent intent = getIntent();	
			appid = intent.getIntExtra("appid", 0);
			code = intent.getStringExtra("code");
			name = intent.getStringExtra("name");
			
			// A missing or empty name extra falls back to getAppName's lookup.
			if (TextHelper.isEmpty(name)) {
				name = getAppName(appid, code);
			}
			
			// initComponent creates listView and adapter, so it must run before initEvent attaches
			// listeners to them.
			initComponent();
			initEvent();		
			
			// For the two special app ids the title is replaced even when a name extra was given,
			// and the settings button is hidden.
			if (appid == Configuration.MYAPPID) {
				name = getResources().getString(R.string.club_request_notify);
				rightBtn.setVisibility(View.GONE);
			} else if(appid == Configuration.SECRETLOVEAPPID) {
				name = getResources().getString(R.string.hidden_love_notify);
				rightBtn.setVisibility(View.GONE);
			} else {
				rightBtn.setVisibility(View.VISIBLE);
			}
			
			setActivityTitle(name);
			listView.setStatusTitles(statusTitles);			
			return true;
		} else {
			return false;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the list is reloaded from the database and paging starts again
		// from zero.
		initComponentValue();
	}

	@Override
	protected void initComponentValue() {
		// Paging state is reset before any read so that the offsets below begin at zero.
		start = 0;
		total = 0;
		super.initComponentValue();

		// 取内存消息
		List<ImsMessage> list = MessageQueue.getInstance().getMessagesByAppid(100, appid, code, true);
		int memMsgCount = 0;
		if (list != null) {
			memMsgCount = list.size();
		}

		// Example: 3 queued messages give a first page of 10 rows; 14 queued messages give 14
		// rows.
		if (PAGESIZE > memMsgCount) {
			memMsgCount = PAGESIZE;
		}
		List<ChatRecord> chatHistoryList = ChatDaoFactory.getInstance().getChatRecordDao()
				.findAppMsg(appid, code, ChatConfiguration.mUid, start, memMsgCount);
		if (chatHistoryList == null) {
			chatHistoryList = new ArrayList<ChatRecord>();
		}
		// Advances by the rows actually returned, which can be fewer than requested.
		start += chatHistoryList.size();
		
		// 获取所有条数
		total = ChatDaoFactory.getInstance().getChatRecordDao().findCountAppMsg(appid, code, ChatConfiguration.mUid);
		
		msgList = MessageHelper.convertMessageByAppRecord(chatHistoryList);
		adapter.setList(msgList);
		adapter.notifyDataSetChanged();

		// 清除内存中的消息
		MessageQueue.getInstance().removeMessageByAppid(100, appid, code);
		// 设置通知栏消息
		NotificationMsg.getInstance().callbackSetNotiType();
		// Scrolls to the end of the list after each reload.
		listView.setSelection(adapter.getCount());
	}

	/**
	 * 广播CMD31 OMS
	 */
	@Override
	public void handler_CMD_31() {
		super.handler_CMD_31();

		List<ImsMessage> list = MessageQueue.getInstance().getMessagesByAppid(100, appid, code, true);
		// 如果msgList为空则表明不是获取历史消息  而是收到其他界面的实时信息 
		if (msgList == null) {
			msgList = new ArrayList<ImsMessage>();
		}
		// 增量刷新
		if (list != null) {
			// Only the list grows here; start and total are left alone, and the next refresh
			// counts the rows again.
			msgList.addAll(list);
		}
		adapter.setList(msgList);
		adapter.notifyDataSetChanged();

		listView.setSelection(adapter.getCount());
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		listView = (ScrollListView) findViewById(R.id.app_message_list);
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		// Needs appid and code already read from the intent, since the adapter is built with them.
		adapter = new AppMessageAdapter(this,appid,code);
		listView.setAdapter(adapter);
		rightBtn.setText(R.string.tab_set);
	}

	@Override
	protected void rightBtnHandle() {
		super.rightBtnHandle();
		super.rightBtnHandle();
		Intent i = new Intent();
		i.setClass(AppMessageListActivity.this, AppSettingActivity.class);
		i.putExtra("appid", appid);
		i.putExtra("code", code);
		i.putExtra("name", name);
		startActivity(i);
	}

	@Override
	protected void initEvent() {
		super.initEvent();

		listView.setonRefreshListener(new ScrollListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arg2, long id) {
				// 减去列表头
				int position = arg2 - listView.getHeaderViewsCount();
				ImsMessage msg = (ImsMessage) adapter.getItem(position);
				if (msg != null) {
					// Club messages open an approval screen keyed by the message's bussid; the
					// secret-love app opens nothing; all other apps go through
					// SynOapApp.jumpActivity.
					if (appid == Configuration.MYAPPID) {//是否为俱乐部应用
						Intent intent = new Intent(AppMessageListActivity.this, ClubApproval.class);
						intent.putExtra("APPLYID", msg.getBussid());
						intent.putExtra("TYPE", 0);
						startActivity(intent);
					} else if (appid != Configuration.SECRETLOVEAPPID) {
						SynOapApp.jumpActivity(appid, code,msg.getBussid(), AppMessageListActivity.this, false);
					}
				}
			}
		});
	}
	
	public void refreshList() {
		// When every row has been read, only the refresh indicator is closed.
		if (start >= total) {
			listView.onRefreshComplete();
			return;
		}
		// At most one refresh runs at a time; a pull while one is running is ignored.
		if (mRefreshTask != null && mRefreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		} else {
			mRefreshTask = new RefreshListTask();
			mRefreshTask.setListener(mTaskListener);
			TaskParams params = new TaskParams();
			mRefreshTask.execute(params);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The app's messages are marked read in the database before a running refresh is
		// cancelled.
		ChatDaoFactory.getInstance().getChatRecordDao().updateReadByApp(ChatConfiguration.mUid, 100, appid, code);
		if (mRefreshTask != null && mRefreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			mRefreshTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * 下拉刷新线程
	 * 
	 */
	public class RefreshListTask extends GenericTask {

		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			if (start < total) {
				// Unread rows are counted before total is refreshed, so rows that arrived since
				// then do not change which rows come next.
				int remaining = total - start;				
				// 数据库中可能新增了消息，需重新获取总条数再计算起始位置
				total = ChatDaoFactory.getInstance().getChatRecordDao().findCountAppMsg(appid, code, ChatConfiguration.mUid);
				List<ChatRecord> chatHistoryList = ChatDaoFactory.getInstance().getChatRecordDao()
						.findAppMsg(appid, code, ChatConfiguration.mUid, total - remaining, PAGESIZE);
				
				if (chatHistoryList != null) {
					// Older messages go to the front of the list, on the UI thread.
					olderMsgs = MessageHelper.convertMessageByAppRecord(chatHistoryList);
					newAddCount = chatHistoryList.size();
					// If the query returns null, start is left as it was and the page is skipped.
					start = start + newAddCount;
				}
			}
			return TaskResult.OK;
		}

	}

	public TaskListener mTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// olderMsgs is cleared after the merge so the same page cannot be added twice.
			if (olderMsgs != null) {
				msgList.addAll(0, olderMsgs);
				olderMsgs = null;
			}
			adapter.setList(msgList);
			adapter.notifyDataSetChanged();
			// Keeps the view on the message that was at the top before the older page was
			// inserted.
			listView.setSelection(newAddCount);		
			listView.onRefreshComplete();
		}

	};
	
	
	/**
	 * The two special app ids take fixed resource titles first, then the app's own name; a missing
	 * app or an empty name falls back to a generic title.
	 */
	public String getAppName(int appid, String code) {
		OapApp app = SynOapApp.getOapApp(appid, code);
		String name = null;
		
		if (appid == Configuration.MYAPPID) {
			name = getResources().getString(R.string.club_request_notify);
		} else if (appid == Configuration.SECRETLOVEAPPID) {
			name = getResources().getString(R.string.hidden_love_notify);
		} else if (app == null || TextHelper.isEmpty(app.getName())) {
			name = getResources().getString(R.string.app_msg);
		} else {
			name = app.getName();
		}		
		return name;
	}
}
