/*
 * Builds a confirmation dialog for following the user with id fid. Confirming starts a background
 * task that follows that user through the weibo Manager and then registers the follow with the OAP
 * friend-group service. A progress dialog is shown while the task runs. On success the caller's
 * handler receives message 100, fid is added to the global friend groups and a success toast
 * appears; otherwise a failure toast appears.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.Manager;

public class AddFollowDialog extends AlertDialog.Builder {

	private Context context;
	private long fid;
	private String username;
	private Handler mHandler;
	public AddFollowDialog(Context context,long fid,String name,
			Handler handler) {
		super(context);
		this.context = context;
		this.fid = fid;
		this.username=name;
		mHandler=handler;
		setDisplay();
		setListener();
		setTitle(R.string.following_ta);
	}

	public void setDisplay() {
		// The resource string is used as a format pattern with username as its only argument.
		setMessage(String.format(context.getResources().getString(
				R.string.following_comfirm), username));
	}

	public void setListener() {
		setNegativeButton(context.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		setPositiveButton(context.getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The task is started before this dialog closes and keeps running
						// afterwards; its listener uses the stored context for the progress dialog
						// and the toasts.
						addFriend();
						dialog.dismiss();
					}
				});
	}

	protected GenericTask mAddFriendTask;
	protected TaskListener mAddFollowTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			onBegin(
					context.getResources()
							.getString(R.string.followTa),
					context.getResources().getString(R.string.wait));
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// m_dialog is set only in onPreExecute, so it is null if that step never ran.
			if (m_dialog != null) {
				m_dialog.dismiss();
			}
			if (result == TaskResult.OK) {
				if(mHandler!=null){
					mHandler.sendEmptyMessage(100);
				}
				GlobalVariable.getInstance().getFriendGroups()
						.addFriend(0, fid, null);
				ToastUtils.display(context,	R.string.follow_success);
			} else {
				ToastUtils.display(context,	R.string.follow_error);

			}
		}
	};
	
	protected class addFriendTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try{
				boolean followed=Manager.getInstance(context).follow(fid);
				// Only the weibo follow decides the result. A false return or a WeiBoException
				// fails the task, while an HttpException from the OAP call below is printed and
				// ignored, so the task still returns OK.
				if(!followed){
					return TaskResult.FAILED;
				}
			}catch (WeiBoException e) {
				return TaskResult.FAILED;
			}
			try {
				OapComFactory.getInstance().getOapFriendGroupcom()
						.addFollw(fid, "", -1);
			} catch (HttpException e) {
				e.printStackTrace();
			}
			return TaskResult.OK;
		}
	}

	private ProgressDialog m_dialog;
	protected void addFriend() {
		// A confirm while a follow task is RUNNING is ignored; otherwise a fresh task is built and
		// executed.
		if (mAddFriendTask == null
				|| mAddFriendTask.getStatus() != AsyncTask.Status.RUNNING) {
			mAddFriendTask = new addFriendTask();
			mAddFriendTask.setListener(mAddFollowTaskListener);
			TaskParams params = new TaskParams();
			mAddFriendTask.execute(params);
		}
	}

	protected void onBegin(String title, String msg) {
		m_dialog = ProgressDialog.show(context, title, msg, true);
	}
}
