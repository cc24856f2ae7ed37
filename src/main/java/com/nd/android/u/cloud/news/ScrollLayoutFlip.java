/*
 * A horizontal pager view. Each child is laid out side by side at full width, and the view scrolls
 * its own content to show one child at a time. Touch handling takes over the gesture once a
 * horizontal move passes the touch slop. Releasing after more than a third of a screen snaps to
 * the next or previous child, and any smaller move returns to the current one. mCurScreen is the
 * shared state: measure, layout and snapping all turn it into a scroll offset of mCurScreen times
 * the width.
 */
package com.nd.android.u.cloud.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分屏的容器：每个子视图占一屏，左右拖动翻到相邻一屏，松手后对齐到整屏。
 */
public class ScrollLayoutFlip extends ViewGroup {
	private static final int SNAP_DURATION = 300;

	private Scroller mScroller;
	private int mCurScreen;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mDownX;
	private boolean mIsBeingDragged;

	public ScrollLayoutFlip(Context context) {
		this(context, null);
	}

	public ScrollLayoutFlip(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The height is the tallest child's height, adjusted to the parent's spec.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
		// The scroll offset is reapplied here so that a width change, such as on rotation, keeps
		// the current screen aligned.
		scrollTo(mCurScreen * getMeasuredWidth(), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i covers x from i*width to (i+1)*width, so a scrollX of i*width shows exactly
			// that child.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
	}

	/**
	 * 直接显示第 whichScreen 屏（越界时取最近的一屏）
	 */
	public void setToScreen(int whichScreen) {
		mCurScreen = clampScreen(whichScreen);
		mScroller.forceFinished(true);
		scrollTo(mCurScreen * getWidth(), 0);
	}

	/**
	 * 外层列表开始滚动时调用：放弃拖动，回到当前整屏
	 */
	public void foucsOutScroll() {
		mIsBeingDragged = false;
		snapToScreen(mCurScreen);
	}

	private int clampScreen(int whichScreen) {
		// With no children this returns 0, because max(0, -1) is 0.
		return Math.max(0, Math.min(whichScreen, getChildCount() - 1));
	}

	private void snapToScreen(int whichScreen) {
		mCurScreen = clampScreen(whichScreen);
		int dx = mCurScreen * getWidth() - getScrollX();
		// The animation starts from the current position, which may sit between screens after a
		// drag. computeScroll then drives it frame by frame.
		mScroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Posting another invalidate keeps frames coming until the Scroller says it has
			// finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = mDownX = ev.getX();
			// A touch during a snap animation is taken at once, so the user can catch the page
			// while it is moving.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// The distance is measured from the down point, not the last move, so slow drags still
			// cross the slop.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mIsBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastMotionX = mDownX = x;
			return true;
		case MotionEvent.ACTION_MOVE:
			// This stops a scrolling parent, such as a list, from taking the gesture once the
			// pager is dragging.
			getParent().requestDisallowInterceptTouchEvent(true);
			// Content follows the finger. Moving right by 10px gives scrollBy(-10), which shows
			// more of the left screen.
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 拖过三分之一屏即翻到相邻一屏
			float moved = mDownX - x;
			// With a 900px width the threshold is 300, so a 350px leftward drag goes to the next
			// screen and a 200px drag returns to the current one. Clamping stops at the first and
			// last screens.
			if (moved > getWidth() / 3) {
				snapToScreen(mCurScreen + 1);
			} else if (moved < -getWidth() / 3) {
				snapToScreen(mCurScreen - 1);
			} else {
				snapToScreen(mCurScreen);
			}
			mIsBeingDragged = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
