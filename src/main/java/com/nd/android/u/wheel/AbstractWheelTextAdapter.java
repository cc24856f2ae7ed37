/*
 * Base for wheel adapters that show items as text: subclasses give the count and each item's text,
 * getItem fills and styles a TextView with this adapter's color and size, and
 * notifyDataInvalidatedEvent tells registered observers, such as a WheelView, to rebuild.
 */
package com.nd.android.u.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 以文字显示每一项的滚轮适配器
 */
public abstract class AbstractWheelTextAdapter {
	protected Context context;
	private int textColor = 0xFF585858;
	private int textSize = 18;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * 越界时返回 null
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A cached view is reused only if it is a TextView; WheelView passes null, so a new view
		// is made each time.
		TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		view.setText(getItemText(index));
		configureTextView(view);
		return view;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		// An int size here is in scaled pixels, so 18 means 18sp.
		view.setTextSize(textSize);
		view.setLines(1);
		// Padding is in raw pixels, 8 above and 8 below.
		view.setPadding(0, 8, 0, 8);
	}

	void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	protected void notifyDataInvalidatedEvent() {
		for (DataSetObserver observer : observers) {
			observer.onInvalidated();
		}
	}
}
