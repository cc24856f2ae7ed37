package com.nd.weibo.buss;

/**
 * Debug log of the microblog layer.
 */
public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
