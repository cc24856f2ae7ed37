/*
 * A pull-to-refresh ListView. A header, hidden by a negative top padding equal to its measured
 * height, is revealed as the user drags down from the top of the list. onTouchEvent moves a state
 * machine DONE → PULL → RELEASE → REFRESHING, and a release in RELEASE calls onRefresh. The caller
 * must then call onRefreshComplete to hide the header and return to DONE. Every event still
 * reaches ListView, so normal scrolling keeps working.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.u.oap.sass.R;

/**
 * 下拉刷新的列表：首行为提示头，在顶部下拉超过头的高度后松开即刷新(用于加载更早的消息)
 */
public class ScrollListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View mHeader;
	private TextView mTips;
	private ProgressBar mProgress;
	private int mHeaderHeight;
	private int mState = DONE;
	/**
	 * Holds the Y where the pull began, or -1 when the gesture did not start with the first row
	 * visible.
	 */
	private float mStartY = -1;
	private String[] mStatusTitles;
	private OnRefreshListener mRefreshListener;

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = LayoutInflater.from(context).inflate(R.layout.scroll_head, null);
		mTips = (TextView) mHeader.findViewById(R.id.head_tipsTextView);
		mProgress = (ProgressBar) mHeader.findViewById(R.id.head_progressBar);
		mHeader.measure(0, 0);
		// Kept at least 1, so a pull must have a positive length to reach RELEASE.
		mHeaderHeight = Math.max(mHeader.getMeasuredHeight(), 1);
		mHeader.setPadding(0, -mHeaderHeight, 0, 0);
		// Added as a header that cannot be selected, so it takes position 0 and data rows start at
		// 1.
		addHeaderView(mHeader, null, false);
		mStatusTitles = new String[] { context.getString(R.string.loosen_to_get_talk_msg),
				context.getString(R.string.drop_down_to_get_talk_msg), context.getString(R.string.getting_talk_msg) };
		showState();
	}

	/**
	 * 提示文字：松开刷新、下拉刷新、刷新中
	 */
	public void setStatusTitles(String[] titles) {
		// The array needs at least three entries, which showState reads as release, pull and
		// refreshing.
		mStatusTitles = titles;
		showState();
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mState = DONE;
		mHeader.setPadding(0, -mHeaderHeight, 0, 0);
		showState();
	}

	/**
	 * 坐标处的行(含提示头)，没有时为 -1
	 */
	public int getPosition(int x, int y) {
		return pointToPosition(x, y);
	}

	private void showState() {
		mProgress.setVisibility(mState == REFRESHING ? View.VISIBLE : View.GONE);
		// RELEASE picks index 0, REFRESHING picks index 2, and DONE and PULL pick index 1.
		mTips.setText(mStatusTitles[mState == RELEASE ? 0 : mState == REFRESHING ? 2 : 1]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Covers a gesture that began lower in the list and scrolled up until the first row
			// came into view.
			if (mStartY < 0 && getFirstVisiblePosition() == 0) {
				mStartY = ev.getY();
			}
			if (mStartY >= 0 && mState != REFRESHING) {
				// Finger travel is halved. With an 80 px header, a 100 px drag gives pull 50
				// (PULL, padding -30) and a 200 px drag gives pull 100 (RELEASE, padding 20).
				int pull = (int) ((ev.getY() - mStartY) / 2);
				if (pull > 0) {
					mState = pull >= mHeaderHeight ? RELEASE : PULL;
					mHeader.setPadding(0, pull - mHeaderHeight, 0, 0);
					showState();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only RELEASE starts a refresh; the header is then fully shown and stays so until
			// onRefreshComplete.
			if (mState == RELEASE) {
				mState = REFRESHING;
				mHeader.setPadding(0, 0, 0, 0);
				showState();
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			} else if (mState == PULL) {
				onRefreshComplete();
			}
			mStartY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture hides the header, but a refresh already running is left alone.
			if (mState == PULL || mState == RELEASE) {
				onRefreshComplete();
			}
			mStartY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
