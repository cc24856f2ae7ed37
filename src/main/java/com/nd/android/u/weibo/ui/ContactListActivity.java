/*
 * Lets the user pick a contact to mention. A typed keyword searches contacts in pages of
 * PAGE_SIZE, and an empty keyword lists users returned by getAtListByRand. Each text change starts
 * a page-0 search through doSearch, which first cancels a still-running GetSearchFriendTask;
 * reaching the last row requests the next page for the same keyword. Results land in
 * mSearchcontractList, which FriendListAdapter renders with avatars from a cached ImageFetcher.
 * Tapping a row returns "@name " with RESULT_OK and finishes.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.chat.R;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.weibo.util.ImageCache;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.AttentionUserInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, TextWatcher{
	/**
	 * Avatar loader. Its work pauses while the list flings, and its cache follows the activity
	 * lifecycle in onResume, onPause and onDestroy.
	 */
	private ImageFetcher mAvatarFetcher;
	
	private static final String IMAGE_CACHE_DIR = "thumbs";
	
	/**
	 * Shared by the task, the adapter and the click handler. It is replaced on page 0 and appended
	 * to on later pages.
	 */
	private List<SearchContract> mSearchcontractList;

	
	private PullToRefreshListView mlistView;
	
	private FriendListAdapter mAdapter;
	
	private static final int PAGE_SIZE = 50;
	
	/**
	 * The most recent search task; doSearch cancels it if it is still running before starting
	 * another.
	 */
	private GetSearchFriendTask searchTask;
	/**
	 * keyword and currentPage hold the arguments of the latest doSearch call, so the last-item
	 * listener can request the following page.
	 */
	private String keyword = "";
	private int currentPage = 0;
	private TextView mtvNoFriendTip;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);  
        // Set memory cache to 25% of mem class
    	cacheParams.setMemCacheSizePercent(this, 0.25f);       	
        // Decoded avatars are sized to the FaceImgtSize dimension, and fade-in is turned off.
        mAvatarFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.FaceImgtSize));
        mAvatarFetcher.addImageCache(getSupportFragmentManager(), cacheParams);        
        mAvatarFetcher.setImageFadeIn(false);
        
        setContentView(com.nd.android.u.oap.sass.R.layout.weibo_at_search_list);
        findViewById(com.nd.android.u.oap.sass.R.id.header_btn_left).setOnClickListener(this);
        ((TextView)findViewById(com.nd.android.u.oap.sass.R.id.header_text_title)).setText(com.nd.android.u.oap.sass.R.string.begin_to_search);
        
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        mlistView = (PullToRefreshListView) findViewById(com.nd.android.u.oap.sass.R.id.people_search_result_list);
        // Pull gestures are off, so the widget serves as a plain list with a last-item callback.
        mlistView.setMode(PullToRefreshBase.Mode.DISABLED);
        mtvNoFriendTip = (TextView) findViewById(com.nd.android.u.oap.sass.R.id.tv_no_friend_tip);
        mlistView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			public void onLastItemVisible() {
				// More rows are requested only for a non-empty keyword and once the list holds at
				// least PAGE_SIZE entries. For example, a first page of 50 rows reaching its end
				// calls doSearch(keyword, 1), while a first page of 30 never pages.
				if (mSearchcontractList != null && !keyword.equals("")
						&& mSearchcontractList.size() >= PAGE_SIZE) {
					doSearch(keyword, ++currentPage);
				}
			}
		});
              
        //foot
        footView = mInflater.inflate(R.layout.list_view_footer, null);
        footView.setSelected(false);
        // Added as a non-selectable footer; it is shown while any page after the first is loading.
        mlistView.getRefreshableView().addFooterView(footView,null,false);  
        
        mlistView.setOnScrollListener(this);
        
        mAdapter = new FriendListAdapter();
		mlistView.setAdapter(mAdapter);
		mlistView.setOnItemClickListener(this);
		
		EditText edtKeyword = (EditText) findViewById(com.nd.android.u.oap.sass.R.id.keyword);
		edtKeyword.addTextChangedListener(this);
		
		// The initial page-0 search with an empty keyword fills the list before anything is typed.
		doSearch("", 0);
    }
    
    private View footView;
    
	/**
	 * Runs one query off the UI thread and merges its result on the UI thread. Its page number
	 * decides whether the footer shows and whether the results replace or extend the list.
	 */
	private class GetSearchFriendTask extends AsyncTask<Void, Void, List<SearchContract>> {
		private String searchString;
		private int page; 
		public GetSearchFriendTask(String pSearchString, int pPage) {
			searchString = pSearchString;
			this.page = pPage;
		}

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (page!=0) {
            	footView.setVisibility(View.VISIBLE);
            }
        }
		
		@Override
		protected List<SearchContract> doInBackground(Void...arg0) {
			List<SearchContract> searchList;
			// A keyword queries the user DAO with the current uid, page and PAGE_SIZE; with no
			// keyword the page number is not used.
			if (!searchString.equals("")) {
				searchList = DaoFactory.getInstance().getOapUserDao().searchContracByKey(GlobalVariable.getInstance().getUid(), page, PAGE_SIZE, searchString);
			}else{

				List<AttentionUserInfo> followlist =NdWeiboManager.getInstance(ContactListActivity.this).getAtListByRand(PAGE_SIZE);
				searchList = new ArrayList<SearchContract>();
				// Each followed user becomes a SearchContract holding only the id and nickname,
				// which is all the adapter and the click handler read.
				for(int i=0;i<followlist.size();i++){
					SearchContract contract = new SearchContract();
					contract.setFid(followlist.get(i).uid);
					contract.setUsername(followlist.get(i).nickname);
					searchList.add(contract);
				}
			}
			return searchList;
		}
		
		@Override
		protected void onPostExecute(List<SearchContract> result) {
			if (page!=0) {
			   footView.setVisibility(View.GONE);
			}
			// A null result leaves the screen unchanged.
			if (result != null) {
				// The no-friend tip replaces the list only when an empty-keyword query returns
				// nothing. An empty keyword-search result on page 0 still shows the list, now
				// empty.
				if (result.size() == 0 && searchString.equals("")) {
					mtvNoFriendTip.setVisibility(View.VISIBLE);
					mlistView.setVisibility(View.GONE);
				} else {
					mtvNoFriendTip.setVisibility(View.GONE);
					mlistView.setVisibility(View.VISIBLE);
					// Page 0 replaces the list, so a new keyword drops the old rows; later pages
					// append.
					if (page == 0) {
						mSearchcontractList = result;
					} else {
						mSearchcontractList.addAll(result);
					}
					mAdapter.notifyDataSetChanged();
				}				
			}
		}
	}
    
    
    public void onClick(View v) {
    	switch (v.getId()) {
    	case com.nd.android.u.oap.sass.R.id.header_btn_left:
        	finish();
        	break;
     	}
    }
    
	    
    private class FriendListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;	
		
		public FriendListAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		}
		
		public int getCount() {
			return mSearchcontractList == null ? 0 : mSearchcontractList.size();
		}

		public SearchContract getItem(int position) {
			return mSearchcontractList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows keep no holder, so both views are looked up on every bind.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(com.nd.android.u.oap.sass.R.layout.weibo_at_search_list_item, null);
			}
			
			SearchContract contact = getItem(position);

			ImageView avatar = (ImageView) convertView.findViewById(com.nd.android.u.oap.sass.R.id.user_item_img_face);
			mAvatarFetcher.loadImage(OapImageSupportCom.getFaceurl(contact.getFid()), avatar);
					
			TextView name = (TextView) convertView.findViewById(com.nd.android.u.oap.sass.R.id.user_item_tx_name);
			name.setText(contact.getUsername());

		
			return convertView;
		}
	};


	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int headerCount = ((ListView)parent).getHeaderViewsCount();
		// ListView positions count header rows, so the header count is subtracted before indexing
		// the data list.
		String username = mSearchcontractList.get(position-headerCount).getUsername();
		Intent intent = new Intent();
		// The caller receives the name under "name", prefixed with @ and followed by a space.
		intent.putExtra("name", "@"+username+" ");
		setResult(RESULT_OK,intent);
		finish(); 
	}


	public void onScroll(AbsListView parent, int firstVisiableItem,int visibleItemCount, int totalItemCount) {		
	}


	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// Pauses avatar loading during a fling and resumes it for any other scroll state.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
			mAvatarFetcher.setPauseWork(true);
		}else{
			mAvatarFetcher.setPauseWork(false);
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        mAvatarFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells pending avatar work to stop early and writes the cache out; onResume turns work
        // back on.
        mAvatarFetcher.setExitTasksEarly(true);
        mAvatarFetcher.flushCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAvatarFetcher.closeCache();
    }
	
    public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every text change starts a fresh search at page 0, which resets paging.
		doSearch(s.toString(), 0);
	}
	
	private void doSearch(String str, int currentPage) {
		keyword = str;
		this.currentPage = currentPage;
		// A running task is cancelled so its rows never merge into the list. The footer is hidden
		// here because a cancelled AsyncTask does not reach onPostExecute.
		if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
			searchTask.cancel(true);
			footView.setVisibility(View.GONE);
		}
		searchTask = new GetSearchFriendTask(str, currentPage);
		searchTask.execute();
	}


}
