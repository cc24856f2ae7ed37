/*
 * Shows a two-page pager, for coin usage details and flower purchase, under a title indicator, and
 * reports back to the caller on exit. initData builds the page views and their titles in matching
 * order, and initComponent hands both lists to the pager adapter. The header back button and the
 * back key both go through doBack. It returns RESULT_OK with coin and flower values from whichever
 * pages have loaded data, or RESULT_CANCELED when neither has. Each page view is initialised after
 * the pager is built and gets its own onDestroy when the activity ends.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.u.cloud.ui.adapter.MyCoinPagerAdapter;
import com.nd.android.u.cloud.ui.adapter.MyViewPager;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.cloud.view.widge.CoinDetailView;
import com.nd.android.u.cloud.view.widge.PurchaseFlowerView;
import com.nd.android.u.oap.sass.R;
import com.viewpagerindicator.TitlePageIndicatorExl;

import java.util.ArrayList;

public class MyCoinActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "MyCoinActivity";
	
	/**
	 * Page indexes, matching the order the views are added in initData.
	 */
	public static final int FIRST_VIEW  = 0;
	public static final int SECOND_VIEW = 1;
	
	//view
	private Button mHeaderLeftBtn; // 返回按钮
	private MyViewPager pager;
	private TitlePageIndicatorExl indicator;
	private TextView title;

	private ArrayList<View> mListViews;
	private ArrayList<String> mTitleList;
	protected MyCoinPagerAdapter waterfallAdapter;

	
	//第一项：金币使用详情
	private CoinDetailView mFirstView;
	//第二项：我的花朵
	private PurchaseFlowerView mSecondView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendflower);
		initComponent();	
		initEvent();
		
		// The pages are created in initData, called from initComponent, so init runs only once
		// they exist and are attached to the pager.
		if (mFirstView != null){
			mFirstView.init();
		}
		if (mSecondView != null){
			mSecondView.init();
		}
	}

	


	protected void initComponent() {
		mHeaderLeftBtn = (Button) findViewById(R.id.header_btn_left);
		title = (TextView) findViewById(R.id.header_text_title);
		title.setText(getString(R.string.my_coin));
		initData();
		
		// Titles and views are paired by index, so the two lists must keep the same order and
		// length.
		waterfallAdapter = new MyCoinPagerAdapter(mListViews,mTitleList);
		pager = (MyViewPager) findViewById(R.id.sendflower_layout_pager);
		pager.setAdapter(waterfallAdapter);
		indicator = (TitlePageIndicatorExl) findViewById(R.id.sendflower_indicator);
		indicator.setViewPager(pager);
		indicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);
		indicator.setmHandler(handler);		
	}	
	
	public void initData()	{
		mTitleList = new ArrayList<String>();
		mTitleList.add(getString(R.string.coin_detail));		
		mTitleList.add(getString(R.string.purchase));
		mListViews = new ArrayList<View>();
		
		//初始化CoinDetailView
		mFirstView = new CoinDetailView(this);		
		mListViews.add(mFirstView);			
		//我的花朵
		mSecondView =  new PurchaseFlowerView(this);
		mListViews.add(mSecondView);
	}
	

	protected void initEvent() {
		super.initEvent();
		mHeaderLeftBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy(){
		if (mListViews != null){
			// Each page gets its own teardown; views of any other type are skipped.
			for(View view : mListViews){
				if (view instanceof CoinDetailView){
					((CoinDetailView) view).onDestroy();
				}else if (view instanceof PurchaseFlowerView){
					((PurchaseFlowerView) view).onDestroy();
				}
			}
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the header back button registers this listener, so any click here means back.
		doBack();
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// doBack already finishes the activity; the key event is still passed to the
			// superclass afterwards.
			doBack();			
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private void doBack(){
		Intent intent = new Intent();		
		// Extras are added only for pages that report having fetched data, e.g. coins loaded and
		// flowers not gives RESULT_OK with KEYMYCOIN alone.
		if (!mFirstView.getIsGetData() && !mSecondView.getIsGetData()) {
			setResult(RESULT_CANCELED, intent);
		} else {
			if (mFirstView.getIsGetData()) {
				intent.putExtra("KEYMYCOIN", mFirstView.getMyCoin());
			}
			if (mSecondView.getIsGetData()){
				intent.putExtra("KEYMYFLOWER", mSecondView.getMyFlower());
			}
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	public void notifyCoinChange(float coin){
		// Lets outside code push a new coin value into the detail page.
		mFirstView.updateCoin(coin);
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};
	

}
