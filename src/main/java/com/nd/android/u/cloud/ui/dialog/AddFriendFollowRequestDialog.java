/*
 * Builds a confirmation dialog that shows a target user's work id, name and avatar, takes a note,
 * and on OK asks the server to add that user as a followed friend. The OK handler turns away the
 * user's own id and anyone already found in the global friend groups; otherwise addRequestFriend
 * starts an AddRequestFriendTask. The task's background step calls addFollw and then adds the user
 * to the local friend groups. Its listener shows a progress dialog first, and afterwards a toast
 * built from the result, calling the optional AddFollowListener on success.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

/**
 * A Builder rather than a dialog: the constructors already set the view, title and both buttons,
 * so callers only need create or show.
 */
public class AddFriendFollowRequestDialog extends AlertDialog.Builder {
	final String TAG = "AddFriendFollowRequestDialog";
	private Context mContext;
	private TextView workidText;
	private TextView nicknameText;
	private ImageView faceImg;
	private EditText edit;
	private OapUser user;
	private String comment;
	private ProgressDialog m_dialog;
	private GenericTask mAddFriendTask;
	/**
	 * Optional and may stay null; in that case success only shows the toast.
	 */
	private AddFollowListener mAddFollowListener;

	public AddFriendFollowRequestDialog(Context context, OapUser user) {
		super(context);
		this.user = user;
		mContext = context;
		// user and mContext must be assigned before this call, because getView reads both to
		// inflate and fill the layout.
		this.setView(getView());
		this.setListener();
	}

	public AddFriendFollowRequestDialog(Context context, OapUser user,
			AddFollowListener addFollowListener) {
		super(context);
		this.user = user;
		mContext = context;
		this.setView(getView());
		this.setListener();
		// Assigned after the buttons are set up; it is read only in onPostExecute, so it still
		// applies to any task started later.
		mAddFollowListener = addFollowListener;
	}

	public void setAddFollowListener(AddFollowListener mAffFriendFollowListener) {
		this.mAddFollowListener = mAffFriendFollowListener;
	}

	public interface AddFollowListener {
		/**
		 * Called from onPostExecute only when the task returns OK, after the success toast.
		 */
		void addFollowSucess();
	}

	/**
	 * Besides returning the view it sets the dialog title, and it reads user directly, so user
	 * must be non-null.
	 */
	public View getView() {
		this.setTitle(R.string.favorite_friend);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.addfriendfollow_dialog, null);
		workidText = (TextView) view.findViewById(R.id.addfriend_dialog_tx_workid);
		nicknameText = (TextView) view.findViewById(R.id.addfriend_dialog_tx_nickname);
		faceImg = (ImageView) view.findViewById(R.id.addfriend_dialog_img_face);
		edit = (EditText) view.findViewById(R.id.addfriend_dialog_edit_check);
		workidText.setText(user.getWorkid());
		nicknameText.setText(user.getUserName());
		SimpleHeadImageLoader.display(faceImg, user.getFid());
		return view;
	}

	public void setListener() {
		this.setPositiveButton(mContext.getResources().getString(com.nd.teamfile.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Captured here because the background task reads the comment field, not the
				// EditText.
				comment = edit.getText().toString();
				if (user.getFid() == GlobalVariable.getInstance().getUid()) {
					ToastUtils.display(mContext, R.string.canot_add_self);
					dialog.dismiss();
				} else {
					// findFgidByFid returns -1 when the fid belongs to no friend group, so any
					// other value means already a friend; if the friend groups object is null this
					// check is skipped and the request is sent.
					if (GlobalVariable.getInstance().getFriendGroups() != null
							&& GlobalVariable.getInstance().getFriendGroups().findFgidByFid(user.getFid()) != -1) {
						ToastUtils.display(mContext, "\"" + user.getUserName() + "\""
								+ mContext.getResources().getString(R.string.already_be_friend));
						dialog.dismiss();
					} else {
						addRequestFriend();
						dialog.dismiss();
					}
				}
			}
		});
		this.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 进度对话框
	 * @param msg    显示的消息
	 */
	private void onBegin(String msg) {
		m_dialog = ProgressDialog.show(mContext, "", msg, true);
	}

	public void addRequestFriend() {
		FlurryAgent.onEvent("event_requestaddfriend");
		// A new task starts only if none exists or the last one is no longer RUNNING, so repeated
		// taps during a request send nothing extra.
		if (mAddFriendTask == null || mAddFriendTask.getStatus() != AsyncTask.Status.RUNNING) {
			mAddFriendTask = new AddRequestFriendTask();
			mAddFriendTask.setListener(mAddFriendTaskListener);
			TaskParams params = new TaskParams();
			mAddFriendTask.execute(params);
		}
	}

	private TaskListener mAddFriendTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			// Runs before the background step, so the indeterminate progress dialog is up while
			// the server call is in flight.
			onBegin(mContext.getResources().getString(R.string.send_addfriend));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult taskresult) {
			if (taskresult == TaskResult.OK) {
				ToastUtils.display(mContext, String.format(mContext.getResources().getString(R.string.add_friend_success), user.getUserName()));
				if (null != mAddFollowListener) {
					mAddFollowListener.addFollowSucess();
				}

			} else {
				// task.message is filled by _doInBackground only when an HttpException is caught;
				// if it is empty the generic add_error text is shown.
				if (!TextHelper.isEmpty(task.message)) {
					ToastUtils.display(mContext, task.message);
				} else {
					ToastUtils.display(mContext, R.string.add_error);
				}
			}

			// Dismissed on both success and failure, after the result toast.
			if (m_dialog != null) {
				m_dialog.dismiss();
			}
			if (mAddFriendTask != null && mAddFriendTask.getStatus() == AsyncTask.Status.RUNNING) {
				mAddFriendTask.cancel(true);
			}

		}
	};

	/**
	 * 添加关注耗时任务
	 */
	private class AddRequestFriendTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// The value -1 is passed unchanged as the third argument of addFollw.
			int ktype = -1;
			try {
				OapComFactory.getInstance().getOapFriendGroupcom().addFollw(user.getFid(), comment, ktype);
				// Reached only if addFollw returned without an HttpException, so the local friend
				// groups change only after the server accepts; the first argument is 0.
				GlobalVariable.getInstance().getFriendGroups().addFriend(0, user.getFid(), user);
			} catch (HttpException e) {
				// Maps the status code to a message: 403 gives canot_follow_self, 406 gives
				// favorite_friend_max, and any other code gives add_friend_fail. For example, a
				// 406 response makes onPostExecute show the favorite_friend_max text.
				switch (e.getStatusCode()) {
				case 403:
					message = mContext.getResources().getString(R.string.canot_follow_self);
					break;
				case 406:
					message = mContext.getResources().getString(R.string.favorite_friend_max);
					break;
				default:
					message = mContext.getResources().getString(R.string.add_friend_fail);
					break;
				}
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}

}
