/*
 * Shows a list of actions on one user: follow, which appears only when the user is not already
 * followed, open the profile, and open a chat. getFunList builds the list and sets addFlag, and
 * the click handler shifts positions by that flag so fixed case numbers match. Follow runs
 * addFriendTask in the background. Its listener shows a progress dialog, then on success adds the
 * user to the local friend groups and shows a toast.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.GroupFruction;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.ui.adapter.GroupFunctionAdapter;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户功能选择的对话框
 * <p/>
 * Function: 负责处理对话框的显示，事件函数等的实现
 * 
 */
public class UserFunctionAlertDialog extends AlertDialog.Builder {

	private ProgressDialog mProgressDialog;
	
	private OapUser user;
	private Context mContext;
	private GroupFunctionAdapter gfAdapter;
	
	/**
	 * True only when the follow entry heads the list; set by getFunList while initView builds the
	 * adapter.
	 */
	private boolean addFlag = false;
	
	public UserFunctionAlertDialog(Context context , OapUser user ) {
		super(context);
		this.mContext = context;
		this.user = user;
		this.setTitle(user.getComment());
		initView();
	}
	
	public void initView(){
		gfAdapter = new GroupFunctionAdapter(mContext, getFunList(),null,null);
		setAdapter(gfAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) { 
				
				// Example: for an already followed user the list holds two rows, so tapping
				// profile gives position 0, which becomes 1 and opens the profile.
				if(!addFlag){
					position +=1;
				}
				
				switch(position)
				{
				case 0:
					// A fresh task is made for each tap, since each follow request gets its own
					// task.
					addFriendTask task = new addFriendTask();
					TaskParams params = new TaskParams();
					task.setListener(mAddFriendTaskListener);
					task.execute(params);
					break;
				case 1:
					PubFunction.toTweetProfileActivity(mContext, user.getFid());
					break;
				case 2:
					goToActivity(ChatActivity.class);
					break;
				default:break;
				}
				
				dialog.dismiss();

			}
		});
		setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
	}
	
	
	protected TaskListener mAddFriendTaskListener = new TaskAdapter()
	{
		@Override
		public void onPreExecute(GenericTask task)
		{
			onBegin(mContext.getResources().getString(R.string.followTa), 
					mContext.getResources().getString(R.string.wait));
		}
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			// Null when onPreExecute never ran onBegin; otherwise this closes the progress dialog
			// before the outcome toast.
			if (mProgressDialog != null)
			{
				mProgressDialog.dismiss();
			}
			if (result == TaskResult.OK)
			{
				// The local friend groups change only on OK, so a failed follow leaves them
				// unchanged.
				GlobalVariable.getInstance().getFriendGroups().addFriend(0, user.getFid(), null);
				ToastUtils.display(mContext,R.string.follow_success);
			}
			else
				ToastUtils.display(mContext,R.string.follow_error);
		}
	};
	
	/**
	 * Passes the user's fid as a long extra named "fid" to the target activity.
	 */
	public void goToActivity(Class<?> cls)
	{
		Intent intent = new Intent();
		intent.setClass(mContext , cls);
		Bundle bundle = new Bundle();
		bundle.putLong("fid", user.getFid());
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	public List<GroupFruction> getFunList(){
		List<GroupFruction> list = new ArrayList<GroupFruction>();
		// The follow entry is offered only when the weibo manager does not list this fid as
		// already followed.
		if(!NdWeiboManager.getInstance(mContext).checkUidIsMyFolling(user.getFid())){
			list.add(new GroupFruction(mContext.getResources().getString(R.string.following),0));
			addFlag = true;
		}
		list.add(new GroupFruction(mContext.getResources().getString(R.string.my_homepage),0));
		list.add(new GroupFruction(mContext.getResources().getString(R.string.open_conversation),0));
		
		return list;
	}
	 
	/**
	 * Returns FAILED only when follow returns false or throws WeiBoException; an HttpException
	 * from the later addFollw call is printed and the result is still OK.
	 */
	protected class addFriendTask extends GenericTask
	{
		@Override
		protected TaskResult _doInBackground(TaskParams... params)
		{
			long iFid = user.getFid();
			try
			{
				if (!Manager.getInstance(mContext).follow(iFid))
				{
					return TaskResult.FAILED;
				}
			} 
			catch (WeiBoException e)
			{
				return TaskResult.FAILED;
			}
			try
			{
				OapComFactory.getInstance().getOapFriendGroupcom().addFollw(iFid, "", -1);
			}
			catch (HttpException e)
			{
				e.printStackTrace();
			}
			return TaskResult.OK;
		}
		
	}
	
	protected void onBegin(String title, String msg)
	{
		// Indeterminate progress dialog, kept in the field so onPostExecute can dismiss it.
		mProgressDialog = ProgressDialog.show(mContext, title, msg, true);
	}
}
