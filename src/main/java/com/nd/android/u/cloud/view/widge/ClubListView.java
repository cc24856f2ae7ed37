/*
 * Shows a list of clubs of one of two kinds, my clubs or all clubs, chosen once at construction.
 * Construction inflates the layout and starts a background load. The task fills mClubs from
 * NdWeiboManager's local store. Its completion callback then runs on the UI thread: it appends
 * fixed sample entries, switches between the blank view and the list, and hands the list to the
 * adapter. On the my-clubs list a footer button raises the page counter and reloads through the
 * same path. Tapping a row opens ClubManageActivity with that row's club.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.ClubManageActivity;
import com.nd.android.u.cloud.ui.adapter.ClubListAdapter;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.SocietiesInfo;

import java.util.ArrayList;

/******************************************************/
//	ClassName	:	ClubListView.java
//	Action		: 	社团列表
/******************************************************/
public class ClubListView extends FrameLayout{
	
	/**
	 * Page size for the footer check in refreshView: with 1, the footer shows whenever the list
	 * holds at least nowPage entries.
	 */
	public static final int COUNT = 1;
	
	private Context mContext;
	private ArrayList<SocietiesInfo> mClubs;
	private ClubListAdapter mAdapter;
	private TextView tvBlank;
	private View layoutBlank;
	private ListView lvClubs;
	private Button footView;
	private GenericTask getClubs;
	/**
	 * One-based page counter, raised by each footer click and never lowered.
	 */
	private int nowPage = 1; 
	/**
	 * Fixed by the constructor; it picks the load argument in loadData, the extra sample entry,
	 * the footer and the IS_JOIN extra.
	 */
	private int curType = MYCLUB;	// 当前类型 
	public static final int MYCLUB = 0;
	public static final int ALLCLUB = 1;
	
	public ClubListView(Context context, int type) {
		super(context);
		initView(context, type);
		initClubData();
	}

	private void initView(Context context, int type) {
		mContext = context;
		curType = type;
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		layoutInflater.inflate(R.layout.club_list, this, true);
		layoutBlank = this.findViewById(R.id.layoutBlank);
		tvBlank = (TextView) this.findViewById(com.nd.android.u.chat.R.id.tvBlank);
		lvClubs = (ListView) this.findViewById(R.id.lvContent);
		mAdapter = new ClubListAdapter(mContext);
		lvClubs.setAdapter(mAdapter);
		lvClubs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The club is taken from the clicked row's tag under R.id.tag_second, not looked
				// up by position, so a row without that tag passes null.
				final SocietiesInfo society = (SocietiesInfo) view.getTag(R.id.tag_second);
				Intent intent = new Intent(mContext, ClubManageActivity.class);
				Bundle extras = new Bundle();
				// True only for the my-clubs list.
				extras.putBoolean("IS_JOIN", curType == MYCLUB ? true : false);
				extras.putSerializable("SocietiesInfo", society);
				intent.putExtras(extras);
				mContext.startActivity(intent);
			}
		}) ;
		
		// Created here but attached only by refreshView, and only when the footer condition holds.
		footView = new Button(mContext);
		footView.setText(R.string.click_get_more);
		footView.setOnClickListener(getMore);
	}
	
	/**
	 * 点击查看更多
	 */
	private OnClickListener getMore = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			nowPage++;
			// Removed before reloading so that refreshView can add it again without leaving two
			// footers.
			lvClubs.removeFooterView(footView);
			initClubData();
		}
	};
	
    // 初始化社团列表
    public void initClubData(){
    	// Starts a new task only when none is running; a call during a load is dropped, although a
    	// footer click has already raised nowPage.
    	if(getClubs == null || getClubs.getStatus() != AsyncTask.Status.RUNNING){
    		getClubs = new InitTask();
    		getClubs.setListener(mInitTaskListener);
    		TaskParams params = new TaskParams();
    		getClubs.execute(params);
    	}
    }
	
	/**
	 * 加载数据	
	 */
	private void loadData(){
		// Runs on the task's background thread; refreshView reads mClubs on the UI thread once the
		// task has finished.
		mClubs = new ArrayList<SocietiesInfo>();
		switch (curType) {
		case MYCLUB:
			mClubs = NdWeiboManager.getInstance(mContext).getSocietiesFromLocal(1);
			break;
		case ALLCLUB:
			mClubs = NdWeiboManager.getInstance(mContext).getSocietiesFromLocal(10);
			break;
		default:
			break;
		}
	}
	
	private TaskListener mInitTaskListener = new TaskAdapter(){
    	@Override
		public void onPostExecute(GenericTask task, TaskResult result){
    		refreshView();
		}
    };
    
    /**
     * 初始化任务
     *
     */
    class InitTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			loadData();
			return TaskResult.OK; 
		}	
    }
	
	/**
	 * 刷新界面	
	 */
	private void refreshView() {
		// Fixed sample entries go after the loaded clubs: one for every list, and a second only
		// for the all-clubs list.
		SocietiesInfo society = new SocietiesInfo();
        society.nickname = getResources().getString(R.string.fz_university_greent_eyes);
        society.sign = getResources().getString(R.string.green_eyes_sign);
        society.rank = 1;
        society.lift = 1;
        society.flowers = 3684;
        society.following = 1;
        
        mClubs.add(society);
        
        if(curType == ALLCLUB){
            SocietiesInfo society2 = new SocietiesInfo();
            society2.nickname = getResources().getString(R.string.fz_university_org_federation);
            society2.sign = getResources().getString(R.string.org_federation_sign);
            society2.rank = 2;
            society2.lift = -1;
            society2.flowers = 3644;
            society2.following = 0;
            
            mClubs.add(society2);
        }

		if(mClubs == null || mClubs.size() == 0) {
			layoutBlank.setVisibility(View.VISIBLE);
			lvClubs.setVisibility(View.GONE);
			tvBlank.setText(R.string.no_club);
			return;
		} else {
			// Example: nowPage 2 with three clubs gives 3 >= 2*1, so the footer is added; the
			// all-clubs list never gets one.
			if(curType == MYCLUB && mClubs.size() >= nowPage*COUNT) {
				lvClubs.addFooterView(footView);
			}
			layoutBlank.setVisibility(View.GONE);
			lvClubs.setVisibility(View.VISIBLE);
		}
		mAdapter.setClubList(mClubs);
		// Setting the adapter again after a footer may have been added lets the ListView wrap the
		// adapter together with that footer.
		lvClubs.setAdapter(mAdapter);
	}
}
