/*
 * Vertical LinearLayout that shows visibleItems rows centered on currentItem, rebuilding every
 * child view from the adapter whenever the index, adapter, row count, cyclic flag or adapter data
 * change. Drags turn into whole-row steps, and a tap without a drag jumps by the tapped row's
 * distance from the middle row. Both go through scrollBy and setCurrentItem, which wrap or clamp
 * the index and tell the change listeners.
 */
package com.nd.android.u.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：显示当前项及其上下各若干项，上下拖动一行高度即换一项；
 * 循环时首尾相接，否则停在两端。拖动开始、结束通知 OnWheelScrollListener，
 * 当前项每次改变通知 OnWheelChangedListener。
 */
public class WheelView extends LinearLayout {
	private AbstractWheelTextAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean isCyclic;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private float lastTouchY;
	private float downY;
	private boolean isScrolling;

	/**
	 * Registered with the adapter so that its invalidation notices rebuild the rows.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildItems();
		}

		@Override
		public void onInvalidated() {
			rebuildItems();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		rebuildItems();
	}

	public AbstractWheelTextAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuildItems();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 越界的 index 在循环时折回，否则忽略。animated 为 true 时当作一次滚动，
	 * 前后通知 OnWheelScrollListener。
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (animated) {
			notifyScrolling(true);
			setCurrentItem(index, false);
			notifyScrolling(false);
			return;
		}
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Example: -1 with a count of 10 gives (-1 % 10 + 10) % 10 = 9.
			index = (index % count + count) % count;
		}
		// An unchanged index does nothing, so listeners hear only real changes.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			rebuildItems();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
			return getChildAt(0).getHeight();
		}
		// Before layout the height is 0, so 1 is returned to keep the touch divisions from
		// dividing by zero.
		return getHeight() > 0 ? getHeight() / visibleItems : 1;
	}

	private void rebuildItems() {
		removeAllViews();
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// half rounds down, so visibleItems 4 still shows 5 rows, from currentItem-2 to
		// currentItem+2.
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			int index = i;
			if (isCyclic) {
				index = (i % count + count) % count;
			}
			View item = viewAdapter.getItem(index, null, this);
			if (item == null) {
				// 非循环时两端以空白行占位
				item = viewAdapter.getItem(0, null, this);
				// INVISIBLE keeps the row's height, so the current item stays in the middle.
				item.setVisibility(INVISIBLE);
			} else if (i != currentItem) {
				// Rows other than the current one are dimmed to 40% opacity.
				item.setAlpha(0.4f);
			}
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private void scrollBy(int steps) {
		int count = getItemsCount();
		int target = currentItem + steps;
		if (!isCyclic) {
			// Clamping here means a drag past the end stops at the last item, where setCurrentItem
			// would otherwise ignore it.
			target = Math.max(0, Math.min(count - 1, target));
		}
		setCurrentItem(target);
	}

	private void notifyScrolling(boolean started) {
		for (OnWheelScrollListener listener : scrollingListeners) {
			if (started) {
				listener.onScrollingStarted(this);
			} else {
				listener.onScrollingFinished(this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = downY = event.getY();
			isScrolling = false;
			// Keeps a scrolling parent from taking the gesture mid-drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			int height = getItemHeight();
			// Moving the finger up gives positive steps toward later items; with rows 40 px high,
			// moving 95 px up gives 2 steps.
			int steps = (int) ((lastTouchY - event.getY()) / height);
			if (steps != 0) {
				if (!isScrolling) {
					isScrolling = true;
					notifyScrolling(true);
				}
				scrollBy(steps);
				// Only whole rows are consumed, so the 15 px left over in that example carries
				// into the next move.
				lastTouchY -= steps * height;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!isScrolling && event.getAction() == MotionEvent.ACTION_UP) {
				// 点击当前项上方或下方的行，移到该行
				int row = (int) (downY / getItemHeight()) - visibleItems / 2;
				if (row != 0) {
					isScrolling = true;
					notifyScrolling(true);
					scrollBy(row);
				}
			}
			// Ends the scroll started by a drag or by the tap above, so every start gets one
			// finish.
			if (isScrolling) {
				isScrolling = false;
				notifyScrolling(false);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
