/*
 * Formats message dates for the recent-chat list (flag 0) and the chat view (flag 1). The pattern
 * is today, yesterday, day-before or full date, chosen by how far the date lies before the current
 * local midnight. The day patterns are read from string resources through IMSGlobalVariable's
 * context when the class loads, so that context must be set first. The formatters are shared
 * static SimpleDateFormat instances, which keep mutable state between calls. getLastTime adds
 * relative seconds and minutes for recent dates and falls back to parseDate.
 */
package com.nd.android.u.chat.utils;

import com.nd.android.u.chat.R;
import com.nd.android.u.data.IMSGlobalVariable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	
	private final static String	TAG				= "TimeUtils";
	/**
	 * Seconds in a day; parseDate multiplies it by 1000 to get 86,400,000 ms.
	 */
	private static final long	DATETIME			= 24 * 60 * 60;

	// 会话界面
	private static final SimpleDateFormat todayRecentSdf = new SimpleDateFormat(IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.today_hm));
	private static final SimpleDateFormat yesterdayRecentSdf = new SimpleDateFormat(IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.yesterday_hm));
	private static final SimpleDateFormat beforeYesterDayRecentSdf = new SimpleDateFormat(IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.before_yesterday_hm));
	/**
	 * These chat-view formats use the same resource strings as the recent-list ones above, so the
	 * two flags differ only for dates older than the day before yesterday.
	 */
	private static final SimpleDateFormat dateChatSdf = new SimpleDateFormat(IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.today_hm));
	private static final SimpleDateFormat yesterdayChatSdf = new SimpleDateFormat(IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.yesterday_hm));
	private static final SimpleDateFormat beforeYesterDayChatSdf= new SimpleDateFormat(IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.before_yesterday_hm));
	private static final SimpleDateFormat otherRecentSdf = new SimpleDateFormat("MM-dd HH:mm");
	private static final SimpleDateFormat otherChatSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	private static final SimpleDateFormat monthformat = new SimpleDateFormat("MM-dd");

	/**
	 * 得到现在时间
	 * 
	 * @return 当前时间
	 */
	public static Date getNowTime() {
		Calendar c = Calendar.getInstance();
		Date nowDate = c.getTime();
		return nowDate;
	}
	
	public static SimpleDateFormat getChatSdf() {
		return otherChatSdf;
	}

	/**
	 * 根据时间获取需要显示的时间
	 * 
	 * @param date
	 * @return
	 */
	public static String getMsgTime( Date date ) {
		if( date == null ) return "";
		return otherRecentSdf.format(date);
	}

	/**
	 * 得当前时间字符串
	 * 
	 * @return
	 */
	public static String getNowTimeStr() {
		return getMsgTime(getNowTime());
	}

	/**
	 * 今天
	 * @param date
	 * @param flag 0:近期聊天  1:会话详情
	 * @return
	 */
	public static String getMsgHourFormatStr(Date date, int flag){
		return  flag==0?todayRecentSdf.format(date):dateChatSdf.format(date);
	}
	
	/**
	 * 昨天
	 * @param date
	 * @param flag 0：近期聊天  1:会话详情
	 * @return
	 */
	public static String getMsgYesterdayFormatStr(Date date, int flag){
		return flag==0?yesterdayRecentSdf.format(date):yesterdayChatSdf.format(date);
	}
	
	/**
	 * 前天
	 * @param date
	 * @param flag 0：近期聊天  1:会话详情
	 * @return
	 */
	public static String getMsgBeforeYesterdayFormatStr(Date date, int flag){
		return flag==0?beforeYesterDayRecentSdf.format(date):beforeYesterDayChatSdf.format(date);
	}
	
	public static String getMsgMonthHourFormatStr(Date date){
		return monthformat.format(date);
	}

	/**
	 * 判断时间是否为今天
	 * @param date
	 * @return 1 今天   0 不是今天
	 */
	public static int isTodayOrYesterDay( Date date ) {
		// Compares calendar dates as yyyy-MM-dd in the default time zone. It returns 1 only for
		// today's date and 0 for yesterday, older or future dates.
		Calendar c = Calendar.getInstance();
		Date nowDate = c.getTime();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		if(sf.format(nowDate).equals(sf.format(date)) ) {
			return 1;
		}else {
			return 0;
		}
	}

	/**
	 * 处理时间格式
	 * @param CreateTime
	 * @param flag 0:近况   1：会话
	 * @return
	 */
	public static String parseDate( Date CreateTime ,int flag) {

		String time = "";
		SimpleDateFormat datesdf1;
		SimpleDateFormat datesdf2;
		SimpleDateFormat datesdf3;
		SimpleDateFormat datesdf4;
		if(flag==0){
			datesdf1= todayRecentSdf;
			datesdf2= yesterdayRecentSdf;
			datesdf3= beforeYesterDayRecentSdf;
			datesdf4 = otherRecentSdf;
		}else{
			datesdf1= dateChatSdf;
			datesdf2= yesterdayChatSdf;
			datesdf3= beforeYesterDayChatSdf;
			datesdf4 = otherChatSdf;
		}
		try {
			Calendar cd = Calendar.getInstance();
			cd.setTime(CreateTime);
			long createTime = cd.getTimeInMillis();
			Calendar ca = Calendar.getInstance();
			// ms_time is the time since local midnight in ms, e.g. 37,800,000 at 10:30:00. A
			// message from 08:00 today is 9,000,000 ms old and gets the today format. One from
			// 22:00 yesterday is 45,000,000 ms old, under 37,800,000 + 86,400,000, so it gets the
			// yesterday format.
			long ms_time = (ca.get(Calendar.HOUR_OF_DAY) * 60 * 60 + ca
					.get(Calendar.MINUTE) * 60 + ca.get(Calendar.SECOND)) * 1000;
			long ms_now = ca.getTimeInMillis();
			// A future date gives a negative age, so it always lands in the today branch.
			if ((ms_now - createTime) < ms_time) {
				time = datesdf1.format(CreateTime);
			} else if ((ms_now - createTime) < ms_time + DATETIME * 1000) {
				time = datesdf2.format(CreateTime);
			} else if((ms_now - createTime) < ms_time + DATETIME * 1000 * 2){
				time = datesdf3.format(CreateTime);
			} else{
				time = datesdf4.format(CreateTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * 返回两个时间的差值,大于三分钟返回true,否则返回false
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static boolean comparent( Date time1 , Date time2 ) {
		// A missing date counts as a gap. Otherwise the result is true only when time2 is more
		// than 180,000 ms after time1; exactly 3 minutes, or time2 earlier than time1, gives
		// false.
		if( time1 == null || time2 == null ) return true;
		
		long time1Millis = 0;
		long time2Millis = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time1);
		time1Millis = calendar.getTimeInMillis();
		calendar.setTime(time2);
		time2Millis = calendar.getTimeInMillis();
		if( (time2Millis - time1Millis) > (3 * 60 * 1000)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	public static String getLastTime(Date createtime){	
		Calendar cal= Calendar.getInstance();
		cal.setTime(createtime);
		  
		//此刻距离消息产生时间的时间长度
		long period = (System.currentTimeMillis() - cal.getTimeInMillis()) / 1000;	
		
		if(period == 0)	{
			return IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.just_now);
		}		
		// Future dates a second or more ahead give a negative period, skip both relative branches
		// and reach parseDate.
		if(period > 0 && period < 60)
		{
			return period + IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.some_seconds_before);
		}
		else
		{
			if(period >= 60 && period < 3600)
			{
				// In this range period/60 is 1 to 59: 60 s shows 1
				// and 150 s shows 2.
				return String.format(IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.some_minutes_before),(period/60));
			}
			else{
				// From an hour old on, the chat-view format of parseDate is used, so an item two
				// hours old today shows the today pattern.
				return parseDate(createtime,1);
			}
		}
		
		
	}
}
