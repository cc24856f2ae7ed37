/*
 * Shows how many flowers the current user has left. A background task asks the server for the
 * remaining count, and on success the listener writes that count into a text line and into a grid
 * that shows one flower cell per remaining flower. The count sits in a shared field that the task
 * fills and the listener reads. The constructor taking a Handler starts the request at once and
 * also forwards the count to that handler, while the XML constructor leaves the request to a later
 * call of searchFlowerCount.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.com.WeiBoCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

/**
 * 花费鲜花信息显示
 */
public class SpendFlowerView extends LinearLayout {

	private GridView gridView;
	private FlowerAdapter adapter;
	private TextView textView;
	private int count;
	protected Context mContext;
	private Handler mHandler;
	
	/**
	 * Runs after the task ends; on any result other than OK nothing changes, so the text and grid
	 * keep their earlier values.
	 */
	protected TaskListener searchFlowerCountTaskListener = new TaskAdapter(){

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if(result == TaskResult.OK){
				// The handler is only set by the two-argument constructor, so a view built from
				// XML never sends this message.
				if(mHandler != null){
					// 100: remaining flower count message
					Message msg = mHandler.obtainMessage(100, count, 0);
					mHandler.sendMessage(msg);
				}
				textView.setText(String.format(getResources().getString(R.string.remain_flower_num), count));
				// Setting the adapter count to, for example, 3 makes the grid show three identical
				// flower cells.
				adapter.setCount(count);
				adapter.notifyDataSetChanged();
			}
		}
		
	};
	private GenericTask searchFlowerCountTask;
	
	public SpendFlowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.spendflower, this, true);
		initView();
	}
	/**
	 * @param context
	 * @param handler 接收剩余鲜花数的消息
	 */
	public SpendFlowerView(Context context, Handler handler) {
        super(context);
        mContext = context;
        mHandler = handler;
		LayoutInflater.from(context).inflate(R.layout.spendflower, this, true);
		initView();
		searchFlowerCount();
	}

	public void initView(){
		textView = (TextView) findViewById(R.id.spendflower_text);
		gridView = (GridView)findViewById(R.id.spendflower_grid);
		adapter = new FlowerAdapter();
		gridView.setAdapter(adapter);
	}
	
	
	public void searchFlowerCount(){
		// A new request starts only when none is running, so calls made while one is in flight are
		// dropped rather than queued; a fresh task object is built each time.
		if(searchFlowerCountTask == null || searchFlowerCountTask.getStatus() != AsyncTask.Status.RUNNING){
			searchFlowerCountTask = new SearchFlowerCountTask();
			searchFlowerCountTask.setListener(searchFlowerCountTaskListener);
			TaskParams params = new TaskParams();
			searchFlowerCountTask.execute(params);
		}
	}
	
	private class SearchFlowerCountTask extends GenericTask{
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Runs off the UI thread and stores the result in the outer count field instead of
				// returning it; an HttpException leaves count unchanged and reports FAILED.
				count = new WeiBoCom().flowerleft(GlobalVariable.getInstance().getUid());
			} catch (HttpException e) {
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
		
	}
	
	class FlowerAdapter extends BaseAdapter{

		/**
		 * Starts at zero, so the grid stays empty until a lookup succeeds.
		 */
		int mCount = 0;
		
		public void setCount(int count){
			this.mCount = count;
		}
		
		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every cell uses the same flower layout, so a recycled view is returned as it is
			// without rebinding.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.flower, null);
			}
			return convertView;
		}
		
	}
}
