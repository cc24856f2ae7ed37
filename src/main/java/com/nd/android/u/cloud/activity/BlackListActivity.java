/*
 * Shows the locally stored Weibo blacklist and lets the user remove people from it. The list loads
 * before the views are built, and updateView switches between the list and an empty placeholder. A
 * removal runs DelBlacklistTask in the background behind a progress dialog. On success the row is
 * dropped by a position that travels back as the task message. Going back, by key or header
 * button, returns the current list as the "blackList" extra.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.ui.adapter.BlackListAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.buss.type.BlackListPerson;

import java.util.ArrayList;

public class BlackListActivity extends HeaderActivity {
	
	protected static final String TAG = "BlackListActivity";
	private ListView lvContent;
	private View noData;
	
	private ArrayList<BlackListPerson> blackList;  // 黑名单
	private ProgressDialog mdialog;
	private GenericTask mdelBlacklistTask; // 移出黑名单操作
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);
		// Must run before initComponent, whose updateView reads blackList.
		getBlackListByDB();
		initComponent();
		initEvent();
	}

	protected void initComponent(){
		super.initComponent();
		setActivityTitle(getString(R.string.myblacklist));
		noData = findViewById(R.id.tvNoData);
		lvContent = (ListView) findViewById(R.id.visitor_list);
		lvContent.setCacheColorHint(0);
		lvContent.setDivider(null);
		updateView();
	}

	private BlackListAdapter blacklistadapter;
	/**
	 * The adapter is made once and then refilled; a null or empty list shows the placeholder
	 * instead.
	 */
	private void updateView(){
		if( blackList !=null && blackList.size() !=0){
			lvContent.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			if (blacklistadapter == null) {
				blacklistadapter = new BlackListAdapter(this, blackList);
				lvContent.setAdapter(blacklistadapter);				
			}else{
				blacklistadapter.setVisitorsList(blackList);
				blacklistadapter.notifyDataSetChanged();
			}
		}else{
			noData.setVisibility(View.VISIBLE);
			lvContent.setVisibility(View.GONE);
		}
	}

	public void removeFormBlacklist(View v){
		// The clicked view must carry the person's id as a Long under tag_first and the row
		// position as an Integer under tag_second.
		long	fid = (Long) v.getTag(R.id.tag_first);
		int	position = (Integer) v.getTag(R.id.tag_second);
		Log.v(TAG, "fid:"+fid+ " position"+position);
		delBlackList(fid,position);
	}
	
	public void getBlackListByDB(){
		blackList =	WeiBoModuler.getBlackListFromLocal();
	}
	
	@Override
	protected void leftBtnHandle() {
		doBack();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; repeated key events go to the base class.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0){
			doBack();
			return true;
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void doBack(){
		Intent data = new Intent();
		// Returning the list lets the caller see which people were removed.
		data.putExtra("blackList", blackList);
		setResult(RESULT_OK,data);
		finish();
	}
	
	public void delBlackList(long fid,int position){
		// A new task starts only when none is running, so a click during a removal is ignored.
		if (mdelBlacklistTask == null
				|| mdelBlacklistTask.getStatus() != GenericTask.Status.RUNNING) {
			mdelBlacklistTask = new DelBlacklistTask();
			mdelBlacklistTask.setListener(mDelBlackListTaskListener);
			TaskParams params = new TaskParams();
			params.put("fid", fid);
			params.put("position", position);
			mdelBlacklistTask.execute(params);
		}
	}
	
	
	private TaskListener mDelBlackListTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				// The row position comes back as the task message, e.g. position 3 becomes "3" and
				// is parsed back to 3 before remove(3).
				int position = CommUtil.parseInt(task.getMessage());
				blackList.remove(position);
				updateView();
			} else {
				ToastUtils.display(BlackListActivity.this,R.string.delete_blacklist_fail);
			}
			// The dialog is closed on success and failure alike.
			if (mdialog != null) {
				mdialog.dismiss();
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			onBegin(getResources().getString(
					R.string.wait_for_remove_blacklist));
		}
	};
	
	private void onBegin(String msg) {
		mdialog = ProgressDialog.show(this, "",msg, true);
		mdialog.setCancelable(true);
	}
	
	@Override
	protected void onDestroy() {
		if (mdialog != null) {
			mdialog.cancel();
		}
		// A removal still running is cancelled so it does not outlive the screen.
		if (mdelBlacklistTask != null
				&& mdelBlacklistTask.getStatus() == GenericTask.Status.RUNNING) {
			mdelBlacklistTask.cancel(true);
		}
		
		super.onDestroy();
	}
	
	private class DelBlacklistTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			long fid = 0;
			int position = 0;
			try {
				fid = (Long) param.get("fid");
				position = param.getInt("position");
			} catch (Exception e1) {
				e1.printStackTrace();
				return TaskResult.FAILED;
			}

			TaskResult result;
			if (!WeiBoModuler.delFromBlackList(fid)) {
				result = TaskResult.FAILED;
			} else {
				message = position + "";
				result = TaskResult.OK;
			}
			return result;
		}
	}

}
