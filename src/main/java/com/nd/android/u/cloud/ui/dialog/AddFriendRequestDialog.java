/*
 * Builds a dialog that shows a target user's work id, name and avatar and sends a friend
 * application with a typed note. The Send handler turns away the user's own id and existing
 * friends, then runs AddRequestFriendTask, whose background step calls friendApply with the note.
 * On success the listener also sends an IMS message carrying the same note through ImsSendCommand
 * and shows a toast. Any failure shows add_error. Unlike the follow dialog, it does not update the
 * local friend groups and has no success callback.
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
import com.nd.android.u.chat.ims.ImsSendCommand;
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

public class AddFriendRequestDialog extends AlertDialog.Builder {
	final String TAG = "AddFriendDialog";
	private Context mContext;
	private TextView workidText;
	private TextView nicknameText;
	private ImageView faceImg;
	private EditText edit ;
	private OapUser user;
	private String comment;
	private ProgressDialog m_dialog;
	private GenericTask mAddFriendTask;
	
	/**
	 * user and mContext are assigned first because getView reads both when it fills the layout.
	 */
	public AddFriendRequestDialog(Context context,OapUser user) {
		super(context);
		this.user=user;
		mContext=context;
		this.setView(getView());
		this.setListener();
	}
	

	/**
	 * Also sets the title as a side effect; user must be non-null because its work id, name and
	 * fid are read directly.
	 */
	public View getView(){
		this.setTitle(R.string.menu_sys_addfriend);
		LayoutInflater inflater =LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.addfriend_dialog, null);
		workidText=(TextView)view.findViewById(R.id.addfriend_dialog_tx_workid);
		nicknameText=(TextView)view.findViewById(R.id.addfriend_dialog_tx_nickname);
		faceImg=(ImageView)view.findViewById(R.id.addfriend_dialog_img_face);
		edit=(EditText)view.findViewById(R.id.addfriend_dialog_edit_check);
		workidText.setText(user.getWorkid());
		nicknameText.setText(user.getUserName());
		SimpleHeadImageLoader.display(faceImg, user.getFid());
		return view;
	}
	
	public void setListener(){
		this.setPositiveButton(mContext.getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stored in a field so that both the background friendApply call and the IMS
				// message sent in onPostExecute use the same note.
				comment = edit.getText().toString();
				if(user.getFid() == GlobalVariable.getInstance().getUid()){
					ToastUtils.display(mContext, R.string.canot_add_self);
					dialog.dismiss();
				} else {
					// A -1 from findFgidByFid means no group holds this fid; a null friend groups
					// object skips the check and the application is sent.
					if(GlobalVariable.getInstance().getFriendGroups() != null && 
                            GlobalVariable.getInstance().getFriendGroups().findFgidByFid(user.getFid()) != -1) {
						ToastUtils.display(mContext,  "\"" + user.getUserName() + "\"" + mContext.getResources().getString(R.string.already_be_friend));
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
	private void onBegin(String msg){
		m_dialog=ProgressDialog.show(mContext, "", msg, true);
	}
	
	public void addRequestFriend(){
		FlurryAgent.onEvent("event_requestaddfriend");
		// Blocks a second request while one is RUNNING; a finished or never-started task is
		// replaced by a new one.
		if (mAddFriendTask == null || mAddFriendTask.getStatus() != AsyncTask.Status.RUNNING) {
			mAddFriendTask = new AddRequestFriendTask() ;
			mAddFriendTask.setListener(mAddFriendTaskListener) ;
			TaskParams params = new TaskParams() ;
			mAddFriendTask.execute(params) ;			
		}
	}
	
	private TaskListener mAddFriendTaskListener = new TaskAdapter(){
		
		@Override
		public void onPreExecute(GenericTask task) {
			onBegin(mContext.getResources().getString(R.string.send_addfriend));
		}
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult taskresult) {
			if(taskresult == TaskResult.OK){
				// 65: 加好友验证消息类型
				ImsSendCommand.getInstance().s_wy_msg(65, user.getFid(), comment);
				ToastUtils.display(mContext, R.string.send_repait);
			} else {
				// Every failure shows the same add_error text, whatever status code was caught.
				ToastUtils.display(mContext, R.string.add_error);
			}
			
			if(m_dialog != null) {
				m_dialog.dismiss();
			}
			if (mAddFriendTask != null && mAddFriendTask.getStatus() == AsyncTask.Status.RUNNING) {
				mAddFriendTask.cancel(true) ;
			}
			
	    }
	};
	
	/*好友申请耗时任务*/
	private class AddRequestFriendTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				OapComFactory.getInstance().getOapFriendGroupcom().friendApply(user.getFid(), comment);
			} catch (HttpException e) {
				// Stores the HTTP status code as text; for example, a 403 response becomes the
				// string "403".
				message = String.valueOf(e.getStatusCode());
				e.printStackTrace(); 
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
		
	}
	
}
