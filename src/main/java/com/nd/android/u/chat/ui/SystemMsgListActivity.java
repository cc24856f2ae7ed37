/*
 * Lists the current user's system notifications from the chat record store and loads more on
 * pull-down. The list's paging state is shared by its methods: start counts rows already loaded,
 * total is the stored count, and msgList is the adapter's backing list. initComponentValue loads
 * the first page on each start. refreshList runs RefreshListTask while start is below total, and
 * mTaskListener puts each page at the front of msgList. handler_CMD_31 appends system messages
 * arriving through MessageQueue. Taps mark items read or open confirm dialogs according to their
 * type codes.
 */
package com.nd.android.u.chat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.ui.adapter.SystemMessageAdapter;
import com.nd.android.u.chat.ui.dialog.AddFriendConfirmDialog;
import com.nd.android.u.chat.ui.dialog.AddGroupConfirmDialog;
import com.nd.android.u.chat.ui.dialog.GroupSystemMsgDialog;
import com.nd.android.u.chat.ui.widge.ScrollListView;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgListActivity extends HeaderActivity {

	private ScrollListView listView;

	private String[] statusTitles;

	private SystemMessageAdapter adapter;

	/**
	 * Offset for the next page query, equal to the number of stored rows loaded so far.
	 */
	private int start ; 
	
	protected final int PAGESIZE = 10;
	
	protected GenericTask mRefreshTask;
	
	private int total;
	
	protected List<ImsMessage> msgList;
		
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.todo_message_list);

			statusTitles = new String[] { 
					getResources().getString(R.string.loosen_to_get_sys_msg),
					getResources().getString(R.string.drop_down_to_get_sys_msg), 
					getResources().getString(R.string.getting_sys_msg) };

			initComponent();
			initEvent();

			setActivityTitle(getResources().getString(R.string.notify_system));
			rightBtn.setText(R.string.clear);
			rightBtn.setVisibility(View.VISIBLE);			
			NotificationMsg.getInstance().callbackSetNotiType();
			listView.setStatusTitles(statusTitles);

			return true;
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		initComponentValue();
	}

	@Override
	protected void initComponentValue() {
		
		// Paging restarts from zero on every onStart, so the list is rebuilt rather than extended.
		start = 0; 
		total = 0;
		super.initComponentValue(); 
		
		List<ImsMessage> mlist = MessageQueue.getInstance()	.getSystemMsgs();
		int size = 0 ;
		if(mlist != null){
			size = mlist.size();
		}
		// The first page holds at least PAGESIZE rows, or more if more messages are queued: 3
		// queued gives 10, and 14 queued gives 14.
		if(PAGESIZE > size){
			size = PAGESIZE;
		}
		List<ChatRecord> chatHistoryList = ChatDaoFactory.getInstance().getChatRecordDao().findSystemMessage(ChatConfiguration.mUid,start,size);
		if(chatHistoryList == null){
			chatHistoryList = new ArrayList<ChatRecord>();
		}
		start = start + chatHistoryList.size();
		total = ChatDaoFactory.getInstance().getChatRecordDao().findCountSystemMessage(ChatConfiguration.mUid) ; 
		
		msgList = MessageHelper.convertMessageInverted(chatHistoryList); 
		adapter.setList(msgList);
		adapter.notifyDataSetChanged();
		// Queued system messages are dropped only after the stored records are loaded.
		MessageQueue.getInstance().removeMessageBySystem();
		NotificationMsg.getInstance().callbackSetNotiType();
		// Selecting the last index scrolls the list to its end.
		listView.setSelection(adapter.getCount());
	}

	@Override
	protected void initComponent() {
		
		super.initComponent(); 
		
		listView = (ScrollListView) findViewById(R.id.todo_message_list);
		listView.setCacheColorHint(0);
		listView.setDivider(null);

		adapter = new SystemMessageAdapter(this);
		listView.setAdapter(adapter);
		listView.setSelection(adapter.getCount());
		// Hidden here, but _onCreate shows it again after initComponent returns, with its label
		// set to clear.
		rightBtn.setVisibility(View.GONE);

		MessageQueue.getInstance().clearSysMessage();
		NotificationMsg.getInstance().callbackSetNotiType();
	}

	@Override
	protected void rightBtnHandle() {
		
		super.rightBtnHandle();
		
		// The confirm dialog appears only when the list has items; with an empty list the button
		// does nothing.
		if (adapter.getCount() != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setNeutralButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							
							// Clearing empties the queue, the stored records and the adapter,
							// removes the system-type recent contact, and rebuilds the recent
							// contacts list.
							MessageQueue.getInstance().clearSysMessage();
							ChatDaoFactory.getInstance().getChatRecordDao().clearSystemMessage(ChatConfiguration.mUid);
							adapter.clear();
							adapter.notifyDataSetChanged();
							
							Contact c = new Contact();
							c.setUid(ChatConfiguration.mUid);
							c.setType(Contact.SYSTEMMSGTYPE);
							ChatDaoFactory.getInstance().getRcentContactDao().deleteRcentContact(c);	
							
							RecentContacts.getInstance().initRsecentContactList();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.setTitle(R.string.clear_sys_msg);
			builder.setMessage(R.string.sure_clear_sys_msg);
			builder.create().show();
		}
	}

	/**
	 * Given to the add-friend and add-group dialogs; any message it receives only redraws the
	 * list.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void handler_CMD_31() {

		super.handler_CMD_31();
		
		// Queued messages are appended at the end and the list scrolls down to show them.
		List<ImsMessage> list = MessageQueue.getInstance().getSystemMsgs();
		adapter.addDatas(list);
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount());
		NotificationMsg.getInstance().callbackSetNotiType();
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mRefreshTask != null && mRefreshTask.getStatus() == AsyncTask.Status.RUNNING ){
			mRefreshTask.setCancelable(true);
		}
	}
	
	
	public void refreshList(){
		
		// When everything is loaded, the pull-down indicator is closed at once and no query runs.
		if(start >= total){
			listView.onRefreshComplete();
		}else{
			if (mRefreshTask == null	|| mRefreshTask.getStatus() != AsyncTask.Status.RUNNING) {
				mRefreshTask = new RefreshListTask();
				mRefreshTask.setListener(mTaskListener);
				TaskParams param = new TaskParams();
				mRefreshTask.execute(param);
			}
		}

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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter index is one less than the list position.
				ImsMessage imsMsg = (ImsMessage) adapter.getItem(position - 1);
				 // Only unread items react to taps; read items do nothing.
				 if(imsMsg.getIsRead() != 1){
					if(imsMsg.isGroupMsg == 0){
						switch (imsMsg.getType()) {
						case 1:
						case 4:
							imsMsg.setIsRead(1);
							ChatRecord chatR = MessageHelper.messageTOChatRecord(imsMsg);
							ChatDaoFactory.getInstance().getChatRecordDao().updateChatRecordByMsgSeq(chatR);
							adapter.notifyDataSetChanged();
							break;
						case 3:
							imsMsg.setIsRead(1);
							chatR = MessageHelper.messageTOChatRecord(imsMsg);
							ChatDaoFactory.getInstance().getChatRecordDao().updateChatRecordByMsgSeq(chatR);
							adapter.notifyDataSetChanged();
							break;
						// Opens the add-friend dialog and leaves the read flag to that dialog,
						// which receives the handler.
						case 65:
							AlertDialog.Builder dialog = new AddFriendConfirmDialog(SystemMsgListActivity.this, imsMsg, handler);
							dialog.create();
							dialog.show(); 
							break;
						}
					}else{
						switch (imsMsg.getGroupMsgType()) {
						case 10001:
						case 10006:
						case 10009:
							AlertDialog.Builder dialog = new GroupSystemMsgDialog(SystemMsgListActivity.this, imsMsg);
							dialog.create();
							dialog.show(); 
							imsMsg.setIsRead(1);
							ChatRecord chatR = MessageHelper.messageTOChatRecord(imsMsg);
							ChatDaoFactory.getInstance().getChatRecordDao().updateChatRecordByMsgSeq(chatR);
							adapter.notifyDataSetChanged();
							break;
						// Like case 65, this opens a confirm dialog without marking the item read
						// here.
						case 10007:
							dialog = new AddGroupConfirmDialog(SystemMsgListActivity.this, imsMsg, handler);
							dialog.create();
							dialog.show(); 
							break;
							
						case 10008:
							dialog = new GroupSystemMsgDialog(SystemMsgListActivity.this, imsMsg);
							dialog.create();
							dialog.show(); 
							imsMsg.setIsRead(1);
							chatR = MessageHelper.messageTOChatRecord(imsMsg);
							ChatDaoFactory.getInstance().getChatRecordDao().updateChatRecordByMsgSeq(chatR);
							adapter.notifyDataSetChanged();
							break;
						}
					}
					
				}

			}
		});
	}

	public class RefreshListTask extends GenericTask {

		// k is the number of rows not yet loaded. The count is taken again and the offset
		// shifted by any rows added since. For example, start 10 and total 30 give k 20; a
		// new count of 33 queries from offset 13.
		// These are read on the UI thread when the task is created; results are applied in onPostExecute.
		private final int k = total - start ;
		/**
		 * Keeps the old total when k is 0 or less, so onPostExecute then leaves total unchanged.
		 */
		private int newTotal = total;
		/**
		 * Stays null when there are no rows left or the query returns null; onPostExecute uses
		 * that to skip the merge.
		 */
		private List<ImsMessage> listTemp;
		private int addCount;

		@Override
		public TaskResult _doInBackground(TaskParams... params) {

			if(k > 0){
				
				newTotal = ChatDaoFactory.getInstance().getChatRecordDao().findCountSystemMessage(ChatConfiguration.mUid) ;
				
				List<ChatRecord> chatHistoryList = ChatDaoFactory.getInstance().getChatRecordDao().findSystemMessage(ChatConfiguration.mUid,newTotal - k,PAGESIZE);
				if(chatHistoryList != null){
					listTemp = MessageHelper.convertMessageInverted(chatHistoryList); 
					addCount = chatHistoryList.size();
				}
				
			}

			return TaskResult.OK;
		}

	}
	
	
	/**
	 * Carried between refreshes; when a refresh adds nothing, the previous count is used for the
	 * selection.
	 */
	int newAddCount = 0; 
	
	public TaskListener mTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			RefreshListTask refreshTask = (RefreshListTask) task;
			// total is refreshed even when no rows came back, so the next refreshList compares
			// start against the new count.
			total = refreshTask.newTotal;
			if(refreshTask.listTemp != null){
				// Puts the new page at the front of the list, keeping the existing rows after it.
				msgList.addAll(0,refreshTask.listTemp);
				newAddCount = refreshTask.addCount;
				start = start + newAddCount;
			}
			adapter.setList(msgList);
			adapter.notifyDataSetChanged();
			// Selecting index newAddCount keeps the row that was first before the merge in view;
			// for example, 10 added rows put it at index 10.
			listView.setSelection(newAddCount);
			listView.onRefreshComplete();
		}
	};


}
