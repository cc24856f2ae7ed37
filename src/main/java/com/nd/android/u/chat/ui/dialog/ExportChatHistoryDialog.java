/*
 * A confirmation dialog builder for exporting the chat history with one friend or one group to a
 * new text file. The constructor fixes the target path through getFilePath, which adds a counter
 * until no existing file matches. On OK, ExprotChatHistoryTask creates that file and loads the
 * records from the friend or group DAO. It formats every record into one buffer with
 * fromatChatRecord or fromatChatGroupRecord and writes the buffer out. The listener shows a
 * cancelable progress dialog before the task and afterwards dismisses it and shows a success or
 * failure toast. A userOrGroupType of 0 selects the friend path; any other value selects the group
 * path.
 */
package com.nd.android.u.chat.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.utils.ChatRecordhelper;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.cloud.helper.ReadWriteFile;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ExportChatHistoryDialog extends AlertDialog.Builder {
	private Context mContext;
	protected static final String TAG = "ExportChatHistoryDialog";
	/**
	 * The friend id is used for the file name, the record lookup and the other party's display
	 * name.
	 */
	private long mFid;
	private ProgressDialog mDialog;
	private String mFilename;
	private String mGroupKey;

	private int userOrGroupType;
	protected GenericTask exprotChatHistoryTask;
	private Contact mContact;
	/**
	 * "d" leaves the day unpadded.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-d HH:mm:ss");

	public ExportChatHistoryDialog(Context context, long targetID, String groupKey, int userOrGroupType, Contact info) {
		super(context);
		this.mContext = context;
		this.mFid = targetID;
		this.mGroupKey = groupKey;
		this.userOrGroupType = userOrGroupType;
		this.mContact = info;
		// The path is computed once here, and the task later creates exactly this path.
		mFilename = getFilePath();
		setTitle(R.string.exporting_talk_record);
		setMessage(mContext.getResources().getString(R.string.exporting_talk_record_to_this_file));
		initEvent();
	}

	public String getFilePath() {
		// The counter is the duplicate-name suffix; 0 means no suffix.
		int count = 0;
		boolean flag = true;
		String filepath = "";
		while (flag) {
			try {
				if (userOrGroupType == 0 ) {
					// The friend file name is the base path, "/", the user comment, the fid in
					// parentheses, an optional counter and ".txt". For example, comment "abc", fid
					// 42 and count 2 give "abc(42)(2).txt".
					filepath = FileHelper.getBasePathCHAT() + "/" + ObtainDetailProxy.getInstance().getUserComment(mFid) + "(" + mFid +")" + (count == 0 ? "" : "(" + count + ")") + ".txt";
				}else if(mContact !=null){
					// For a non-friend type with a contact, the name joins the base path, the
					// group label resource, the group name, ")" and the same counter suffix.
					filepath = FileHelper.getBasePathCHAT() +mContext.getResources().getString(R.string.group)+ObtainDetailProxy.getInstance().getGroupName(mContact)  + ")" + (count == 0 ? "" : "(" + count + ")") + ".txt";
				}
			} catch (IOException e) {
				// The exception is only printed. filepath keeps its previous value and the loop
				// goes on to test it.
				e.printStackTrace();
			}
			File file = new File(filepath);
			// Each existing file moves on to the next counter. If "abc(42).txt" and
			// "abc(42)(1).txt" exist, the result is "abc(42)(2).txt".
			if (file != null && file.exists()) {
				count++;
			} else {
				flag = false;
			}
		}
		return filepath;
	}

	public void initEvent() {
		setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This dialog closes before the task starts; the progress dialog then takes its
				// place.
				dialog.dismiss();
				exportChatHistory();

			}
		});

		setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	public void exportChatHistory() {
		if (exprotChatHistoryTask == null || exprotChatHistoryTask.getStatus() != AsyncTask.Status.RUNNING) {
			exprotChatHistoryTask = new ExprotChatHistoryTask();
			exprotChatHistoryTask.setListener(exportTaskListener);
			TaskParams params = new TaskParams();
			exprotChatHistoryTask.execute(params);
		}
	}

	public TaskListener exportTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
			onBegin();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (mDialog != null)
				mDialog.dismiss();
			if (exprotChatHistoryTask != null && exprotChatHistoryTask.getStatus() == AsyncTask.Status.RUNNING) {
				exprotChatHistoryTask.cancel(true);
			}

			// Every result other than OK shows the failure toast.
			if (TaskResult.OK == result) {
				ToastUtils.display(mContext, R.string.export_talk_record_success);
			} else {
				ToastUtils.display(mContext, R.string.export_talk_record_fail);
			}

		}
	};

	protected void onBegin() {
		mDialog = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.exporting_talk_record), mContext.getResources()
		        .getString(R.string.waiting), true);
		// Cancelling the progress dialog only closes it; nothing here cancels the running task.
		mDialog.setCancelable(true);
		mDialog.show();
	}

	public class ExprotChatHistoryTask extends GenericTask {

		@Override
		public TaskResult _doInBackground(TaskParams... arg0) {
			// The whole export is built in memory and written in one call.
			StringBuffer chatBuf = new StringBuffer();
			File file = new File(mFilename);
			try {
				// createNewFile returns false when the file already exists and the export
				// continues. Only an IOException ends the task with FAILED.
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				return TaskResult.FAILED;
			}
			if (userOrGroupType == 0) {
				List<ChatRecord> chatList = ChatDaoFactory.getInstance().getChatRecordDao().findChatRecords(mFid, ChatConfiguration.mUid);
				// A null list leaves the buffer empty, so an empty file is written and the result
				// is OK.
				if(chatList != null){
					for (ChatRecord chatRecord : chatList) {
						fromatChatRecord(chatRecord, chatBuf);
					}
				}
			} else {
				List<ChatGroupRecord> chatGroupList = ChatDaoFactory.getInstance().getChatGroupRecordDao().findChatGroupRecords(mGroupKey, ChatConfiguration.mUid);
				if (chatGroupList != null){
					for (ChatGroupRecord chatGroupRecord : chatGroupList) {
						fromatChatGroupRecord(chatGroupRecord, chatBuf);
					}
				}
			}
			// The write happens only if the file still exists; otherwise nothing is written and
			// the result is still OK.
			if (file.exists()) {
				try {
					ReadWriteFile.writeTxtFile(file, chatBuf.toString());
				} catch (IOException e) {
					e.printStackTrace();
					return TaskResult.FAILED;
				}
			}
			return TaskResult.OK;
		}
	}

	public void fromatChatRecord(ChatRecord chatRecord, StringBuffer strbuf) {
		// The record's time is in seconds. Each record becomes a "time sender" line and a text
		// line, both ending in \r\n.
		strbuf.append(sdf.format(chatRecord.getCreatedAt() * 1000L) + " ");
		// getCreatedAt is multiplied by 1000, so it is taken as seconds; 1700000000 becomes
		// 1700000000000 ms for the formatter. Own messages are labelled with the R.string.i text.
		// Others get a leading space and a name.
		if (chatRecord.getUidFrom() == ChatConfiguration.mUid) {
			strbuf.append(mContext.getResources().getString(R.string.i) + "\r\n");
		} else {
			// In a one-to-one chat every other message comes from the friend, so the name is
			// looked up by mFid rather than by the record's sender.
			strbuf.append(" " + ObtainDetailProxy.getInstance().getUserComment(mFid) + "\r\n");
		}
		strbuf.append(ChatRecordhelper.getText(MessageHelper.convertMessage(chatRecord)) + "\r\n");
	}

	/**
	 * The layout matches fromatChatRecord, but the sender name is looked up per record from
	 * getUidFrom because group messages come from many members.
	 */
	public void fromatChatGroupRecord(ChatGroupRecord chatGroupRecord, StringBuffer strbuf) {
		 strbuf.append(sdf.format(chatGroupRecord.getCreatedAt() * 1000L) + " ");
		if (chatGroupRecord.getUidFrom() == ChatConfiguration.mUid) {
			strbuf.append(mContext.getResources().getString(R.string.i) + "\r\n");
		} else {
			strbuf.append(" " + ObtainDetailProxy.getInstance().getUserComment(chatGroupRecord.getUidFrom()) + "\r\n");
		}
		strbuf.append(ChatRecordhelper.getText(MessageHelper.convertGroupMessage(chatGroupRecord)) + "\r\n");
	}
}
