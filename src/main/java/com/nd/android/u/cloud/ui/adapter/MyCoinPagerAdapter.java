/*
 * Reuses BaseViewPagerAdapter without adding anything, as the pager adapter for the coin account
 * screen.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * 我的校园币页面（明细、购买鲜花）的分页适配器
 */
public class MyCoinPagerAdapter extends BaseViewPagerAdapter {

	public MyCoinPagerAdapter(ArrayList<View> mListViews, ArrayList<String> mTitleList) {
		super(mListViews, mTitleList);
	}
}
