/*
 * Wheel adapter over a consecutive integer range, where index i shows minValue + i.
 */
package com.nd.android.u.wheel;

import android.content.Context;

/**
 * minValue 到 maxValue 的整数，按 format（如 "%02d"）显示
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		int value = minValue + index;
		// A null format prints the plain decimal value.
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
