/*
 * ListView whose first row is a pull-down hint. Touch handling records the finger's start only
 * when the list is scrolled to the top, switches the hint between pull and release text as the
 * finger moves, and on release past PULL_DISTANCE marks the list refreshing and calls the listener
 * with true. While the list is refreshing, gestures leave the hint alone until onRefreshComplete
 * clears the flag. Every event is still passed to ListView, so normal scrolling keeps working.
 */
package com.nd.teamfile.appwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.R;

/**
 * 下拉刷新的列表：第0行是提示头（下拉时才显示），在顶端下拉超过一定距离后松开即刷新
 */
public class PullToRefreshListView extends ListView {
    /**
     * Measured in pixels of finger travel from the down position.
     */
    private static final int PULL_DISTANCE = 120;
    private TextView mHeader;
    private OnRefreshListener mListener;
    private boolean mRefreshing = false;
    /**
     * -1 means the current gesture did not start at the top and is ignored.
     */
    private float mDownY = -1;

    public interface OnRefreshListener {
        void onRefresh(boolean loadNew);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setPadding(0, 20, 0, 20);
        mHeader.setText(R.string.pull_to_refresh_pull_label);
        mHeader.setVisibility(View.GONE);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(mHeader);
        // The hint is added as a non-selectable header, so it occupies list position 0 and is on
        // screen only while getFirstVisiblePosition returns 0.
        addHeaderView(frame, null, false);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** 刷新结束，恢复提示头 */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setText(R.string.pull_to_refresh_pull_label);
        mHeader.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mDownY >= 0 && !mRefreshing) {
                mHeader.setVisibility(ev.getY() > mDownY ? View.VISIBLE : View.GONE);
                // Example: a finger that goes down at y 100 and moves to y 250 has travelled 150,
                // which is more than 120, so the release text shows; at y 200 the pull text stays.
                mHeader.setText(ev.getY() - mDownY > PULL_DISTANCE ? R.string.pull_to_refresh_release_label
                        : R.string.pull_to_refresh_pull_label);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mDownY >= 0 && !mRefreshing && ev.getY() - mDownY > PULL_DISTANCE) {
                mRefreshing = true;
                mHeader.setText(R.string.pull_to_refresh_refreshing_label);
                if (mListener != null) {
                    mListener.onRefresh(true);
                }
            } else if (!mRefreshing) {
                mHeader.setVisibility(View.GONE);
            }
            mDownY = -1;
            break;
        }
        return super.onTouchEvent(ev);
    }
}
