/*
 * Reuses BaseViewPagerAdapter's behavior without changes, under a name for the photo wall screens.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * 照片墙（瀑布流与宫格）的分页适配器
 */
public class MainPagerAdapter extends BaseViewPagerAdapter {

	public MainPagerAdapter(ArrayList<View> mListViews, ArrayList<String> mTitleList) {
		super(mListViews, mTitleList);
	}
}
