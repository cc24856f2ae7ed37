/*
 * Replacement for the paging view: shows one adapter view at a time, full size; a horizontal drag
 * of a third of the width moves to the next or previous page.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	int mCurrent;
	private View mView;
	private CircleFlowIndicator mIndicator;
	private ViewSwitchListener mSwitchListener;
	private Handler mHandler;
	private float mDownX;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setSelection(Math.min(mCurrent, Math.max(0, getCount() - 1)));
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mCurrent = 0;
		setSelection(0);
	}

	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public View getSelectedView() {
		return mView;
	}

	/**
	 * The library's ViewFlow keeps neighbouring views and scrolls between them. This method
	 * instead builds only the selected page's view anew, without animation.
	 */
	@Override
	public void setSelection(int position) {
		removeAllViewsInLayout();
		mView = null;
		if (position < 0 || position >= getCount()) {
			requestLayout();
			return;
		}
		mCurrent = position;
		mView = mAdapter.getView(position, null, this);
		addViewInLayout(mView, 0, generateDefaultLayoutParams(), true);
		requestLayout();
		invalidate();
		if (mIndicator != null) {
			mIndicator.onSwitched(position, getCount());
		}
		if (mSwitchListener != null) {
			mSwitchListener.onSwitched(mView, position);
		}
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setViewFlow(this);
		mIndicator.onSwitched(mCurrent, getCount());
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mSwitchListener = listener;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		setSelection(mCurrent);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mView != null) {
			mView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mView != null) {
			mView.layout(0, 0, right - left, bottom - top);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > getWidth() / 10f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			return true;
		// A page changes only on release, after a drag over a third of the width. The library also
		// flings by velocity and scrolls.
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			if (dx < -getWidth() / 3f && mCurrent < getCount() - 1) {
				setSelection(mCurrent + 1);
			} else if (dx > getWidth() / 3f && mCurrent > 0) {
				setSelection(mCurrent - 1);
			}
			return true;
		}
		return true;
	}
}
