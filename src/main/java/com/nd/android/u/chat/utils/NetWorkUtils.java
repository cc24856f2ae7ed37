/*
 * Reports the current connection type from ConnectivityManager's active network.
 */
package com.nd.android.u.chat.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

	/** 无网络 */
	public static final int NONE = -1;
	/** WIFI */
	public static final int WIFI = 1;
	/** 移动网络 */
	public static final int MOBILE = 2;

	/**
	 * 当前网络类型：WIFI 为 1，移动网络为 2，无网络为 -1
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as NONE.
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		// Any connected type other than Wi-Fi, including types that are not cellular, is reported
		// as MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
	}
}
