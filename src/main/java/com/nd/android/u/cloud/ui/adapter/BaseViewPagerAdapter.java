/*
 * A PagerAdapter over a fixed list of views, with one page per view and titles taken from a
 * parallel list for a title indicator. Views are made by the caller and reused. The adapter only
 * adds them to the pager and removes them again.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;

/**
 * 以现成的视图为页的分页适配器，每页标题取自标题列表
 */
public class BaseViewPagerAdapter extends PagerAdapter implements TitleProvider {
	protected ArrayList<View> mListViews;
	protected ArrayList<String> mTitleList;

	public BaseViewPagerAdapter(ArrayList<View> mListViews, ArrayList<String> mTitleList) {
		this.mListViews = mListViews;
		this.mTitleList = mTitleList;
	}

	@Override
	public int getCount() {
		// A null view list gives zero pages.
		return mListViews == null ? 0 : mListViews.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = mListViews.get(position);
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, so identity comparison is enough.
		return view == object;
	}

	@Override
	public String getTitle(int position) {
		// Pages without a matching title, or all pages when the list is null, get an empty title.
		if (mTitleList != null && position < mTitleList.size())
			return mTitleList.get(position);
		return "";
	}
}
