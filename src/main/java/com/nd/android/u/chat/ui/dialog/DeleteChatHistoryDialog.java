/*
 * A confirmation dialog builder for deleting the stored chat history with one contact. On OK it
 * stops audio playback and starts a DeleteChatRecordTask in the background. The task removes the
 * friend or group records, clears the contact's last-message cache entry and deletes its
 * recent-contact row. The task listener shows an indeterminate progress dialog first. On success
 * it posts an empty message to mHandler if one is set, clears ChatActivity.detailList, and then
 * dismisses the progress dialog.
 */
package com.nd.android.u.chat.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.audio.AudioPlayer;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.LastMessageCache;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

public class DeleteChatHistoryDialog extends AlertDialog.Builder {
	private Context mContext;
	private Contact mContact;
	private String mGroupKey;
	protected static final String TAG = "ExportChatDialog";
	protected Handler mHandler;
	protected ProgressDialog m_dialog;
	private GenericTask deleteChatRecordTask;

	public DeleteChatHistoryDialog(Context context, Contact contact) {
		super(context);
		this.mContext = context;
		this.mContact = contact;
		// The group key is read once here; the constructor dereferences contact, so a null contact
		// throws before the dialog exists.
		mGroupKey = contact.getGroupKey();
		setTitle(R.string.clear_talk_record);
		setMessage(R.string.sure_clear_talk_record);
		initEvent();
	}

	public void initEvent() {
		setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Playback is stopped before the delete task is started.
				AudioPlayer.getInstance().stopPlay();
				deleteChatRecord();
				dialog.dismiss();
			}
		});
		setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	private void deleteChatRecord() {
		// Only one delete runs at a time. A new task is built when none exists or the last one is
		// pending or finished, and a tap while one is RUNNING is ignored. A fresh instance is
		// needed because an AsyncTask can be executed only once.
		if (deleteChatRecordTask == null || deleteChatRecordTask.getStatus() != AsyncTask.Status.RUNNING) {
			deleteChatRecordTask = new DeleteChatRecordTask();
			deleteChatRecordTask.setListener(deleteChatRecordTaskListener);
			TaskParams params = new TaskParams();
			deleteChatRecordTask.execute(params);
		}
	}

	protected class DeleteChatRecordTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Friend contacts delete by the current user's uid and the friend's fid. Every other
			// contact type deletes group records by the key captured in the constructor.
			if (mContact.getType() == Contact.FRIENDTYPE)
				ChatDaoFactory.getInstance().getChatRecordDao().deleteChatRecordByUid(ChatConfiguration.mUid, mContact.getFid());
			else
				ChatDaoFactory.getInstance().getChatGroupRecordDao().deleteChatRecordByGroupKey(mGroupKey, ChatConfiguration.mUid);
			if (mContact != null) {
				// Storing null as the last message and removing the recent-contact row keeps
				// neither pointing at the deleted records.
				LastMessageCache.getInstance().putMessage(mContact, null);
				ChatDaoFactory.getInstance().getRcentContactDao().deleteRcentContact(mContact);
			}
			// The result is always OK; exceptions from the DAOs are not caught here.
			return TaskResult.OK;
		}
	}

	protected void onBegin(String title, String msg) {
		// The indeterminate dialog is kept in m_dialog so onPostExecute can dismiss it.
		m_dialog = ProgressDialog.show(mContext, title, msg, true);
	}

	protected TaskListener deleteChatRecordTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			String title = "";
			onBegin(title, mContext.getResources().getString(R.string.wait_for_delete_talk_record));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				// The message carries no what code or payload; its arrival alone signals that
				// deletion finished.
				if (mHandler != null) {
					Message message = mHandler.obtainMessage();
					mHandler.sendMessage(message);
				}
				// Clearing the static detail list drops the in-memory copy of the deleted
				// messages.
				if (ChatActivity.detailList != null)
					ChatActivity.detailList.clear();

			}
			// The progress dialog is dismissed whatever the result.
			if (m_dialog != null)
				m_dialog.dismiss();
			if (deleteChatRecordTask != null && deleteChatRecordTask.getStatus() == AsyncTask.Status.RUNNING) {
				deleteChatRecordTask.cancel(true);
			}
		}
	};
}
