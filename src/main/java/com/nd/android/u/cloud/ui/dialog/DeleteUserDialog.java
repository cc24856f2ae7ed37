/*
 * Confirms and deletes a friend. The constructor fills in the builder's title, message and
 * buttons, and the confirm button runs a background task. That task calls the friend-delete
 * endpoint for users of another unit and the follow-delete endpoint otherwise. Its listener shows
 * a progress dialog while the task runs. On success it drops fid from the global friend groups,
 * clears and saves the cached user's note, removes the recent contact and finishes the hosting
 * activity; on failure it shows a toast.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

public class DeleteUserDialog extends AlertDialog.Builder{
	private Context context;
	private long fid;
	private String username;
	
	public DeleteUserDialog(Context context, long fid, String username) {
		super(context);
		this.context=context;
		this.fid=fid;
		this.username = username;
		setDisplay();
		setListener();
		// context is also the activity that is finished after a successful delete, so it must be
		// an Activity or the cast in onPostExecute throws ClassCastException.
		setTitle(R.string.delete_friend);
	}
	
	public void setDisplay(){
		setMessage(String.format(context.getResources().getString(R.string.sure_delete_friend), username));
	}

	public void setListener(){
		setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doDeleteFriend();
			    dialog.dismiss();

			}
		});
	}

	protected GenericTask mDeleteFriendTask;
	protected TaskListener mDeleteFriendTaskListener = new TaskAdapter()
	{ 	
		@Override
		public void onPreExecute(GenericTask task)
		{
			 onBegin(context.getResources().getString(R.string.syn_deletefriend_servicedb),context.getResources().getString(R.string.wait));
		}
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			// mDialog is assigned only in onBegin, so it is null-checked before dismissing.
			if (mDialog != null)
			{
				mDialog.dismiss();
			}
			if(result == TaskResult.OK) 
			{
				//刷新用户缓存
				GlobalVariable.getInstance().getFriendGroups().deleteFriend(fid);
				OapUser user = UserCacheManager.getInstance().getUser(fid);
				if (user != null)
				{
					// Only a user still present in the cache has its note cleared and written back
					// through the user DAO; a missing user is skipped.
					user.setNote("");
					DaoFactory.getInstance().getOapUserDao().updateFriend(user);
				}
				//刷新最近联系人
				RecentContacts.getInstance().removeRecentContactByFid(fid);
				((Activity)context).finish();
			} 
			else			
			{
				// The failure string comes from the chat module's resources, not this module's R.
				ToastUtils.display(context, com.nd.android.u.chat.R.string.delete_fail);
			}
		}
	};
	
	protected void doDeleteFriend(){
		// A confirm that arrives while an earlier task reports RUNNING is ignored, so at most one
		// delete runs from this dialog at a time.
		if(mDeleteFriendTask != null && mDeleteFriendTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			return ;
		}
		mDeleteFriendTask = new DeleteFriendTask();
		mDeleteFriendTask.setListener(mDeleteFriendTaskListener);
		TaskParams params = new TaskParams();
		mDeleteFriendTask.execute(params);
	}
	


	private  ProgressDialog mDialog;
	protected void onBegin(String strTitle, String strShow)
	{
		mDialog = ProgressDialog.show(context, strTitle, strShow, true);
	}
	
    protected class DeleteFriendTask extends GenericTask
    {
    	
		@Override
	    protected TaskResult _doInBackground(TaskParams... params)
		{
		
			try {
				
				OapUser oapUser = UserCacheManager.getInstance().getUser(fid);
				if(oapUser!=null&&GlobalVariable.getInstance().getCurrentUser()!=null){
					if (oapUser.getUnitid() != GlobalVariable.getInstance().getCurrentUser().getUnitid()) {
							//不同组织，则直接用删除好友接口
						OapComFactory.getInstance().getOapFriendGroupcom().friendDel(fid);		
					}else{
						//同组织，则用取消关注接口
						OapComFactory.getInstance().getOapFriendGroupcom().dellFollw(fid);
					}
				}else{
					//请求不到对像，则用取消关注接口
					OapComFactory.getInstance().getOapFriendGroupcom().dellFollw(fid);
				}
			}  catch (HttpException e1) {
				e1.printStackTrace();
				// An HttpException from either endpoint ends the task FAILED, with its status code
				// kept as text in message.
				message = e1.getStatusCode() + "";
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
	    }
	}
}
