/*
 * Static helpers for the chat module. It makes message ids, checks the network, measures time
 * differences, and forwards offline, expired-identity and service-restart requests to
 * MessageHandlerProxy.
 */
package com.nd.android.u.chat.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.data.proxy.MessageHandlerProxy;
import com.nd.android.u.data.IMSGlobalVariable;

import java.util.UUID;

public class CommUtil {

	/**
	 * 消息的唯一编号："毫秒数-uuid"
	 */
	public static String generate() {
		// The millisecond time comes first and a random UUID follows, so ids made in the same
		// millisecond still differ.
		return System.currentTimeMillis() + "-" + UUID.randomUUID().toString();
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean JudgeNetWorkStatus() {
		Context context = ChatConfiguration.mContext;
		// Until ChatConfiguration.mContext is set, the network is reported as unavailable.
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 两个毫秒时间相差的分钟数
	 */
	public static int getMinutesTween(long mill1, long mill2) {
		// The order of the arguments does not matter, and partial minutes are dropped: 150000 ms
		// gives 2.
		return (int) (Math.abs(mill1 - mill2) / 60000);
	}

	/**
	 * 两个毫秒时间相差的秒数
	 */
	public static int getSecondsTween(long mill1, long mill2) {
		// Partial seconds are dropped: 2500 ms gives 2.
		return (int) (Math.abs(mill1 - mill2) / 1000);
	}

	public static void dialogForceOffline(Activity activity) {
		MessageHandlerProxy.getInstance().dialogForceOffline(activity);
	}

	public static void dialogIdentityExpired(Activity activity) {
		MessageHandlerProxy.getInstance().dialogIdentityExpired(activity);
	}

	/**
	 * 服务停止过时重新启动
	 */
	public static void isStartService(Context context) {
		if (IMSGlobalVariable.getInstance().isStopService()) {
			// The flag is cleared before the restart, so repeated calls restart the service only
			// once until the flag is set again.
			IMSGlobalVariable.getInstance().setStopService(false);
			MessageHandlerProxy.getInstance().restartService(context);
		}
	}
}
