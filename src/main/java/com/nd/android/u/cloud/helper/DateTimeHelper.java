/*
 * Parses date strings stored in the database back into Date objects. It uses the shared formatter
 * on UDatabase.
 */
package com.nd.android.u.cloud.helper;

import com.nd.android.u.cloud.db.UDatabase;

import java.text.ParseException;
import java.util.Date;

public class DateTimeHelper {

	/**
	 * 解析以 UDatabase.DB_DATE_FORMATTER 格式存入数据库的时间；格式不符时返回 null
	 */
	public static Date parseDateTimeFromSqlite(String dateString) {
		try {
			// The lock is the shared formatter itself, because SimpleDateFormat keeps parse state
			// and is not safe for concurrent use. Every other user of it needs to lock on the same
			// object.
			synchronized (UDatabase.DB_DATE_FORMATTER) {
				return UDatabase.DB_DATE_FORMATTER.parse(dateString);
			}
		} catch (ParseException e) {
			return null;
		}
	}
}
