/*
 * Forwards every scroll change to the OnScrollListener. It first calls onAutoScroll with the raw
 * positions, then exactly one of onTop, onBottom or onScroll, depending on the vertical offset.
 * The bottom check compares the offset plus this view's height with the measured height of the
 * first child, which is looked up on the first scroll.
 */
package com.nd.android.u.cloud.view.widge.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 瀑布流的滚动容器：滚动时通知监听者，并报告是否到达顶部或底部
 */
public class LazyScrollView extends ScrollView {
	private View view;
	private OnScrollListener onScrollListener;

	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 取得滚动的内容视图，用于判断是否到达底部
	 */
	public void getView() {
		view = getChildAt(0);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null)
			return;
		onScrollListener.onAutoScroll(l, t, oldl, oldt);
		if (view == null)
			getView();
		if (t <= 0) {
			onScrollListener.onTop();
		} else if (view != null && t + getHeight() >= view.getMeasuredHeight()) {
			onScrollListener.onBottom();
		} else {
			onScrollListener.onScroll();
		}
	}

	public interface OnScrollListener {
		void onBottom();

		void onTop();

		void onScroll();

		void onAutoScroll(int l, int t, int oldl, int oldt);
	}
}
