/*
 * Caches one SimpleDateFormat per pattern, time zone and locale, and locks that instance on every
 * format call, since SimpleDateFormat keeps mutable state.
 */
package com.nd.android.u.weibo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 按格式串格式化时间；同一格式、时区、地区共用一个实例，可多线程使用
 */
public class FastDateFormat {
	private static final HashMap<String, FastDateFormat> sCache = new HashMap<String, FastDateFormat>();
	private final SimpleDateFormat mFormat;

	private FastDateFormat(String pattern, TimeZone timeZone, Locale locale) {
		mFormat = new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale);
		if (timeZone != null)
			mFormat.setTimeZone(timeZone);
	}

	/**
	 * @param timeZone 为 null 时用默认时区
	 * @param locale 为 null 时用默认地区
	 */
	public static synchronized FastDateFormat getInstance(String pattern, TimeZone timeZone, Locale locale) {
		// Example key: "HH:mm" with a null zone and Locale.US gives "HH:mm||en_US"; a null zone or
		// locale becomes an empty part.
		String key = pattern + "|" + (timeZone == null ? "" : timeZone.getID()) + "|" + (locale == null ? "" : locale);
		// The method is synchronized, so callers never race on this HashMap lookup and insert.
		FastDateFormat format = sCache.get(key);
		if (format == null) {
			format = new FastDateFormat(pattern, timeZone, locale);
			sCache.put(key, format);
		}
		return format;
	}

	public String format(long millis) {
		synchronized (mFormat) {
			return mFormat.format(new Date(millis));
		}
	}
}
