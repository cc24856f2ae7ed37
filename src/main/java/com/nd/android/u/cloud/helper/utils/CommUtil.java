/*
 * Static helpers for splitting text, lenient number parsing, byte-size and duration formatting,
 * date text built with SimpleDateFormat in the default time zone, pattern checks for phone numbers
 * and emails, and renewing the session id. The parsers chain: parseInt and parseLong fall back to
 * parseDouble, which retries after removing commas, and for non-null input they return 0 instead
 * of throwing. getYear, getMonth and getDay read fixed positions of yyyy-MM-dd text and fall back
 * to getCurrentYear, getCurrentMonth and getCurrentDay when the text is too short. checkSid reads
 * shared IMSGlobalVariable state to decide whether reInitSid must log in again, and reInitSid
 * writes that state back after a login.
 */
package com.nd.android.u.cloud.helper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.nd.android.u.cloud.ChatModulerParam;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.manager.OapLoginManager;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.oap.sass.R;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommUtil {

	private static final String TAG = "CommUtil";

	/**
	 * Splits with StringTokenizer, so every character of delim is a separator and empty tokens
	 * between adjacent delimiters are dropped, e.g. "a,,b" with "," gives {"a", "b"}; null comes
	 * back instead of an empty array when str is blank, delim is null or no token remains.
	 */
	public static String[] strBreak(String str, String delim) {
		String[] strArray = null;
		if (!isBlank(str) && delim != null) {
			StringTokenizer st = new StringTokenizer(str, delim);
			int length = st.countTokens();

			if (length >= 1) {
				strArray = new String[length];
				int i = 0;

				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					strArray[i++] = token;
				}
			}
		}
		return strArray;
	}

	/**
	 * Treats d as a byte count and divides by the largest 1024-based unit whose threshold d
	 * strictly exceeds; with dot 1, 1536 gives "1.5KB" and 3145728 gives "3.0MB", while anything
	 * up to and including 1048576, zero too, is shown in KB.
	 */
	public static String formatNumber(double d, int dot) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(dot);
		nf.setMaximumFractionDigits(dot);
		// 1073741824
		// 1048576
		// 1024
		String s;
		if (d > 1073741824) {
			s = String.valueOf(nf.format(d / 1073741824.0));
			s = s + "GB";
		} else if (d > 1048576) {
			s = String.valueOf(nf.format(d / 1048576.0));
			s = s + "MB";
		} else {
			s = String.valueOf(nf.format(d / 1024.0));
			s = s + "KB";
		}

		return s;

	}

	/**
	 * Returns 0 for null and for text that fails both attempts, so callers cannot tell a real 0
	 * from bad input.
	 */
	public static double parseDouble(String s) {
		double d = 0;
		if (s != null) {
			try {
				d = Double.parseDouble(s);
			} catch (NumberFormatException e) {
				 d = 0;
				try {

					// The second attempt strips grouping commas, so "1,234.5" parses to 1234.5,
					// which lets text produced by formatNumber in a comma-grouping locale be read
					// back.
					String t = s.replaceAll(",", "");

					d = Double.parseDouble(t);
				} catch (NumberFormatException e1) {
					 d = 0;
				}
			}
		}
		return d;
	}

	/**
	 * Reverses formatNumber's units: the text before the first K, M or G, looked for in that
	 * order, is parsed and multiplied by 1024, 1048576 or 1073741824, so "1.5MB" gives 1572864.0;
	 * text with none of these letters returns 0 even when it is a plain number.
	 */
	public static double parseRelugarDouble(String s) {
		double d = 0;
		int index = -1;
		if (s == null || s.equals("")) {
			return d;
		}

		index = s.indexOf("K");
		if (index != -1) {
			d = parseDouble(s.substring(0, index)) * 1024;
		} else {
			index = s.indexOf("M");
			if (index != -1) {
				d = parseDouble(s.substring(0, index)) * 1048576;
			} else {
				index = s.indexOf("G");
				if (index != -1) {
					d = parseDouble(s.substring(0, index)) * 1073741824;
				}
			}
		}
		return d;
	}

	/**
	 * Rounds the millisecond gap up to whole minutes, so 61 seconds counts as 2 minutes and a zero
	 * gap as 0; a negative gap rounds toward zero, e.g. -90 seconds gives -1. Both dates must be
	 * non-null.
	 */
	public static int getMinutesTween(Date date1, Date date2) {
		long mill1 = date1.getTime();
		long mill2 = date2.getTime();
		return (int) (Math.ceil((mill1 - mill2) * 1.0 / (1000 * 60)));
	}
	
	/**
	 * Same ceiling rounding as the Date overload, applied to raw millisecond values.
	 */
	public static int getMinutesTween(long mill1, long mill2) {
		
		return (int) (Math.ceil((mill1 - mill2) * 1.0 / (1000 * 60)));
	}

	/**
	 * Tries a strict integer parse first; on failure the value goes through parseDouble and is
	 * truncated, so "3.9" gives 3 and "1,200" gives 1200, and a value beyond int range such as
	 * "1e10" saturates at Integer.MAX_VALUE through the narrowing cast.
	 */
	public static int parseInt(String s) {
		int i = 0;
		if (s != null) {
			try {
				i = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				i = 0;
				double t = parseDouble(s);
					if (t != 0) {
						i = (int) t;
					}
			}
		}
		return i;
	}

	/**
	 * Same fallback as parseInt with a long result; a double outside long range saturates at
	 * Long.MAX_VALUE or Long.MIN_VALUE when cast.
	 */
	public static long parseLong(String s) {
		long i = 0;
		if (s != null) {
			try {
				i = Long.parseLong(s);
			} catch (NumberFormatException e) {
				i = 0;
				double t = parseDouble(s);
					if (t != 0) {
						i = (long) t;
					}
			}
		}
		return i;
	}

	/**
	 * Deletes depth-first so that each directory is empty before its own delete runs; only the
	 * final delete of objDir decides the return. listFiles gives null when objDir is not a
	 * readable directory, and then nothing is removed and false is returned.
	 */
	public static boolean deleteDir(File objDir) {
		File[] objarySubfs = objDir.listFiles();
		if (objarySubfs != null) {
			for (int i = 0; i < objarySubfs.length; ++i) {
				if (objarySubfs[i].isFile()) {
					objarySubfs[i].delete();
				} else {
					deleteDir(objarySubfs[i]);
				}
			}
			return objDir.delete();
		} else {
			return false;
		}

	}

	/**
	 * 通过毫秒转换成Time格式
	 * 
	 * @param timeStamp
	 *            时间戳（秒或毫秒）
	 * @return 返回Time格式
	 */
	public static String getTime(long timeStamp) {
		// Values below 10000000000 are taken as seconds and scaled by 1000; the instant is then
		// shifted by the GMT+8 raw offset minus the device's raw offset, so the local formatter
		// prints GMT+8 wall-clock time, without any daylight-saving adjustment.
		String time = getTimeFormat("yyyy-MM-dd HH:mm",
				(timeStamp < 10000000000L ? 1000 : 1) * timeStamp + TimeZone.getTimeZone("GMT+8:00").getRawOffset()
						- TimeZone.getDefault().getRawOffset());
		// When the text contains the current year, the leading "yyyy-" is cut, leaving "MM-dd
		// HH:mm".
		if (null != time && -1 != time.indexOf(getCurrentYear())) {
			time = time.substring(5);
		}
		return time;
	}

	/**
	 * Creates a new SimpleDateFormat on each call, using the default locale and time zone, so no
	 * formatter instance is shared between callers.
	 */
	static public String getTimeFormat(String format, long time) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date curDate = new Date(time);
		return formatter.format(curDate);
	}

	/**
	 * Under one hour the whole span is rounded up to minutes, e.g. 61000 ms gives "2" plus the
	 * minute word; from one hour on, hours come from integer division and the leftover seconds are
	 * rounded up to minutes, so 3660000 ms gives 1 hour 1 minute. The unit words come from string
	 * resources through OapApplication's context.
	 */
	public static String getHourMinute(long t) {
		return t / (1000 * 60 * 60) < 1 ? (int) Math.ceil(t * 1.0 / (1000 * 60))
				+ OapApplication.getContext().getResources().getString(R.string.minute) : t / (1000 * 60 * 60)
				+ OapApplication.getContext().getResources().getString(R.string.hour)
				+ (int) Math.ceil((t / 1000 % 3600) / 60.0)
				+ OapApplication.getContext().getResources().getString(R.string.minute);
	}

	/**
	 * Elapsed seconds between two millisecond stamps with exactly two decimals, e.g. a gap of 1234
	 * ms gives "1.23".
	 */
	public static String getSeconds(long now, long beg) {
		return formatDoubleNumber((now - beg) / 1000.0, 2);
	}

	/**
	 * NumberFormat rounds half-even and applies locale grouping, so 1234.5 with dot 0 gives
	 * "1,234" in an English locale.
	 */
	public static String formatDoubleNumber(double d, int dot) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(dot);
		nf.setMaximumFractionDigits(dot);
		return nf.format(d);
	}

	/********************************************************************************************************
	 * 功能：格式化指定时间 参数：date 返回值：日期时间 ：yyyy-mm-dd hh:mm:ss，date为空时返回""
	 ********************************************************************************************************/
	public static String getCurrentDateTime(Date date) {
		String s = null;
		if (date == null) {
			s = "";
		} else {
			try {
				DateFormat objMyformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				s = objMyformat.format(date);
			} catch (Exception e) {
				// On a formatting failure the exception is printed and null is returned, unlike
				// the "" returned for a null date.
				System.out.println("CommUtil.getCurrentDateTime" + e);
			}
		}
		return s;
	}

	/********************************************************************************************************
	 * 功能：获取当前系统时间 参数：无 返回值：当前系统日期时间 ：yyyy-mm-dd hh:mm:ss
	 ********************************************************************************************************/
	public static String getCurrentDateTime() {
		String strTime = null;
		try {
			DateFormat objMyformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			strTime = objMyformat.format(new java.util.Date());
		} catch (Exception e) {
			System.out.println("CommUtil.getCurrentDateTime" + e);
		}
		return strTime;
	}

	/*******************************************************************************
	 * 功能：获取当前系统日期(yyyy-mm-dd) 参数：无 返回值：当前系统日期 ：yyyy-mm-dd
	 *******************************************************************************/
	public static String getCurrentDate() {
		String strTime = null;
		try {
			DateFormat objMyformat = new SimpleDateFormat("yyyy-MM-dd");
			strTime = objMyformat.format(new java.util.Date());
		} catch (Exception e) {
			System.out.println("CommUtil.getCurrentDateTime" + e);
		}
		return strTime;
	}

	/**
	 * A date that getDayDiffFromToday counts as today shows only HH:mm, any other shows
	 * yyyy-MM-dd; a null date or any exception gives an empty string.
	 */
	public static String getDateTime(Date date) {
		String s = "";
		if (date == null) {
			s = "";
		} else {
			try {
				if (getDayDiffFromToday(date)) {
					s = getCurrentTime(date);
				} else {
					DateFormat objMyformat = new SimpleDateFormat("yyyy-MM-dd");
					s = objMyformat.format(date);
				}
			} catch (Exception e) {
			}
		}
		return s;
	}

	public static String getDuration(Date date, long endtime) {
		String s = "";
		if (date == null) {
			s = "";
		} else {
			// The millisecond gap is rounded up to whole seconds and split into hours, minutes and
			// seconds; the hour field appears only when non-zero, so 3725500 ms gives "01:02:06"
			// and 65000 ms gives "01:05".
			int duration = (int) Math.ceil((endtime - date.getTime()) * 1.0 / 1000);
			int hour = duration / 3600;
			int min = duration % 3600 / 60;
			int sec = duration % 3600 % 60;
			StringBuffer sBuffer = new StringBuffer();
			if (hour > 0) {
				sBuffer.append(addZeroPrefix(hour));
				sBuffer.append(":");
			}
			sBuffer.append(addZeroPrefix(min));
			sBuffer.append(":");
			sBuffer.append(addZeroPrefix(sec));
			s = sBuffer.toString();
		}
		return s;
	}

	/**
	 * Pads 0 to 9 with one leading zero, e.g. 7 becomes "07"; two-digit and larger values are
	 * unchanged, and negative values also receive the prefix.
	 */
	public static String addZeroPrefix(int number) {
		return number < 10 ? "0" + number : "" + number;
	}

	/**
	 * Text longer than len becomes its first len-2 characters plus "..", so the result is exactly
	 * len long, e.g. "abcdefg" with 5 gives "abc.."; len must be at least 2 for longer text or
	 * substring throws, and null becomes "".
	 */
	public static String getSubString(String inStr, int len) {
		if (inStr == null) {
			inStr = "";
		} else {
			if (inStr.length() > len) {
				inStr = inStr.substring(0, len - 2) + "..";
			}
		}
		return inStr;
	}

	public static String[] strBreakWithBlank(String str, String delim) {
		String[] strArray = null;
		if (!isBlank(str) && delim != null) {
			// Unlike strBreak, split keeps empty tokens between adjacent delimiters, so "a||b"
			// with "|" gives {"a", "", "b"}, though trailing empty tokens are still dropped; the
			// backslash makes a single-character regex metacharacter such as "|" or "." match
			// literally.
			strArray = str.split("\\" + delim);
		}
		return strArray;
	}

	/**
	 * Reads the first four characters as the year; null or shorter text falls back to the current
	 * year.
	 */
	public static int getYear(String dateStr) {
		int year;
		if (null != dateStr && dateStr.length() >= 4) {
			String yearStr = dateStr.substring(0, 4);
			year = parseInt(yearStr);
		} else {
			String date = CommUtil.getCurrentYear();
			year = parseInt(date);
		}
		return year;
	}

	/**
	 * Keeps the yyyy-MM-dd part of a yyyy-MM-dd HH:mm:ss string; text of ten characters or fewer
	 * is returned unchanged and blank input gives "".
	 */
	public static String getDateOfDT(String dt) {
		String date = "";
		if (!isBlank(dt)) {
			if (dt.length() <= 10) {
				date = dt;
			} else {
				date = dt.substring(0, 10);
			}
		}
		return date;
	}

	public static int getMonth(String dateStr) {
		int month;
		// Expects yyyy-MM at the start and parses the two characters after the first hyphen;
		// shorter text uses the current month.
		if (null != dateStr && dateStr.length() >= 7) {
			String monthStr = dateStr.substring(5, 7);
			Log.v(TAG, "month :" + parseInt(monthStr));
			month = parseInt(monthStr);
		} else {
			month = CommUtil.getCurrentMonth();
		}
		return month;
	}

	public static int getDay(String dateStr) {
		int day;
		// A nine-character string is read as yyyy-MM-d with a one-digit day at index 8, ten or
		// more characters take the two digits at indexes 8 and 9, and anything else, null
		// included, uses today's day.
		if (null == dateStr || dateStr.length() != 9) {
			if (null != dateStr && dateStr.length() >= 10) {
				String dayStr = dateStr.substring(8, 10);
				Log.v(TAG, "day :" + dayStr);
				day = parseDayInt(dayStr);
			} else {
				day = CommUtil.getCurrentDay();
			}
		} else {
			String dayStr = dateStr.substring(8, 9);
			day = parseDayInt(dayStr);
		}
		return day;
	}

	/**
	 * Like parseInt except that a strict parse giving 0 becomes 1, so "00" yields day 1; text that
	 * only parseDouble can read, or that cannot be read at all, still gives 0.
	 */
	public static int parseDayInt(String s) {
		int i = 0;
		if (s != null) {
			try {
				i = Integer.parseInt(s);
				if (0 == i) {
					i = 1;
				}
			} catch (NumberFormatException e) {
				i = 0;
				double t = parseDouble(s);
				if (t != 0) {
					i = (int) t;
				}
			}
		}
		return i;
	}

	public static boolean isBlank(String str) {
		// trim removes all characters up to U+0020, so strings made only of tabs or newlines also
		// count as blank.
		return str == null || str.trim().equals("");
	}

	public static boolean isNumeric(String str) {
		// The * quantifier accepts the empty string, so "" is numeric; only ASCII digits match,
		// with no sign or decimal point.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	public static boolean isMobile(String str) {
		boolean result = true;
		// An empty string passes; any other value must be exactly eleven ASCII digits starting
		// with 1.
		if (!"".equals(str)) {
			Pattern pattern = Pattern.compile("1[0-9]{10}");
			Matcher matcher = pattern.matcher(str);
			if (!matcher.matches()) {
				result = false;
			}
		}
		return result;
	}

	public static boolean isTelephone(String str) {
		boolean result = true;
		// An empty string passes; otherwise an optional 3 or 4 digit area code with an optional
		// hyphen is followed by 7 or 8 digits, e.g. "010-12345678" or "1234567".
		if (!"".equals(str)) {
			Pattern pattern = Pattern.compile("([0-9]{3,4}-?)?[0-9]{7,8}");
			Matcher matcher = pattern.matcher(str);
			if (!matcher.matches()) {
				result = false;
			}
		}
		return result;

	}

	public static boolean isEmail(String str) {
		boolean result = true;
		if (!"".equals(str)) {
			Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$");
			Matcher matcher = pattern.matcher(str);
			if (!matcher.matches()) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Formats a count of seconds as minutes:seconds, zero-padding each part below 10; minutes are
	 * not capped at 59, so 3725 gives "62:05", and 0 gives "00:00".
	 */
	public static String getShowTime(int totalcount) {
		String s = "";
		if (totalcount == 0) {
			s = "00:00";
		} else {
			StringBuffer showtime = new StringBuffer();
			if (totalcount % 60 < 10 && totalcount / 60 < 10) {
				showtime.append("0");
				showtime.append(totalcount / 60);
				showtime.append(":0");
				showtime.append(totalcount % 60);

			} else if (totalcount % 60 > 9 && totalcount / 60 < 10) {
				showtime.append("0");
				showtime.append(totalcount / 60);
				showtime.append(":");
				showtime.append(totalcount % 60);

			} else if (totalcount % 60 < 10 && totalcount / 60 > 9) {
				showtime.append(totalcount / 60);
				showtime.append(":0");
				showtime.append(totalcount % 60);

			} else {
				showtime.append(totalcount / 60);
				showtime.append(":");
				showtime.append(totalcount % 60);
			}
			s = showtime.toString();
		}
		return s;
	}

	/**
	 * Measures back from 23:59:59 today, so any instant from midnight today on gives a gap under
	 * one day and returns true; a future date clamps the gap to 0 and also returns true.
	 */
	public static boolean getDayDiffFromToday(Date dt) {
		Date today = new Date();
		today.setHours(23);
		today.setMinutes(59);
		today.setSeconds(59);
		long diff = today.getTime() - dt.getTime();

		if (diff < 0) {
			diff = 0;
		}
		long days = diff / (1000 * 60 * 60 * 24);

		return days == 0 ? true : false;
	}

	/********************************************************************************************************
	 * 功能：格式化指定时间 参数：date 返回值：时间 ：hh:mm
	 ********************************************************************************************************/
	public static String getCurrentTime(Date date) {
		String time = "";
		try {
			DateFormat myformat = new SimpleDateFormat("HH:mm");
			time = myformat.format(date);
		} catch (Exception e) {
			System.out.println(e);
		}
		return time;
	}

	/********************************************************************************************************
	 * 功能：根据指定的格式,判断时间的合法性 定义：public String checkValidDate(String value,String
	 * format); 参数：value为需要判断的字符串,format为日期格式。 返回值：当value为空时,返回null,
	 * 当value为有效日期时,返回value或按照format格式转换后的字符串, 为非法时返回null
	 ********************************************************************************************************/
	public static String checkValidDate(String value, String format) {
		// A value that formats back to the same text is returned unchanged; otherwise, with
		// lenient parsing, an out-of-range month or day rolls over, the fields no longer match and
		// null results.
		if (isBlank(value)) {
			value = null;
		} else {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat(format);
				java.util.Date day = formatter.parse(value);
				String date = formatter.format(day);
				if (value.equals(date)) {
					return value;
				}
				String y, m, d;
				int idx1 = value.indexOf("-");
				int idx2 = value.indexOf("-", idx1 + 1);
				// Without two hyphens in order the value cannot be split into year, month and day
				// and is rejected.
				if (idx1 < 0 || idx2 < 0 || idx2 <= idx1) {
					value = null;
				} else {
					y = value.substring(0, idx1);
					m = value.substring(idx1 + 1, idx2);
					d = value.substring(idx2 + 1);
					// Comparing numbers rather than text lets an unpadded month or day match, and
					// then the padded formatted text is returned.
					if (parseInt(y) == getYear(date) && parseInt(m) == getMonth(date) && parseInt(d) == getDay(date)) {
						value = date;
					} else if (parseInt(y) == getYear(date) && parseInt(m) == getMonth(date) - 5
							&& parseInt(d) == getDay(date)) {
						return value;
					} else {
						value = null;
					}
				}

			} catch (Exception e) {
				value = null;
			}
		}
		return value;
	}

	/**
	 * Four-digit year text of the current date, or null only if formatting throws; getTime
	 * searches formatted times for it.
	 */
	public static String getCurrentYear() {
		String year = null;
		try {
			DateFormat myformat = new SimpleDateFormat("yyyy-MM-dd");
			year = myformat.format(new java.util.Date()).substring(0, 4);
		} catch (Exception e) {
			System.out.println(e);
		}
		return year;
	}

	public static int getCurrentMonth() {
		// 12 is the fallback if formatting throws, so the result stays a valid month.
		int month = 12;
		try {
			DateFormat myformat = new SimpleDateFormat("yyyy-MM-dd");
			month = parseInt(myformat.format(new java.util.Date()).substring(5, 7));
		} catch (Exception e) {
			System.out.println(e);
		}
		return month;
	}

	public static int getCurrentDay() {
		// Falls back to 0 if formatting throws.
		int day = 0;
		try {
			DateFormat myformat = new SimpleDateFormat("yyyy-MM-dd");
			day = parseInt(myformat.format(new java.util.Date()).substring(8, 10));
		} catch (Exception e) {
			System.out.println(e);
		}
		return day;
	}

	/**
	 * Converts 24-hour time to 12-hour text: hours 0 to 11 get AM, 12 to 23 get PM with 12 kept
	 * and the others reduced by 12, and hour 0 prints as 12, e.g. (0, 5) gives "12:05 AM" and (15,
	 * 30) gives "03:30 PM"; hours of 24 or more reach default and get no suffix.
	 */
	public static String getHourMinute(int hourOfDay, int minute) {
		StringBuffer rec = new StringBuffer();
		String s = "";
		switch (hourOfDay / 6) {
		case 0:
		case 1:
			s = " AM";
			break;
		case 2:
		case 3:
			hourOfDay = (hourOfDay == 12) ? hourOfDay : hourOfDay - 12;
			s = " PM";
			break;
		default:
			break;
		}
		rec.append(addZeroPrefix(hourOfDay == 0 ? 12 : hourOfDay));
		rec.append(":");
		rec.append(addZeroPrefix(minute));
		rec.append(s);
		return rec.toString();
	}

	public static boolean isBetweenPeriod() {
		// Reads the receive window from the common config held by GlobalVariable, which must
		// already be loaded.
		return isBetweenPeriod(GlobalVariable.getInstance().getCommonconfig().getReceivestart_hour(),
				GlobalVariable.getInstance().getCommonconfig().getReceivestart_minute(),
				GlobalVariable.getInstance().getCommonconfig().getReceiveend_hour(),
				GlobalVariable.getInstance().getCommonconfig().getReceiveedn_minute());
	}

	/**
	 * Compares minutes of the day from 0 to 1439, with hours 0 and 12 swapped on both bounds; when
	 * end is after start the window is inclusive, equal bounds mean the whole day, and otherwise
	 * it wraps past midnight so that only minutes strictly between end and start fall outside,
	 * e.g. start 22:00 and end 07:00 reject 12:00 but accept 23:00 and 06:00.
	 */
	public static boolean isBetweenPeriod(int hour1, int minute1, int hour2, int minute2) {
		boolean result = true;
		// adjust hour for 12:00
		hour1 = hour1 == 0 ? 12 : hour1 == 12 ? 0 : hour1;
		hour2 = hour2 == 0 ? 12 : hour2 == 12 ? 0 : hour2;

		Date date = new Date();
		int src = date.getHours() * 60 + date.getMinutes();

		int time1 = hour1 * 60 + minute1;
		int time2 = hour2 * 60 + minute2;
		if (time2 > time1) {
			result = (src >= time1) & (time2 >= src);
		} else if (time1 == time2) {
			result = true;
		} else {
			result = !((time1 > src) & (src > time2));
		}

		return result;
	}

	/**
	 * java计算年龄 参数date:2010-10-10 ，例子：CommUtil.getAge("2010-10-10")
	 * */
	public static String getAge(String birthday) {
		String s = "";
		long birthMillis;
		try{
			// Date.parse accepts slash-separated dates in local time, so hyphens are swapped
			// first; null or unreadable text raises a RuntimeException and "" is returned.
			birthMillis = Date.parse(birthday.replace("-", "/"));
		}catch(RuntimeException e){
			return s;
		}
 
		 
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		int year1 = date.getYear();
		int month1 = date.getMonth();
		int day1 = date.getDate();
		calendar.setTimeInMillis(birthMillis);
		date = calendar.getTime();
		int year2 = date.getYear();
		int month2 = date.getMonth();
		int day2 = date.getDate();
		// Subtracts one year when this year's birthday is still ahead: a negative day gap borrows
		// a month, so with the birthday on the 20th of the current month and today the 10th, the
		// month gap is -1 and the age drops by one; a birth date in the future gives "0".
		int age = year1 - year2;
		int gapday = day1 - day2;
		int gapmonth = month1 - month2 + (gapday < 0 ? -1 : 0);
		age = gapmonth < 0 ? age - 1 : age;
		s = age > 0 ? String.valueOf(age) : "0";
		return s;
	}
	/**
	 * 是否在x秒后
	 * */
	  public static boolean getSecondTween( String date2 ,int time) {

	     // date2 must be decimal text of a millisecond timestamp, since Long.parseLong throws on
	     // anything else; the result is true once at least time whole seconds have passed.
	     long mill1 = System.currentTimeMillis();
	     long mill2 = Long.parseLong( date2 );
	     return (int)((mill1 - mill2)/1000) >= time;

	  }
	
	  public static String generate() {
		    // The id starts with the current millis and a hyphen, which getcurrentTimeMillis
		    // relies on to recover the time part.
		    return new StringBuffer().append(System.currentTimeMillis()).append("-").append(UUID.randomUUID()).toString();
		   }
	  
		public static long generateLong() {
			// Multiplies the current time by a random factor from 0 to 9999, so 0 is a possible
			// result.
			return System.currentTimeMillis() * new Random().nextInt(10000);
		}
		  
		public static String getcurrentTimeMillis(String guid) {
			// Returns the text before the first hyphen; a non-blank guid without a hyphen makes
			// substring throw, because indexOf gives -1.
			return isBlank(guid) ? null : guid.substring(0, guid.indexOf("-"));
		}
		
		/**
		 * True only when the application context exists, the connectivity service is present and
		 * the active network reports isAvailable; no active network means false.
		 */
		public static boolean JudgeNetWorkStatus()
		{
			if (OapApplication.getContext() == null)
			{
				return false;
			}
			boolean netSataus = false;
			ConnectivityManager conManager = (ConnectivityManager) OapApplication.getContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);

			if (conManager == null)
			{
				return false;
			}
			NetworkInfo netInfo = conManager.getActiveNetworkInfo();
			if (netInfo != null)
			{
				netSataus = netInfo.isAvailable();
			}
			return netSataus;
		}
		public static boolean checkSid() {
			// A failed heartbeat flag or 30 or more minutes since the session id was last marked
			// valid triggers a synchronous reInitSid; otherwise true is returned without network
			// access.
			int offlinetime = IMSUtils.getMinutesTween(System.currentTimeMillis(),IMSGlobalVariable.getInstance().getSidStartValidTime() );
			if(IMSGlobalVariable.getInstance().isFailOapHeart()||offlinetime >=30)
			{
				return reInitSid();
			}
			else
			{
				return true;
			}
		}

		public static boolean reInitSid(){
			boolean result = false;
			Log.e(TAG, "sid invalid");
			//内存被清理过情况下的处理
			if(null == GlobalVariable.getInstance().getSysconfiguration()
					|| 0 == GlobalVariable.getInstance().getSysconfiguration().getOapUid() ){
				Log.e(TAG, "memory is clear,get Info from DB");
				GlobalVariable.getInstance().setSysconfiguration(OapLoginManager.getInstance().getLastUserSysconfig());
			}
			// A login is tried only with a configuration, a reachable network and an identity not
			// yet marked expired; after a 403 the expired flag makes later calls skip the login
			// while it stays set.
			if(null != GlobalVariable.getInstance().getSysconfiguration()
					&& JudgeNetWorkStatus()
					&& !IMSGlobalVariable.getInstance().isIdentityExpired()){
				int returncode = OapLoginManager.getInstance().loginSync(GlobalVariable.getInstance().getSysconfiguration());
				// Return code 0 counts as success: restarting the validity clock and clearing the
				// heartbeat flag lets checkSid skip renewal for the next 30 minutes.
				if (returncode == 0){
					IMSGlobalVariable.getInstance().setSidStartValidTime(System.currentTimeMillis());
					IMSGlobalVariable.getInstance().setFailOapHeart(false);
					ChatModulerParam.initUapSid();
					result = true;
				}else if(returncode == 403)
				{
					IMSGlobalVariable.getInstance().setIdentityExpired(true);
				}
			}
			return result;
		}
}
