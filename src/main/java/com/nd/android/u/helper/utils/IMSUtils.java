/*
 * Collects helpers for the IM service's connection life cycle: turning status codes into display
 * text, reacting to network changes, scheduling and cancelling a repeating keep-alive broadcast,
 * and escalating missed heartbeats. Most methods read the shared IMSGlobalVariable singleton for
 * the context, the online status or the lost-heartbeat count. They pass work on to
 * ReceiveMessageServiceBase, CallPlatformIImpl or the caller's Handler. Time helpers work on ids
 * of the form millis-UUID that generate produces.
 */
package com.nd.android.u.helper.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.format.Time;

import com.nd.android.u.api.util.Log;
import com.nd.android.u.chat.R;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.ims.service.ReceiveMessageServiceBase;

import java.util.UUID;

public class IMSUtils {
	/**
	 * 1在线,0离线
	 */
	public static final int STATUS_OFFLINE = 0;
	/**
	 * 1在线,0离线
	 */
	public static final int STATUS_ONLINE = 1;
	/**
	 * Logging in. IMSGlobalVariable.isOnline counts it as not online.
	 */
	public static final int STATUS_LOGINING = 6;
    protected static final String TAG = "ReceiveMessageServiceBase";

	/**
	 * Only STATUS_ONLINE maps to the online text; every other code, including offline and logging
	 * in, shows as hidden. The global context must be set first, since it is dereferenced without
	 * a null check.
	 */
	public static String getStatusDes(int statusId){
		String des =  IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.online);
		switch (statusId) {
		case STATUS_ONLINE:
			des = IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.online);
			break;
		default:
			des = IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.hidden);
			break;
		}
		return des;
	}
	
	public static void networkchangeprocess(Context context,Handler myHandler,boolean isfirstReceiver){

		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		NetworkInfo netInfo2 = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		 // Counts as disconnected when neither mobile nor Wi-Fi is connected. A null
		 // getNetworkInfo result counts as not connected, unless both are null (neither radio,
		 // e.g. Ethernet), where the connected branch runs.
		 if ((netInfo != null || netInfo2 != null)
				 && (netInfo == null || !netInfo.isConnected())
				 && (netInfo2 == null || !netInfo2.isConnected())) {
			Log.v(TAG,
					"Network not connected");
			// What messages 506 and 507 trigger is decided by the Handler passed in.
			myHandler.sendEmptyMessage(506);

		} else {

			    //只要能用网了就尝试重建socket会话，不判断当前连接是否可用net_ok
				Log.v(TAG,
						"Network is now connected again!");
			    ReceiveMessageServiceBase.messageSendClient.initISAByNetAvailable();
			
                //非第一次接收时，仅在不在线的情况下发送用户状态
			if(!isfirstReceiver){
			    if(!IMSGlobalVariable.getInstance().isOnline()) {
			    	// 发送用户状态
			    	myHandler.sendEmptyMessage(507);

			    }}else {
			    	myHandler.sendEmptyMessage(507);

			}
		}
	} 
	
	/** 判断网络状态
	 * @return
	 */
	public static boolean JudgeNetWorkStatus() {
		boolean netStatus = false;
		Context context = IMSGlobalVariable.getInstance().getmContext();
		if (context == null) {
			netStatus = false;
		} else {
			ConnectivityManager conManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returns false when no network is active; otherwise it returns the active network's
			// availability, not whether it is connected.
			if (conManager.getActiveNetworkInfo() != null) {
				netStatus = conManager.getActiveNetworkInfo().isAvailable();
			}
			Log.w(TAG, "netStatus :" + netStatus);
		}
		return netStatus;
	}
	
	/**
	 * @param context
	 * @param receiveclass   跳转class
	 * @param action   action
	 */
	public static void startKeepAlives(final Context context,
			Class<?> receiveclass, String action) {	
       //结合应用启动心跳包
		Time t = new Time();
		long ll = System.currentTimeMillis();
		t.set( 67000 + ll);
		long systemTime = t.toMillis(true); // 67秒后的毫秒数
		Intent i = new Intent();
		i.setClass(context, receiveclass);
		i.setAction(action);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Because FLAG_UPDATE_CURRENT reuses a matching PendingIntent, calling this again replaces
		// the earlier alarm. stopKeepAlives cancels it only when given the same class and action.
		am.setRepeating(AlarmManager.RTC_WAKEUP, systemTime,
				300000L, pi); // 每5分钟重复
	}
	
	public static void sendIMSheart(){
		if( IMSGlobalVariable.getInstance().isOnline()){
			int lostheartreplycount = IMSGlobalVariable.getInstance().getLoseheartreplycount();
			// Escalates on each tick while online. At count 0 it calls s_wait and sets the count
			// to 1. At 1 it sends s_check_heartbeat with a new generate id and sets the count to
			// 2. At 2 or more it calls notifyLogout and then netWorkAvailable without changing the
			// count, so this method never lowers it.
			if(lostheartreplycount>=2){
				CallPlatformIImpl.getInstance().notifyLogout();
				CallPlatformIImpl.getInstance().netWorkAvailable();
			}else if(lostheartreplycount==1){
				CallPlatformIImpl.getInstance().s_check_heartbeat(generate());
				IMSGlobalVariable.getInstance().setLoseheartreplycount(IMSGlobalVariable.getInstance().getLoseheartreplycount()+1);
			}else{
				CallPlatformIImpl.getInstance().s_wait();
				IMSGlobalVariable.getInstance().setLoseheartreplycount(lostheartreplycount+1);
			}
		}
	}
	
	/**
	 * @param context
	 * @param receiveclass   跳转class
	 * @param action   action
	 */
	public static void stopKeepAlives(final Context context,
			Class<?> receiveclass, String action) {		
		Intent i = new Intent();
		i.setClass(context, receiveclass);
		i.setAction(action);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}
	
	/**
	 * sendTime 为发送时间的毫秒数
	 * 返回值 true 表示距发送时间已达到 outtime 秒
	 * @param sendTime
	 * @return 
	 */
	public static boolean getSecondTween(String sendTime,int outtime) {
			long mill1 = System.currentTimeMillis();  //当前时间毫秒数 
			// Throws NumberFormatException if sendTime is not a decimal long. Example: sent at
			// 1000 and now 61999 gives 60 whole seconds, so an outtime of 60 returns true.
			long mill2 = Long.parseLong(sendTime); //发送时间毫秒数 
			Integer second = (int)((mill1 - mill2) /1000);  //相差秒数
		return second>=outtime;
	}

	public static String getcurrentTimeMillis(String  uuid) {
		if(isBlank(uuid)){
			return null;
		}
		// Returns the text before the first '-', which for a generate id is its millisecond
		// timestamp; if there is no '-', indexOf gives -1 and substring throws.
		int indexLine = uuid.indexOf("-");
		return uuid.substring(0, indexLine);
	}

	public static  boolean  isBlank(String str) {
		return ((str == null) || (str.trim().equals("")));
	}	
	/**
	 *  
	 * @return 时间戳毫秒数-UUID
	 */
	public static String generate() {
        // The leading millisecond timestamp is what getcurrentTimeMillis and getSecondTween read
        // back.
        StringBuffer guid_temp = new StringBuffer().append(System.currentTimeMillis()).
        		append("-").append(UUID.randomUUID());
        return guid_temp.toString();
	}
	/**
	 * @param mill1
	 * @param mill2
	 * @return mill1-mill2 相差分钟数向上取整 mill1,mill2为毫秒
	 */
	public static int getMinutesTween( long mill1 , long mill2) {
		// Example: a gap of 61000 ms is about 1.02 minutes and rounds up to 2, while a gap of
		// -61000 ms rounds up to -1.
		int minute = (int)Math.ceil((mill1-mill2)*1.0/1000/60);  //相差分钟数 且向上取整
		return minute;
	}
	

}
