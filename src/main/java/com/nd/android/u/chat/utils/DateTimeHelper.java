/*
 * Parses time strings stored in the database. It tries the shared DB_DATE_FORMATTER first, then a
 * pattern without milliseconds, and falls back to the current time.
 */
package com.nd.android.u.chat.utils;

import com.nd.android.u.chat.db.UDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeHelper {

	/**
	 * 旧记录的时间串，"yyyy-MM-dd HH:mm:ss.SSS" 或 "yyyy-MM-dd HH:mm:ss"；不能解析时为当前时间
	 */
	public static Date parseDateTimeFromSqlite(String str) {
		try {
			// SimpleDateFormat is not thread-safe, so the shared formatter is locked while it
			// parses.
			synchronized (UDatabase.DB_DATE_FORMATTER) {
				return UDatabase.DB_DATE_FORMATTER.parse(str);
			}
		} catch (ParseException e) {
			try {
				// A new formatter is made on each call, so this fallback needs no lock.
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
			} catch (ParseException e1) {
				return new Date();
			}
		}
	}
}
