/*
 * Stand-in for the sliding-menu library's SlidingMenu (outside code that can't be had): the content
 * view lies above a menu and slides aside to show it. Only the members the app calls.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	/** the menu on the left, the secondary menu on the right */
	public static final int LEFT_RIGHT = 2;
	/** the menu is dragged out only from the edge of the content */
	public static final int TOUCHMODE_MARGIN = 1;

	private final FrameLayout mMenu;
	private final FrameLayout mSecondaryMenu;
	private final FrameLayout mContent;
	private int mMode = LEFT;
	private int mOffset;
	private float mScrollScale = 0.33f;
	private final int mMargin;
	/** content position: 0 closed, +1 the left side's menu open, -1 the right side's */
	private int mOpen;
	private float mDownX;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mMenu = new FrameLayout(context);
		mSecondaryMenu = new FrameLayout(context);
		mContent = new FrameLayout(context);
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mSecondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
		setMode(LEFT);
	}

	public void setContent(View view) {
		mContent.removeAllViews();
		mContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		mMenu.removeAllViews();
		mMenu.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** the right menu of LEFT_RIGHT (the side opposite the menu's) */
	public void setSecondaryMenu(View view) {
		mSecondaryMenu.removeAllViews();
		mSecondaryMenu.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		mMode = mode;
		((LayoutParams) mMenu.getLayoutParams()).gravity = mode == RIGHT ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT;
		((LayoutParams) mSecondaryMenu.getLayoutParams()).gravity = mode == RIGHT ? android.view.Gravity.LEFT : android.view.Gravity.RIGHT;
		requestLayout();
		place(0);
	}

	public void setTouchModeAbove(int mode) {
		// only TOUCHMODE_MARGIN exists here
	}

	public void setBehindOffsetRes(int resId) {
		mOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
	}

	public void showMenu() {
		open(mMode == RIGHT ? -1 : 1);
	}

	public void showSecondaryMenu() {
		open(mMode == LEFT ? 1 : -1);
	}

	public void showContent() {
		open(0);
	}

	public boolean isMenuShowing() {
		return mOpen != 0;
	}

	private int menuWidth() {
		return Math.max(getWidth() - mOffset, 0);
	}

	private void open(int side) {
		mOpen = side;
		place(side * menuWidth());
	}

	/** puts the content at x and shows the menu on the side it uncovers */
	private void place(float x) {
		mContent.setTranslationX(x);
		View left = mMode == RIGHT ? mSecondaryMenu : mMenu;
		View right = mMode == RIGHT ? mMenu : mSecondaryMenu;
		left.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		right.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
		float rest = menuWidth() - Math.abs(x);
		left.setTranslationX(-rest * mScrollScale);
		right.setTranslationX(rest * mScrollScale);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = Math.max(MeasureSpec.getSize(widthMeasureSpec) - mOffset, 0);
		mMenu.getLayoutParams().width = w;
		mSecondaryMenu.getLayoutParams().width = w;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		open(mOpen);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			float left = mContent.getTranslationX(), right = left + getWidth();
			// an open menu: a touch on the content beside it; closed: a touch at an edge
			mDragging = mOpen != 0 ? (mDownX >= left && mDownX <= right)
					: (mDownX < mMargin || mDownX > getWidth() - mMargin);
		}
		return mDragging && (mOpen != 0 || ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return super.onTouchEvent(ev);
		}
		float start = mOpen * menuWidth();
		float x = Math.max(-menuWidth(), Math.min(menuWidth(), start + ev.getX() - mDownX));
		if (getChildMenu(x).getChildCount() == 0) {
			x = 0;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			place(x);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			if (Math.abs(ev.getX() - mDownX) < mMargin / 4 && mOpen != 0) {
				open(0);
			} else {
				open(Math.abs(x) > menuWidth() / 2 ? (x > 0 ? 1 : -1) : 0);
			}
			break;
		}
		return true;
	}

	private ViewGroup getChildMenu(float x) {
		boolean leftSide = x > 0;
		return (mMode == RIGHT) == leftSide ? mSecondaryMenu : mMenu;
	}
}
