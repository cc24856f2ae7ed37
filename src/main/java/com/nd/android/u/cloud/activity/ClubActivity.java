/*
 * Shows two pages of club lists, all clubs and the user's own clubs, in a swipeable pager with a
 * title indicator, plus a local search that replaces the pager with a result list. _onCreate finds
 * the views, fills the pager through initData, loads both lists and then attaches the listeners.
 * The search button's caption also acts as its state: the text watcher sets it to search or
 * cancel, and onClick reads that caption to decide whether to run a search or close the search
 * bar. A local broadcast of ACTION_ADD_CLUB makes both lists reload their data until onDestroy
 * unregisters the receiver.
 */
package com.nd.android.u.cloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.ui.adapter.BaseViewPagerAdapter;
import com.nd.android.u.cloud.ui.adapter.ClubListAdapter;
import com.nd.android.u.cloud.ui.adapter.MyViewPager;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.cloud.view.widge.ClubListView;
import com.nd.android.u.oap.sass.R;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.SocietiesInfo;
import com.viewpagerindicator.TitlePageIndicatorExl;

import java.util.ArrayList;

public class ClubActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Action of the local broadcast that reloads both club lists; ClubApproval sends it after an
	 * application is approved.
	 */
	public static final String ACTION_ADD_CLUB = "com.nd.android.xy.addclub";
	
	//ActionBar
	private ImageView ivCreateClub;//创建俱乐部
	private ImageView ivSearchClub;//查找俱乐部
	
	//搜索俱乐部Layout
	private View llSearch;
	private View rlHeader;
	
	private EditText etSearch; //俱乐部查询框
	private Button tvSearch;   //查询按钮
	private View llContent;    //位于viewpager内
	private ListView lvSearchContent;  //查询结果列表
	private View tvBlank;    //无任何符合条件结果显示
	private ImageView ivClear;//清除搜索框的文字
	
	private MyViewPager pager;	
	private TitlePageIndicatorExl indicator;
	private BaseViewPagerAdapter mClubAdapter;
	private ArrayList<String> mTitleList;
	private ArrayList<View> mListViews;
	
	/**
	 * Page indexes, matching the order in which initData adds the views to mListViews.
	 */
	public static final int FIRST_VIEW = 0;//view 顺序
	public static final int SECOND_VIEW = 1;

	/**
	 * Tags set on the two list views so each page can be told apart.
	 */
	public static final String FIRST_INTENT_TAG = "first";
	public static final String SECOND_INTENT_TAG = "second";
	
    /**
     * Registered in initComponent and unregistered in onDestroy, so it only reacts while this
     * activity exists.
     */
    private UpdateClubListBroadcast mBroadcast;
	private ClubListView firstView;
	private ClubListView secondView;
	
	/*搜索*/
	private ClubListAdapter mAdapter;
	private ArrayList<SocietiesInfo> mClubs;
    
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.club);
		initComponent();
		initEvent();
		return super._onCreate(savedInstanceState);
	}

	@Override
	protected void initComponent() {
		pager = (MyViewPager) findViewById(R.id.sendflower_layout_pager);
		
		//ActionBar
		ivCreateClub = (ImageView) findViewById(R.id.ivCreateClub);
		ivSearchClub = (ImageView) findViewById(R.id.ivSearchClub);
		
		//Search
		llSearch = findViewById(R.id.llSearch);
		rlHeader = findViewById(R.id.layout_header);
		etSearch = (EditText) findViewById(R.id.etSearch);
		tvSearch = (Button) findViewById(R.id.tvSearch);
		llContent = findViewById(R.id.llContent);
		lvSearchContent = (ListView) findViewById(R.id.lvSearchContent);
		ivClear = (ImageView) findViewById(R.id.ivClear);
		tvBlank = findViewById(com.nd.android.u.chat.R.id.tvBlank);
		
		// initData must run before the adapter is built, because the adapter takes the title and
		// view lists it creates; the lists are index-aligned, so title 0 labels page 0.
		initData();
		mClubAdapter = new BaseViewPagerAdapter(mListViews, mTitleList);
		pager = (MyViewPager) findViewById(R.id.sendflower_layout_pager);
		pager.setAdapter(mClubAdapter);
		indicator = (TitlePageIndicatorExl) findViewById(R.id.sendflower_indicator);
		indicator.setViewPager(pager);
		// The indicator is bound to the pager only after the pager has its adapter, so it can read
		// the page titles.
		indicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);
		
		//第一次进入必须初始化
		initClubListView();
		
		// Listens for the add-club action so a new club shows up in both pages without reopening
		// this screen.
		mBroadcast = new UpdateClubListBroadcast();
	    IntentFilter filter = new IntentFilter(ACTION_ADD_CLUB);
	    LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcast, filter);

	}
	
	/**
	 * The null checks cover calls made before initData has created the views; each view reloads
	 * its own data.
	 */
	private void initClubListView(){
		if (firstView != null) {
			firstView.initClubData();
		}
		if (secondView != null) {
			secondView.initClubData();
		}
	}

	private void initData() {
		((TextView) findViewById(R.id.header_text_title)).setText(R.string.club);
		mTitleList = new ArrayList<String>();
		mTitleList.add(getString(R.string.all_club));
		mTitleList.add(getString(R.string.my_club));
		mListViews = new ArrayList<View>();
		// 全部俱乐部
		firstView = new ClubListView(this, ClubListView.ALLCLUB);
		firstView.setTag(FIRST_INTENT_TAG);
		mListViews.add(firstView);
		
		// 我的俱乐部
		secondView = new ClubListView(this, ClubListView.MYCLUB);
		secondView.setTag(SECOND_INTENT_TAG);
		mListViews.add(secondView);

	}

	@Override
	protected void initEvent() {
		ivCreateClub.setOnClickListener(this);
		ivSearchClub.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		etSearch.addTextChangedListener(serachWatcher);
		lvSearchContent.setOnItemClickListener(toClubCenter);
		ivClear.setOnClickListener(this);
	}
	
	 /**
	  * Any typed character turns the button into a search button and empty text turns it into
	  * cancel; onClick depends on this caption.
	  */
	 private TextWatcher serachWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					tvSearch.setText(R.string.begin_to_search);
				}else {
					tvSearch.setText(R.string.cancel);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		
	 private AdapterView.OnItemClickListener toClubCenter = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Takes the club from the row view's tag_second tag rather than by list position,
				// and passes it to ClubManageActivity as the serializable extra SocietiesInfo.
				SocietiesInfo info = (SocietiesInfo) view.getTag(R.id.tag_second);
				Intent intent = new Intent(ClubActivity.this, ClubManageActivity.class);
				Bundle extras = new Bundle();
				extras.putSerializable("SocietiesInfo", info);
				intent.putExtras(extras);
				startActivity(intent);
			}
		};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivCreateClub://创建俱乐部
			startActivity(new Intent(ClubActivity.this, ClubApproval.class));
			break;
		case R.id.ivSearchClub://查找
			// Swaps the title header for the search bar; the pager stays visible until a search
			// returns results.
			rlHeader.setVisibility(View.GONE);
			llSearch.setVisibility(View.VISIBLE);
			break;
		case R.id.tvSearch://开始搜索
			// A cancel caption means nothing is typed or a search has already run, so this tap
			// closes the search and restores the header and pager.
			if (((TextView)v).getText().equals(getResources().getString(R.string.cancel))) {
				rlHeader.setVisibility(View.VISIBLE);
				llSearch.setVisibility(View.GONE);
				lvSearchContent.setVisibility(View.GONE);
				tvBlank.setVisibility(View.GONE);
				llContent.setVisibility(View.VISIBLE);
				break;
			}
			// Input is trimmed, so text made only of spaces counts as empty and only shows a
			// toast.
			String search = etSearch.getText().toString().trim();
			if (search.length() == 0) {
				ToastUtils.display(ClubActivity.this, R.string.please_enter_search_key);
				break;
			}
			// Queries the local store through NdWeiboManager; a null or empty result shows the
			// blank view and hides both the pager and the result list.
			mClubs = NdWeiboManager.getInstance(ClubActivity.this).searchSocietiesFromLocal(10, search);
			if (mClubs == null || mClubs.size() == 0) {
				tvBlank.setVisibility(View.VISIBLE);
				llContent.setVisibility(View.GONE);
				lvSearchContent.setVisibility(View.GONE);
				break;
			}
			// The adapter is created on the first successful search and reused afterwards with the
			// new list.
			if (mAdapter == null) {
				mAdapter = new ClubListAdapter(this, mClubs);
				lvSearchContent.setAdapter(mAdapter);
			}else {
				mAdapter.setClubList(mClubs);
				mAdapter.notifyDataSetChanged();
			}
			// The caption becomes cancel so the next tap closes the search; the watcher does not
			// fire here because the field's text is unchanged.
			tvSearch.setText(R.string.cancel);
			tvBlank.setVisibility(View.GONE);
			llContent.setVisibility(View.GONE);
			lvSearchContent.setVisibility(View.VISIBLE);
			
			break;
		case R.id.ivClear: //清除搜索框内容
			// Clearing the field fires the text watcher, which switches the button caption back to
			// cancel.
			etSearch.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Unregisters the receiver so broadcasts no longer reach a destroyed activity.
        LocalBroadcastManager.getInstance(ClubActivity.this).unregisterReceiver(mBroadcast);
	}
	
	/**
	 * Reloads both pages whenever ACTION_ADD_CLUB arrives, whatever the intent's extras.
	 */
	class UpdateClubListBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			initClubListView();
		}
	}
}
