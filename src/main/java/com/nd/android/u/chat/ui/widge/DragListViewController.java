/*
 * Turns a long press and drag on a ListView into a row swap callback. A long press on a row below
 * mList.size() is stored in mDragPosition. From then on the touch listener takes every event, and
 * on release it finds the row under the finger and passes both positions to onSwitch. A cancel, or
 * a release outside any row, only clears the drag. Plain taps go to onClick.
 */
package com.nd.android.u.chat.ui.widge;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.android.u.chat.bean.QuickReplyList;

/**
 * 列表的拖动排序：长按一行后拖到另一行松开，通知 onSwitch(拖动行, 放下行)；轻点通知 onClick
 */
public class DragListViewController {

	public interface onEventListener {
		void onSwitch(int drag, int drop);

		void onClick(int position);
	}

	private ListView mListView;
	private QuickReplyList mList;
	private onEventListener mListener;
	/**
	 * Holds the row picked by the last long press, or INVALID_POSITION when no drag is in
	 * progress; the touch listener reads it to decide whether to take over events.
	 */
	private int mDragPosition = AdapterView.INVALID_POSITION;

	public DragListViewController(Activity activity, ListView listView, QuickReplyList list) {
		mListView = listView;
		mList = list;
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					mListener.onClick(position);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows at or past mList.size(), such as a footer, cannot be dragged; returning
				// false leaves the press to the list.
				if (position < mList.size()) {
					mDragPosition = position;
					view.setPressed(true);
					return true;
				}
				return false;
			}
		});
		mListView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// With no drag in progress, returning false lets the ListView scroll and click as
				// usual.
				if (mDragPosition == AdapterView.INVALID_POSITION) {
					return false;
				}
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					int drop = mListView.pointToPosition((int) event.getX(), (int) event.getY());
					int drag = mDragPosition;
					// Cleared on both up and cancel, so the next gesture starts with no drag.
					mDragPosition = AdapterView.INVALID_POSITION;
					if (action == MotionEvent.ACTION_UP && drop != AdapterView.INVALID_POSITION && mListener != null) {
						// The drop is clamped to the last data row: with 5 items, a release over
						// position 6 reports 4.
						mListener.onSwitch(drag, Math.min(drop, mList.size() - 1));
					}
				}
				// Returning true while dragging keeps move events from scrolling the list.
				return true;
			}
		});
	}

	public void setOnEventListener(onEventListener listener) {
		mListener = listener;
	}
}
