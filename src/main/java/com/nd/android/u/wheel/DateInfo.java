/*
 * Holds a date as three public ints; Calendar months start at 0, so the constructor adds 1.
 */
package com.nd.android.u.wheel;

import java.util.Calendar;

/**
 * 年月日（月、日从 1 开始）
 */
public class DateInfo {
	public int year;
	public int month;
	public int day;

	/**
	 * @param today true 时取今天的日期，否则各项为 0
	 */
	public DateInfo(boolean today) {
		if (today) {
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DAY_OF_MONTH);
		}
	}
}
