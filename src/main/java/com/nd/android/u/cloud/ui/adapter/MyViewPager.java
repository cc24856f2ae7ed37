/*
 * A plain ViewPager subclass with only the two constructors, so layouts can declare it under this
 * name. Its behavior is the same as ViewPager's.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 布局中使用的分页控件，标题由 TitlePageIndicatorExl 显示
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
