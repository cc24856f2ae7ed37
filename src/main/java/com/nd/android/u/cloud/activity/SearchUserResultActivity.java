/*
 * Shows the results of a user-name search. The name arrives as the "username" extra, and a
 * background SearcdFriendTask asks the user component for matches, storing them in resulList. The
 * listener then fills a SearchUserAdapter or shows a toast. The progress dialog opened in
 * onPreExecute is dismissed on either outcome and cancelled in onDestroy, which also cancels a
 * still-running task. resulList and username are shared between the UI thread and the task, so
 * username must be read before searchFriend starts it.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.ui.adapter.SearchUserAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.List;

public class SearchUserResultActivity extends HeaderActivity {
	private final String TAG="SearchUserResultActivity";
	private ListView resultListView = null;
	private ProgressDialog m_dialog;
	private GenericTask mSearcdFriendTask;
	private String username;
	private List<OapUser> resulList;
	private SearchUserAdapter searchfriendadapter;// 使用自定义的adapter
	
	private TaskListener mSearcdFriendTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {

			if (result == TaskResult.OK) {
				onSearchSuccess();
			} else {

				// The task stores the HTTP status code as its message, and only the text "-1" maps
				// to the network error toast; every other failure shows the nothing-found toast.
				if (task.message != null && "-1".equals(task.getMessage())) {
					
					onSearchFailure(getResources().getString(R.string.network_error));
				} else {
					
					onSearchFailure(getResources().getString(R.string.search_nothing));
				}
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			onBegin(getResources().getString(R.string.waiting_for_search));
		}
	};

	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.search_user_result);
	
			initComponent();
			initEvent();
			initComponentValue();
		}
		return true;
	}

	@Override
	public void initComponent() {
		super.initComponent();		
		resultListView = (ListView) findViewById(R.id.search_result_user_list);
		
		// A colour hint of 0 keeps the list background transparent while scrolling, and a null
		// divider removes the row separators.
		resultListView.setCacheColorHint(0);
		resultListView.setDivider(null);
	}
	
	@Override
	public void initComponentValue() {
		super.initComponentValue();
		
		Intent intent = getIntent();
		
		Bundle bundle = intent.getExtras();
		
		// A missing extra leaves username null, and the null value is still passed on to the
		// search.
		username = bundle.getString("username");
		
		if(username!=null){
			username = username.trim();
		}
		
		searchFriend();
		
		setActivityTitle(R.string.searchresult);//设置标题
		rightBtn.setVisibility(View.GONE);
	}
	
	
    // 关闭对话框并取消搜索任务
	@Override
	protected void onDestroy() {

		if (m_dialog != null) {

			m_dialog.cancel();
		}
		
		if (mSearcdFriendTask != null && mSearcdFriendTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSearcdFriendTask.cancel(true);
		}
		
		super.onDestroy();
	}
	
	private void onSearchSuccess() {
		
		// The adapter is created on the first success; later results only replace its list and
		// refresh it.
		if(searchfriendadapter==null){
			searchfriendadapter = new SearchUserAdapter(this,resulList);
			
			resultListView.setAdapter(searchfriendadapter);
			
		}else{
			
			searchfriendadapter.setList(resulList);
			searchfriendadapter.notifyDataSetChanged();
		}
	
		if (m_dialog != null) {
			m_dialog.dismiss();
		}
	}

	private void onBegin(String msg) {
		// The dialog is indeterminate, and because it is cancelable Back closes it while the task
		// keeps running.
		m_dialog = ProgressDialog.show(this,"", msg, true);

		m_dialog.setCancelable(true);
	}
	
	private void onSearchFailure(String reason) {

		ToastUtils.display(this, reason);

		if (m_dialog != null) {

			m_dialog.dismiss();
		}
	}
	
	/*
     * 查找用户
     */
    public void searchFriend(){
    	
    	// A new task starts only when none is running, so a call made during a search is ignored.
    	if(mSearcdFriendTask == null || mSearcdFriendTask.getStatus() != AsyncTask.Status.RUNNING) {
    		mSearcdFriendTask = new SearcdFriendTask();
    		mSearcdFriendTask.setListener(mSearcdFriendTaskListener);
    		TaskParams params = new TaskParams();
    		mSearcdFriendTask.execute(params);
        }
    	
    }
	
    private class SearcdFriendTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			try {
				resulList = OapComFactory.getInstance().getOapUserCom().searchUserByUsername(username);

			} catch (HttpException e) {
				// The status code becomes the task message checked in onPostExecute; for example a
				// status of 404 gives "404", which leads to the nothing-found toast.
				message = e.getStatusCode() + "";
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

}
