/*
 * Lists the user's "hidden love" entries and shows how many users have hidden this user, with a
 * way to cancel each entry. On first start the entries may arrive as JSON in the intent.
 * `GetInfoTask` then fetches the count in the background, and also the list unless the intent
 * already supplied it. On recreation both values come from the saved state instead. Deletes run
 * through `DelHiddenLove`, which removes the entry locally and redraws. `loveInfos` and
 * `hiddenMeCount` are written by the background work and read by `updateView` on the UI thread.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.ui.adapter.HiddenLoveAdapter;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.parser.json.HiddenLoveParser;
import com.nd.weibo.buss.type.HiddenLoveInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiddenLoveManage extends Activity implements View.OnClickListener,HiddenLoveAdapter.DelHiddenLoveCallBack {
	private ListView lvContent;
	private ArrayList<HiddenLoveInfo> loveInfos;
	private HiddenLoveAdapter mAdapter;
	/**
	 * -1 until a count is fetched; `updateView` hides the count label for any value of 0 or below,
	 * so a failed fetch simply shows no count.
	 */
	private int hiddenMeCount = -1; 
	private TextView tvNum;
	/**
	 * `load` is the progress view and `content` the main view; the two are switched so only one is
	 * visible at a time.
	 */
	private View load,content;
	private GenericTask getInfoTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hidden_love_manage);

		this.findViewById(R.id.ivBack).setOnClickListener(this);
		this.findViewById(R.id.ivRule).setOnClickListener(this);		
		lvContent = (ListView) this.findViewById(R.id.lvContent);
		tvNum = (TextView) this.findViewById(R.id.tvNum);	
		load = this.findViewById(R.id.load);
		content = this.findViewById(R.id.content);
		
		parseInfo(savedInstanceState);
	}
	
	/**
	 * Ends the loading state and redraws both parts. The adapter is created on the first non-empty
	 * draw and refilled on later ones. An empty or null list hides the list view.
	 */
	private void updateView(){
		load.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);
		
		if(null != loveInfos && loveInfos.size() != 0){
			lvContent.setVisibility(View.VISIBLE);
			if (mAdapter == null)
			{
				mAdapter = new HiddenLoveAdapter(this, loveInfos, this);
				lvContent.setAdapter(mAdapter);
			} else
			{
				mAdapter.setData(loveInfos);
				mAdapter.notifyDataSetChanged();
			}
			Utils.setListViewHeight(lvContent);
		}else{
			lvContent.setVisibility(View.GONE);
		}
		
		
		if (hiddenMeCount <= 0){
			tvNum.setVisibility(View.GONE);
		}else{
			tvNum.setVisibility(View.VISIBLE);
			tvNum.setText(String.format(getString(R.string.hidden_love_manage),hiddenMeCount));
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Entries must be serializable for this state to be saved. Nothing is saved while a fetch runs.
		if(getInfoTask == null || AsyncTask.Status.RUNNING != getInfoTask.getStatus()){
			outState.putSerializable("infos", loveInfos);
			outState.putInt("hiddenMeCount", hiddenMeCount);
		}
	}
	
	/**
	 * The presence of the "hiddenMeCount" key decides between restoring and fetching, because
	 * `onSaveInstanceState` writes both keys or neither.
	 */
	private void parseInfo(Bundle savedInstanceState){
		if(null != savedInstanceState && savedInstanceState.containsKey("hiddenMeCount")){
			loveInfos = (ArrayList<HiddenLoveInfo>)savedInstanceState.getSerializable("infos");
			hiddenMeCount = savedInstanceState.getInt("hiddenMeCount");
			updateView();
		}else{
			loveInfos = new ArrayList<HiddenLoveInfo>();
			
			// When the intent carries entries, only the count is fetched. For example, `hasData`
			// true leads to `getDataFromNet(true)`, and the task skips the list request.
			boolean hasData = getIntent().getBooleanExtra("hasData", false);
			if(hasData){
				try {
					parseJson(new JSONObject(getIntent().getStringExtra("loveInfo")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			getDataFromNet(hasData);
		}
	}
	
	/**
	 * Starts a fetch only if none is running, so repeated calls never run two tasks at once.
	 */
	private void getDataFromNet(boolean onlyNum){
		if(getInfoTask == null || AsyncTask.Status.RUNNING != getInfoTask.getStatus()){
			load.setVisibility(View.VISIBLE);
			getInfoTask = new GetInfoTask();
			getInfoTask.setListener(getInfoTaskListener);
			TaskParams params = new TaskParams();
			params.put("onlyNum", onlyNum);
			getInfoTask.execute(params);
		}
	}
	
	public class GetInfoTask extends GenericTask{

		@Override
		protected TaskResult _doInBackground(TaskParams... arg0) {
			// Reads the flag passed in by `getDataFromNet`.
			boolean onlyNum = (Boolean)arg0[0].get("onlyNum");
			try {
				// Each request's exceptions are caught and printed on their own, so a failed count
				// does not stop the list request.
				hiddenMeCount = NdWeiboManager.getInstance(HiddenLoveManage.this)
							.getHiddenLoveMeCount();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WeiBoException e) {
				e.printStackTrace();
			}
			
			if(!onlyNum){
				try {
					JSONObject json = NdWeiboManager.getInstance(HiddenLoveManage.this).getMyHiddenLoveInfos();
					// Appends to the existing `loveInfos` without clearing it.
					parseJson(json);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (WeiBoException e) {
					e.printStackTrace();
				}
			}
			
			// OK is returned even when requests failed, so `onPostExecute` always redraws with
			// whatever was gathered.
			return TaskResult.OK;
		}
		
	};
	
	/**
	 * Reads the "info" array and adds one parsed entry per element. If an element fails to parse,
	 * the loop stops there, and entries added before it stay in the list.
	 */
	private void parseJson(JSONObject obj){
		try {
			JSONArray objs = obj.getJSONArray("info");

			HiddenLoveParser parser = new HiddenLoveParser();
			for (int i = 0; i < objs.length(); i++) {
				loveInfos.add(parser.parse(objs.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.ivRule:
			startActivity(new Intent(this, HiddenLoveRule.class));
			break;
		}
	}

	/**
	 * Called by the adapter when the user asks to cancel an entry; it shows a progress task using
	 * the given message resource.
	 */
	public void delHiddenLove (HiddenLoveInfo info){
		new DelHiddenLove(this,R.string.wait_del_hidden_love,info).execute();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// `cancel(true)` also asks for the background thread to be interrupted while a request is
		// still running.
		if(getInfoTask != null && AsyncTask.Status.RUNNING == getInfoTask.getStatus()){
			getInfoTask.cancel(true);
		}
	}

	private class DelHiddenLove extends ProgressTask {
		private HiddenLoveInfo mInfo;

		public DelHiddenLove(Context context, int resId,
				HiddenLoveInfo mInfo) {
			super(context, resId);
			this.mInfo = mInfo;
			// The cancel message is put into the error text up front; a server error message is
			// added to it later if one arrives.
			mErrorMsg.append(HiddenLoveManage.this.getResources().getString(R.string.wait_for_cancel_hidden_love));
		}

		@Override
		protected void doSuccess() {
			ToastUtils.display(HiddenLoveManage.this, R.string.cancel_hidden_love_success);
			// Removes the same entry object the adapter passed in, using `List.remove(Object)`.
			loveInfos.remove(mInfo);
			updateView();
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			try {
				NdWeiboManager.getInstance(HiddenLoveManage.this)
						.delHiddenLove(mInfo.uid);
				// 0 marks success; every caught exception falls through to -1.
				return 0;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WeiBoException e) {
				e.printStackTrace();
				// Only a `WeiBoException` adds the server's own result text to the error message.
				mErrorMsg.append(e.getErrorMsg().getResult());
			}
			return -1;
		}

	}

	@Override
	public void toProfile(HiddenLoveInfo info) {
		PubFunction.toTweetProfileActivity(this, info.uid);
	}
	
	/**
	 * Switches to the loading view before the fetch starts and back to the content view through
	 * `updateView` when it ends.
	 */
	private TaskListener getInfoTaskListener = new TaskAdapter(){
		@Override
        public void onPreExecute(GenericTask task){
			load.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
		}
		
		@Override
        public void onPostExecute(GenericTask task, TaskResult result){
			updateView();
		}
	};

}
