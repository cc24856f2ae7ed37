package com.nd.weibo.buss.sina;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

	public static boolean isNetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Sina dates such as "Tue May 31 17:46:55 +0800 2011", in seconds like the server's addtime;
	 * 0 when the text does not fit the format.
	 */
	public static long sinaDate2Long(String date, String format) {
		try {
			return new SimpleDateFormat(format, Locale.US).parse(date).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}
}
