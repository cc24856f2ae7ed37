/*
 * Wheel adapter over an array: the count is the array's length, and each item's text is the
 * element's toString.
 */
package com.nd.android.u.wheel;

import android.content.Context;

/**
 * 数组各项的 toString() 作为滚轮的文字
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	/**
	 * 换用新的数组；需再调用 notifyDataInvalidatedEvent 让滚轮重绘
	 */
	public void resetArray(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// A null element throws here, since toString is called on it.
		return items[index].toString();
	}
}
