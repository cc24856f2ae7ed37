/*
 * Replacement, not the original library class: the served TitlePageIndicator (apklib 2.2.3) that
 * also tells a Handler which page is selected (msg.what = page) and can be moved to a page from
 * outside through onPageSelected (only the members the program calls). Its titles are drawn dark on
 * the screens' light backgrounds (the served defaults are white).
 */
package com.viewpagerindicator;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class TitlePageIndicatorExl extends TitlePageIndicator {
	private ViewPager mPager;
	private Handler mHandler;

	public TitlePageIndicatorExl(Context context) {
		this(context, null);
	}

	public TitlePageIndicatorExl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(0xFF666666);
		setSelectedColor(0xFF2F6DB5);
	}

	@Override
	public void setViewPager(ViewPager view) {
		super.setViewPager(view);
		mPager = view;
	}

	public void setmHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onPageSelected(int position) {
		if (mPager != null && mPager.getCurrentItem() != position) {
			mPager.setCurrentItem(position);
			// the pager reports the new page back through this listener
			if (mPager.getCurrentItem() == position)
				return;
		}
		super.onPageSelected(position);
		if (mHandler != null)
			mHandler.sendEmptyMessage(position);
	}
}
