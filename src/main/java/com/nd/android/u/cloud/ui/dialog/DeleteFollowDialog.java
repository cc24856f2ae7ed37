/*
 * Confirms and performs unfollowing one user. The constructor fills in the builder's title,
 * message and buttons, and the confirm button starts a background task. The task's listener shows
 * a progress dialog while it runs and reports the result afterwards. The task first calls the
 * weibo manager's unFollow for fid. Only if that succeeds does it call the friend-delete or
 * follow-delete endpoint, picked by comparing the cached user's unit id with the current user's.
 * Success notifies the optional handler, removes fid from the global friend groups and shows a
 * toast; failure shows an error toast.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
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

public class DeleteFollowDialog extends AlertDialog.Builder{
	private Context context;
	private long fid;
	private String username;
	private Handler mHandler ;
	
	public DeleteFollowDialog(Context context, long fid, String username,Handler handler) {
		super(context);
		this.context=context;
		this.fid=fid;
		this.username = username;
		this.mHandler = handler;
		// Message and buttons are set in the constructor, so the builder can be created or shown
		// as soon as it is built; username fills the sure_unfollowing format string.
		setDisplay();
		setListener();
		setTitle(R.string.unfollow);
	}
	
	public void setDisplay(){
		setMessage(String.format(context.getResources().getString(R.string.sure_unfollowing), username));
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
				// The task is started before the confirmation dialog is dismissed; its progress
				// dialog is a separate window on the same context.
				doDeleteFriend();
			    dialog.dismiss();

			}
		});
	}
	
	protected GenericTask mDeleteFriendTask;
	private ProgressDialog m_dialog;
    protected TaskListener mDeleteFriendTaskListener = new TaskAdapter(){
    	
		@Override
		public void onPreExecute(GenericTask task){
			 onBegin(context.getResources().getString(R.string.unfollow),context.getResources().getString(R.string.wait));
		}
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result){
			// m_dialog is only assigned in onBegin, so it can still be null here if that never
			// ran.
			if (m_dialog != null)
			{
				m_dialog.dismiss();
			}
			if(result == TaskResult.OK) 
			{
				if(mHandler!=null){
					// Sent before the friend-group cache is updated; the handler is optional and
					// may be null.
					mHandler.sendEmptyMessage(100);
				}
				//刷新用户缓存
				GlobalVariable.getInstance().getFriendGroups().deleteFriend(fid);
		
				ToastUtils.display(context, R.string.unfollow_success);
	        } 
			else			
			{
				ToastUtils.display(context, R.string.unfollow_error);
			}
        }
	};
	
	protected void doDeleteFriend(){
		// A second confirm is ignored while an earlier task still reports RUNNING; a finished or
		// never-started task lets a new one be created.
		if(mDeleteFriendTask != null && mDeleteFriendTask.getStatus() == AsyncTask.Status.RUNNING){
			return ;
		}
		mDeleteFriendTask = new DeleteFriendTask();
		mDeleteFriendTask.setListener(mDeleteFriendTaskListener);
		TaskParams params = new TaskParams();
		mDeleteFriendTask.execute(params);
	}
	
	protected void onBegin(String strTitle, String strShow)
	{
		m_dialog = ProgressDialog.show(context, strTitle, strShow, true);
	}
    protected class DeleteFriendTask extends GenericTask {

		@Override
	    protected TaskResult _doInBackground(TaskParams... params) {
			 try{
				// A false return and a WeiBoException both end the task as FAILED before any
				// friend-group endpoint is called.
				if(!Manager.getInstance(context).unFollow(fid))return TaskResult.FAILED; 
			 }catch(WeiBoException e){
				 
					
					return TaskResult.FAILED;
				
			 }
			 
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
				// 调接口删除失败也视为取消关注成功
				e1.printStackTrace();
			}
			
			// Reached whenever unFollow succeeded, whichever endpoint ran and whether or not it
			// threw.
			return TaskResult.OK;
	    }
	}
}
