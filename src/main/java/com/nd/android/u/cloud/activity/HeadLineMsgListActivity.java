/*
 * Shows the unit's broadcast headline messages, which are stored as group records under the key
 * "<unitid>-u", and loads further pages that are inserted at the top when the list is pulled down.
 * initComponentValue runs on each onStart: it reloads the first page from the database, clears the
 * queued headlines for that key and scrolls to the end. start counts records already loaded and
 * total holds the stored count. refreshList starts RefreshListTask while start is below total, and
 * the task leaves its results in pending fields that the listener applies on the UI thread. New
 * headlines arriving through handler_CMD_31 are appended from the message queue.
 */
package com.nd.android.u.cloud.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.ui.widge.ScrollListView;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.cloud.ui.adapter.HeadLineMsgAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表界面
 *  
 */
public class HeadLineMsgListActivity extends HeaderActivity
{
	protected static final String TAG = "ToDoMessageListActivity";
	/**
	 * Page size for pull-down loads, and the minimum size of the first load.
	 */
	protected static final int	PAGESIZE = 10;
	protected HeadLineMsgAdapter adapter;
	protected ScrollListView listView;
	protected List<ImsMessage> msgList;
	protected GenericTask mRefreshTask;
	protected int pageSize;
	/**
	 * Number of records read from the database so far; it is the basis for the next page's offset.
	 */
	protected int start;
	/**
	 * Stored record count for unitGroupId as of the last read.
	 */
	protected int total;
	private String unitGroupId;
	protected ProgressBar progressBar;
	private String[] statusTitles;
	
	public	HeadLineMsgListActivity()
	{
	}
	@Override
	protected boolean _onCreate(Bundle savedInstanceState)
	{
		if (!super._onCreate(savedInstanceState))
			return false;
		setContentView(R.layout.app_message_list);
		initComponent();
		initEvent();
		rightBtn.setVisibility(View.GONE);
		setActivityTitle(R.string.broadcase);
		// 资源只能在界面创建后读取
		statusTitles = new String[]{getResources().getString(R.string.loosen_to_get_msg), getResources().getString(R.string.drop_down_to_get_msg), getResources().getString(R.string.getting_msg)};
		listView.setStatusTitles(statusTitles);
		return true;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		initComponentValue();
	}
	@Override
	protected void initComponentValue()
	{
		// Resetting both makes each onStart reload from the first record.
		start = 0;
		total = 0;
		super.initComponentValue();
		unitGroupId = String.format("%s-u", ChatConfiguration.mUnitid);
		List<ImsMessage> list = MessageQueue.getInstance().getMessagesByHeadLine(unitGroupId, true);
		int size = 0;
		if (list != null)
		{
			size = list.size();
		}
		// The first read takes at least PAGESIZE records, and more if more are queued: 3 queued
		// reads 10, and 25 queued reads 25.
		if (PAGESIZE > size)
		{
			size = PAGESIZE;
		}
		List<ChatGroupRecord> chatHistoryList = ChatDaoFactory.getInstance().getChatGroupRecordDao().findGroupMsg(ChatConfiguration.mUid, unitGroupId, start, size);
		if (chatHistoryList == null)
		{
			chatHistoryList = new ArrayList<ChatGroupRecord>();
		}
		// start advances by the number of records actually read, which can be fewer than
		// requested.
		start += chatHistoryList.size();
		total = ChatDaoFactory.getInstance().getChatGroupRecordDao().findCountGroupMsg(ChatConfiguration.mUid, unitGroupId);
		msgList = MessageHelper.convertGroupMessageInverted(chatHistoryList);
		adapter.setList(msgList);
		adapter.notifyDataSetChanged();
		// Queued headlines are cleared only after the page is built from the database, and then
		// the notification state is refreshed.
		MessageQueue.getInstance().removeMessagesByGroupKey(unitGroupId);
		NotificationMsg.getInstance().callbackSetNotiType();
		//放在控件加载完毕后才设置
		listView.setSelection(adapter.getCount());
	}
	
	@Override
	public void handler_CMD_31()
	{
		super.handler_CMD_31();
		// Newly queued headlines are added at the bottom; start and total are not changed here.
		List<ImsMessage> list = MessageQueue.getInstance().getMessagesByHeadLine(unitGroupId, true);
		if (msgList == null)
		{
			msgList = new ArrayList<ImsMessage>();
		}
		if (list != null)
		{
			msgList.addAll(list);
		}
		adapter.setList(msgList);
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount());
	}
	
	@Override
	protected void initComponent()
	{
		super.initComponent();
		listView = (ScrollListView) findViewById(R.id.app_message_list);
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		adapter = new HeadLineMsgAdapter(this);
		listView.setAdapter(adapter);
		rightBtn.setText(R.string.set);
	}

	@Override
	protected void initEvent()
	{
		super.initEvent();
		
		listView.setonRefreshListener(new ScrollListView.OnRefreshListener() 
	    {
	    	@Override
	    	public void onRefresh() {  
	    		refreshList();   
	    	}
	    });
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}
	
	public void refreshList(){
		// Every stored record is already loaded, so this only stops the refresh spinner.
		if (start >= total)
		{
			listView.onRefreshComplete();
			return;
		}
		// A pull while a task is running is ignored.
		if (mRefreshTask == null || mRefreshTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			mRefreshTask = new RefreshListTask();
			mRefreshTask.setListener(mTaskListener);
			TaskParams params = new TaskParams();
			mRefreshTask.execute(params);
		}
	}
	
	/**
	 * Runs on the UI thread and applies what RefreshListTask left in the pending fields.
	 */
	public TaskListener mTaskListener = new TaskAdapter()
	{
		@Override
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			total = pendingTotal;
			if (pendingMsgs != null)
			{
				// Fetched records go in front. Selecting index newAddCount keeps the previously
				// first row at the top of the view: with 10 new rows, the old first row sits at
				// position 10.
				msgList.addAll(0, pendingMsgs);
				newAddCount = pendingCount;
				start += newAddCount;
				pendingMsgs = null;
			}
			adapter.setList(msgList);
			adapter.notifyDataSetChanged();
			listView.setSelection(newAddCount);
			listView.onRefreshComplete();
		}
	};
	
	@Override  
	protected void onDestroy() {
		if(mRefreshTask != null && mRefreshTask.getStatus() == AsyncTask.Status.RUNNING){
			mRefreshTask.cancel(true);
		}
		super.onDestroy();
	}  
	public class RefreshListTask extends GenericTask {
		@Override
		public TaskResult _doInBackground(TaskParams... params)
		{
			// Cleared first so that a run which reads nothing adds nothing.
			pendingMsgs = null;
			pendingTotal = total;
			if (start < total)
			{
				// k is the number of records not yet loaded under the old total. The offset
				// newTotal - k equals start plus the records added since total was read: total 30,
				// start 10 and newTotal 32 give k 20 and offset 12.
				int k = total - start;
				int newTotal = ChatDaoFactory.getInstance().getChatGroupRecordDao().findCountGroupMsg(ChatConfiguration.mUid, unitGroupId);
				pendingTotal = newTotal;
				List<ChatGroupRecord> chatHistoryList = ChatDaoFactory.getInstance().getChatGroupRecordDao().findGroupMsg(ChatConfiguration.mUid, unitGroupId, newTotal - k, PAGESIZE);
				if (chatHistoryList != null)
				{
					pendingMsgs = MessageHelper.convertGroupMessageInverted(chatHistoryList);
					pendingCount = chatHistoryList.size();
				}
			}
			return TaskResult.OK;
		}
	}
	/**
	 * Hand-off fields written by RefreshListTask on the worker thread and read by mTaskListener
	 * after the task finishes.
	 */
	int newAddCount = 0;
	private List<ImsMessage> pendingMsgs;
	private int pendingCount;
	private int pendingTotal;
}
