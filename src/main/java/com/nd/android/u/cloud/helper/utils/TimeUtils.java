/*
 * Formats message timestamps for display. parseDate buckets a date as today, yesterday, the day
 * before, or older by measuring its age against the time elapsed since local midnight, then picks
 * one of two formatter families chosen by the type argument. getLastTime gives relative text for
 * ages under an hour and otherwise defers to parseDate's chat family. The formatters are shared
 * static instances.
 */
package com.nd.android.u.cloud.helper.utils;

import android.text.format.DateFormat;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.oap.sass.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	private final static String TAG = "TimeUtils";

	/**
	 * The recent and chat families build today, yesterday and day-before formatters from the same
	 * string resources, so for those three buckets only the "other" formatter differs between the
	 * families.
	 */
	private static final SimpleDateFormat todayRecentSdf = new SimpleDateFormat(OapApplication.getContext().getResources().getString(R.string.today_hm));
	private static final SimpleDateFormat yesterdayRecentSdf = new SimpleDateFormat(OapApplication.getContext().getResources().getString(R.string.yesterday_hm));
	private static final SimpleDateFormat beforeYesterDayRecentSdf = new SimpleDateFormat(OapApplication.getContext().getResources().getString(R.string.before_yesterday_hm));

    private static final SimpleDateFormat dateChatSdf = new SimpleDateFormat(OapApplication.getContext().getResources().getString(R.string.today_hm));
    private static final SimpleDateFormat yesterdayChatSdf = new SimpleDateFormat(OapApplication.getContext().getResources().getString(R.string.yesterday_hm));
    private static final SimpleDateFormat beforeYesterDayChatSdf = new SimpleDateFormat(OapApplication.getContext().getResources().getString(R.string.before_yesterday_hm));
	/**
	 * The recent fallback omits the year; the chat fallback at the next line includes it.
	 */
	private static final SimpleDateFormat otherRecentSdf = new SimpleDateFormat("MM-dd HH:mm");
	private static final SimpleDateFormat otherChatSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static final SimpleDateFormat monthformat = new SimpleDateFormat("MM-dd");
	/**
	 * One day in seconds (86,400); parseDate multiplies it by 1000 before comparing with
	 * millisecond values.
	 */
	private static final long DATETIME = 24 * 60 * 60;

	public static Date getNowTime(){
		Calendar calendar = Calendar.getInstance();
		Date nowDate = calendar.getTime();
		return nowDate;
	}
	
	public static SimpleDateFormat getChatSdf() {
		return otherChatSdf;
	}
	
	public static String getMsgTime(Date date) {
		if(date == null)
			return "";
		return otherRecentSdf.format(date);
	}
	
	public static String getNowTimeStr(){
		return getMsgTime(getNowTime());
	}
	
	/**
	 * Type 0 selects the recent formatter and any other value selects the chat one; the same
	 * convention holds in the next two methods and in parseDate.
	 */
	public static String getMsgHourFormatStr(Date date, int type) {
        if (type == 0)
			return todayRecentSdf.format(date);
		else {
            return dateChatSdf.format(date);
        }
	}

	public static String getMsgYesterdayFormatStr(Date date, int type) {
        if (type == 0) {
            return yesterdayRecentSdf.format(date);
        } else {
            return yesterdayChatSdf.format(date);
        }
	}

	public static String getMsgBeforeYesterdayFormatStr(Date date, int type) {
        if (type == 0) {
            return beforeYesterDayRecentSdf.format(date);
        } else {
            return beforeYesterDayChatSdf.format(date);
        }
	}

	
	public static String getMsgMonthHourFormatStr(Date date) {
		return monthformat.format(date);
	}

	/**
	 * Compares calendar dates as yyyy-MM-dd strings in the default time zone, giving 1 for today
	 * and 0 otherwise, including yesterday.
	 */
	public static int isTodayOrYesterDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		Date today = calendar.getTime();
		SimpleDateFormat datesdf = new SimpleDateFormat("yyyy-MM-dd");
		String s_today = datesdf.format(today);
        String s_date = datesdf.format(date);

        return s_today.equals(s_date) ? 1 : 0;
    }

    public static String parseDate(Date createTime, int type) {
        SimpleDateFormat datesdf1;
        SimpleDateFormat datesdf2;
        SimpleDateFormat datesdf3;
        SimpleDateFormat datesdf4;

        if (type == 0) {
            datesdf1 = todayRecentSdf;
            datesdf2 = yesterdayRecentSdf;
            datesdf3 = beforeYesterDayRecentSdf;
            datesdf4 = otherRecentSdf;
        } else {
            datesdf1 = dateChatSdf;
            datesdf2 = yesterdayChatSdf;
            datesdf3 = beforeYesterDayChatSdf;
            datesdf4 = otherChatSdf;
        }

        String s = "";
        try {
            //消息时间
            Calendar calendar = Calendar.getInstance();
			calendar.setTime(createTime);
			long create = calendar.getTimeInMillis();

			//现在时间
            calendar = Calendar.getInstance();
			// Milliseconds elapsed since local midnight, so the first bucket means "since midnight
			// today", not "within 24 hours".
			long ms = (calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND)) * 1000;

            long ms_now = calendar.getTimeInMillis();

            // At 10:00 ms is 36,000,000. A message from 01:00 is 32,400,000 old and counts as
            // today. One from 14:00 yesterday is 72,000,000 old, below 122,400,000, so it counts
            // as yesterday. A future date has a negative age and lands in the today bucket.
            if (ms_now - create < ms) {
                s = datesdf1.format(createTime);

            } else if (ms_now - create < (ms + (DATETIME * 1000))) {
                s = datesdf2.format(createTime);

            } else if (ms_now - create < (ms + (2 * DATETIME * 1000))) {
                s = datesdf3.format(createTime);

            } else {
                s = datesdf4.format(createTime);

            }

        } catch (Exception e) {
            // Any exception is printed and the method returns the empty string.
            e.printStackTrace();
        }
        return s;
    }

    public static boolean comparent(Date msgdate1, Date msgdate2) {
        if ((msgdate1 == null) || (msgdate2 == null))
            return true;

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(msgdate1);
        long create1 = calendar.getTimeInMillis();

        calendar.setTime(msgdate2);
        long create2 = calendar.getTimeInMillis();

        // True when either date is null or when the second is more than 180,000 ms (three minutes)
        // after the first; an equal or earlier second date gives false.
        if ((create2 - create1) > 3 * 60 * 1000)
            return true;
        else
            return false;
    }

	public static String getLastTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Whole seconds since the date, truncated toward zero; a date in the future gives a
		// negative value.
		long diffTime = (System.currentTimeMillis() - cal.getTimeInMillis())/1000;
		// Sub-second ages truncate to 0 and show the "just now" text.
		if(diffTime == 0){
			return OapApplication.getContext().getResources().getString(R.string.just_now);
		}
		if(diffTime > 0 && diffTime < 60){
			return diffTime + OapApplication.getContext().getResources().getString(R.string.some_seconds_before);
		} else if(diffTime >= 60 && diffTime < 60 * 60){
			// For ages from 60 to 3,599 s, a partial minute rounds up: one is added when the
			// remainder is non-zero. 60 s shows 1 and 150 s shows 3.
			long timeMinute = diffTime/60 + (diffTime % 60 == 0 ? 0 : 1);
			return String.format(OapApplication.getContext().getResources().getString(R.string.some_minutes_before), timeMinute);
		}else{
			// Ages of an hour or more, and negative ages, fall through to parseDate with the chat
			// family.
			return parseDate(date, 1);
		}
	}

    /**
     * Adds the year only when the timestamp falls in an earlier calendar year than now; a future
     * year prints without it.
     */
    public  static String formateMillisTime(long timestamp){
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        Calendar dest = Calendar.getInstance();
        dest.setTimeInMillis(timestamp);
        int destYear =dest.get(Calendar.YEAR);
        String format = (currentYear > destYear) ? "yyyy-MM-dd" : "MM-dd";
        return DateFormat.format(format,timestamp).toString();

    }
    /**
     * Takes seconds since the epoch, so 1 becomes 1,000 ms before formatting.
     */
    public  static String formateEpochTime(long epochTimestamp){
        return formateMillisTime(epochTimestamp * 1000);
    }
    }
