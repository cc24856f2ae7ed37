/*
 * Shows smileys in a swipeable pager whose pages and page count come from SmileyFragmentAdapter.
 */
package com.nd.android.u.weibo.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.nd.android.u.oap.sass.R;

public class SmileyActivity extends FragmentActivity {
	
	/**
	 * Smileys per page; both the pager's page count and the grid adapter's slicing use this value.
	 */
	public final static int PAGE_ITEM_SIZE = 25;
	
	private SmileyFragmentAdapter mAdapter;
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smiley);
		
		mAdapter = new SmileyFragmentAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.smile_pager);
        viewPager.setAdapter(mAdapter);
		
	}
}
