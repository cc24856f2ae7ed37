/*
 * Abstract friend-search screen that shows a recommended-friends panel until the user searches,
 * then shows paged search results. onCreate loads the layout and runs initComponent,
 * initComponentValue (which starts the recommendation load) and initEvent. A non-empty query goes
 * through onSearchChange to searchUser, whose SearchUserTask calls the subclass's doSearch in the
 * background; the task listener then replaces or appends contractList. Scrolling to the bottom and
 * stopping there loads the next page through moreSearchFriend. onSearchCancel stops the search and
 * brings back the recommendations.
 */
package com.nd.android.u.cloud.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.ui.adapter.RecommendFriendAdapter;
import com.nd.android.u.cloud.ui.adapter.SearchFriendAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.cloud.view.widge.SearchBarWidget;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.CommonFriendInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseSearchActivity extends HeaderActivity implements SearchFriendAdapter.ListStatusListener, SearchBarWidget.OnSearchListener {
	
	protected SearchBarWidget mSearchBarWidget;

	protected ListView lvRecommend;
	protected LinearLayout getMoreView;
	protected LinearLayout layoutRecommend;
	protected LinearLayout no_user_list_foot_layout;
	protected List<SearchContract> contractList;
	protected ListView listView;
	protected SearchFriendAdapter adapter;
	protected RecommendFriendAdapter recommendAdapter;
	protected InputMethodManager imm;
	
	protected LinearLayout inputly;
	
	protected ArrayList<CommonFriendInfo> commonList;
	/**
	 * Match count reported by the first page of a search; paging stops once the loaded size
	 * reaches it.
	 */
	protected int total = 0;
	/**
	 * Incremented after each appended page and reset to zero on a new query.
	 */
	protected int pageNo = 0;
	protected final int pos = 20;
	protected boolean getMoreflag;
	/**
	 * Result count above which the "more" footer is added; it is also the number of recommended
	 * friends requested.
	 */
	protected static final int maxSize = 20;
	/**
	 * Cap on accumulated results: paging stops and the footer is removed at 500 entries.
	 */
	protected static final int maxListSize = 500;
	/**
	 * Set before a page request and cleared when it finishes or fails, or on a new query or
	 * cancel, so repeated idle-scroll events cannot start duplicate page loads.
	 */
	protected boolean isloading = false;
	/**
	 * Cleared while the list is being dragged or flung and returned to HeaderActivity through
	 * canToLoadHeader.
	 */
	protected boolean canLoadHeader = true;
	
	protected GenericTask mSearchUserTask;
	protected GenericTask mGetRecommendList;

	/**
	 * Last non-empty query; page requests reuse it, and cancel clears it.
	 */
	protected String filter = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_contact);
		
		initComponent();
		initComponentValue();
		initEvent();
	}
	
	@Override
	public void initComponent() {
		super.initComponent();
		
		setTitle();
		listView = (ListView)findViewById(R.id.local_search_result_list);
		mSearchBarWidget = (SearchBarWidget) findViewById(R.id.search_bar);
		mSearchBarWidget.setOnSearchListener(this);
		layoutRecommend = (LinearLayout) findViewById(R.id.layoutRecommend);
		lvRecommend = (ListView) findViewById(R.id.lvRecommend);
		getMoreView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_more_list_foot, null);
		no_user_list_foot_layout = (LinearLayout)findViewById(R.id.no_user_list_foot_layout);
	}
	
	@Override
	public boolean canToLoadHeader() {
		return canLoadHeader;
	}
	
	@Override
	protected void initComponentValue() {
		// contractList is still null here, so the search adapter starts with no data until the
		// first result arrives.
		getRecommend();
		adapter = new SearchFriendAdapter(this, contractList, this);
		listView.setAdapter(adapter);
	}

	public abstract void setTitle();
	
	@Override
	public void initEvent() {
		super.initEvent();
		listView.setTextFilterEnabled(true);
		listView.setDivider(null);
		listView.setOnScrollListener(onScrollListener);
	}
	
	protected TaskListener mSearchUserTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Any finished search, even a failed one, hides the recommendation panel.
			if(layoutRecommend.getVisibility() == View.VISIBLE){
				layoutRecommend.setVisibility(View.GONE);
			}
			if (result == TaskResult.OK) {
				SearchUserTask searchTask = (SearchUserTask)task;
				// A page request appends to the current list, while a first-page request replaces
				// the list and total.
				if (getMoreflag) {
					if (contractList == null) contractList = new ArrayList<SearchContract>();
					contractList.addAll(searchTask.getTempList());
					isloading = false;
					pageNo++;
					showListView(true);
					
					// Example: total 45 gives lists of 20, 40 and then 45, and the footer is
					// removed at 45; with a total of 900 it is removed at 500 instead.
					if (total == contractList.size() || contractList.size() >= maxListSize) {
						listView.removeFooterView(getMoreView);
					}
				} else {
					total = searchTask.getTempTotal();
					contractList = searchTask.getTempList();
					if(0 == total){
						showListView(false);
					}else if (total > maxSize) {
						showListView(true);
						// Setting the adapter again after addFooterView lets the footer show on
						// platform versions that require footers to be added before setAdapter.
						listView.addFooterView(getMoreView);
						listView.setAdapter(adapter);
					} else {
						showListView(true);
					}
				}
			} else {
				if (getMoreflag) {
					// On failure only the loading flag is cleared, so the next idle scroll at the
					// bottom can retry.
					isloading = false;
				}
			}
		}
	};
	
	/**
	 * Runs on the background thread; implementations read the query with getKey and fill the task
	 * with addAll and setTempTotal.
	 */
	public abstract void doSearch(SearchUserTask stask);
	
	public void searchUser(boolean isMoreflag, String key) {
		getMoreflag = isMoreflag;
		// Cancelling a running search leaves only the newest query's task running.
		if(mSearchUserTask != null && mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING){
			mSearchUserTask.cancel(true);
		}
		mSearchUserTask = new SearchUserTask();
		mSearchUserTask.setListener(mSearchUserTaskListener);
		TaskParams params = new TaskParams();
		params.put("key", key);
		mSearchUserTask.execute(params);
	}
	
	protected TaskListener mGetRecommendListListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The recommendation adapter is created on the first completion; the list is pushed
			// and the panel shown only when there are entries.
			if(recommendAdapter == null){
				recommendAdapter = new RecommendFriendAdapter(BaseSearchActivity.this, commonList);
				lvRecommend.setAdapter(recommendAdapter);
				
			}
			if(!(null == commonList || commonList.size() == 0)){
				recommendAdapter.setList(commonList);
				recommendAdapter.notifyDataSetChanged();
				layoutRecommend.setVisibility(View.VISIBLE);
			}
			
		}
	};
	
	public void getRecommend() {
		// A new load starts unless recommendations are already present and a previous load is
		// still running.
		if ( commonList == null || commonList.size() == 0 
				|| mGetRecommendList == null
				|| mGetRecommendList.getStatus() != AsyncTask.Status.RUNNING  ) {
			
			mGetRecommendList = new GetRecommendList();
			mGetRecommendList.setListener(mGetRecommendListListener);
			TaskParams params = new TaskParams();
			mGetRecommendList.execute(params);
		}
	}
	
	public void showListView(boolean hasData){ 
		if(hasData){
			adapter.setList(contractList);
			adapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
			no_user_list_foot_layout.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.GONE);
			no_user_list_foot_layout.setVisibility(View.VISIBLE);
		}
	}
	
	protected AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

			{
				canLoadHeader = true;

				// Example: 25 results plus the footer give a count of 26, so size is 25; if the
				// last visible position is 25, then 25 - 1 equals 25 - 1 and isLast is true.
				int hasFoot = ((ListView) view).getFooterViewsCount();// 脚视图数量
				int size = view.getCount() - hasFoot;// 数量
				boolean isLast = (size - 1) == (view.getLastVisiblePosition() - hasFoot) ? true : false;// 是否滑到底了，逻辑上的最后可视一行是否是最后一行

				// Another page loads only when none is in flight, the bottom is reached, fewer
				// than 500 items are loaded and not every match is loaded yet.
				if (!isloading&&adapter != null && isLast && (size < maxListSize&&size!=total)) {
					moreSearchFriend();
				} else {
					adapter.notifyDataSetChanged();
				}

			}

				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// Header loading is suspended while the list is moving and allowed again in the
				// idle case above.
				canLoadHeader = false;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				canLoadHeader = false;
				break;

			default:
				break;
			}
		}
	};

	public void moreSearchFriend() {
		isloading = true;
		searchUser(true, filter);
	}
	
	@Override
	protected void onDestroy() {
		if (mSearchUserTask != null && mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSearchUserTask.cancel(true);
		}
		super.onDestroy();
	}
	
	@Override
	public  void onSearchChange(String search) {
		// An empty query is ignored; otherwise the paging state is reset before the first-page
		// search.
		if(!search.equals("")){
			pageNo = 0;
			total = 0;
			// The footer is dropped up front; the first-page branch adds it back only when total
			// exceeds maxSize.
			listView.removeFooterView(getMoreView);
			filter = search;
			isloading = false;
			searchUser(false, search);
		}
	}

	@Override
	public void onSearchCancel() {
		if (mSearchUserTask != null && mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSearchUserTask.cancel(true);
		}
		isloading = false;
		// Timer callbacks run off the UI thread, so the view changes are posted through
		// runOnUiThread, and the timer is cancelled after firing so its thread ends.
		final Timer timerClear = new Timer(); 
		timerClear.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						filter = "";
						if (!(null == commonList|| commonList.size()==0)) {
							layoutRecommend.setVisibility(View.VISIBLE);
						}
						listView.setVisibility(View.GONE);
						no_user_list_foot_layout.setVisibility(View.GONE);
					}
				});
				timerClear.cancel();
			}
		}, 50);
	}
	
	protected class SearchUserTask extends GenericTask {
		/**
		 * Filled by doSearch; for a first page this same list object becomes contractList.
		 */
		private List<SearchContract> tempList = new ArrayList<SearchContract>();
		private String key = "";
		private int tempTotal = 0;
		
		public String getKey() {
			return key;
		}
		
		public int getTempTotal() {
			return tempTotal;
		}

		public List<SearchContract> getTempList() {
			return tempList;
		}
		
		public void clearList() {
			tempList.clear();
		}

		public void addAll(List<SearchContract> list) {
			tempList.addAll(list);
		}
		
		public void setTempTotal(int total) {
			tempTotal = total;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// If reading the key fails, key stays empty and doSearch still runs; the task
				// returns OK in every case.
				key = params[0].getString("key");
			} catch (Exception e) {
				e.printStackTrace();
			}
			doSearch(this);
			
			return TaskResult.OK;
		}

	}
	
	protected class GetRecommendList extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// commonList is assigned on the background thread and read by the listener on the UI
			// thread after completion.
			commonList = NdWeiboManager.getInstance(BaseSearchActivity.this).getCommonFriend(0, maxSize);
			return TaskResult.OK;
		}
	}
}
