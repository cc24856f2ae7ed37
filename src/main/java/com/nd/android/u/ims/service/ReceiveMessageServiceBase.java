/*
 * Android service that hosts the process-wide MessageSendClient and its thread, both kept in
 * static fields so they are created only once. onCreate starts them and registers a receiver for
 * screen-on, connectivity changes, time changes and a stop-self action. myHandler turns the
 * client's message codes into datadecoup calls, and broadcasts other codes to "<package>.msg" with
 * a "cmd" extra. An ACTION_STOP start request runs stop() and then stopSelf(); onDestroy tears
 * down only when stop() has not already run.
 */
package com.nd.android.u.ims.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.nd.android.u.api.util.Log;
import com.nd.android.u.com.DataDecoup;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.helper.utils.IMSUtils;

public class ReceiveMessageServiceBase extends Service {

	class ScreenOnReceiver extends BroadcastReceiver {
		/**
		 * True only until the first connectivity broadcast after this receiver is created, so
		 * networkchangeprocess can treat that first broadcast differently.
		 */
		private boolean isfirstReceiver = true;

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent == null) {
				return;
			}

			if (CONNECTIVITY_CHANGE_ACTION.equals(intent.getAction())) {
				IMSUtils.networkchangeprocess(ReceiveMessageServiceBase.this,
						myHandler, isfirstReceiver);
				isfirstReceiver = false;

			} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				Log.i(TAG, "SCREEN_ON");
				datadecoup.screenonCheckConnet();
			} else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
				Log.i(TAG, "ACTION_TIME_CHANGED");
				// Keepalives are restarted through the handler, and only while online.
				if (IMSGlobalVariable.getInstance().isOnline()) {
					myHandler.sendEmptyMessage(499);
				}
			}else if (intent.getAction().equals("com.nd.android.action.ACTION_STOPSELF")) {
				Bundle bundle= intent.getExtras();
				long uid = bundle.getLong("lastloguid");
				String lbs_url= bundle.getString("lbs_url");
				int port = bundle.getInt("port");
				actionStop(context,uid,lbs_url,port);
			}

		}
	}

	/**
	 * Does nothing here, so the stop-self broadcast has no effect unless a subclass overrides this
	 * method.
	 */
	public void actionStop(Context context,long uid,String lbs_url,int port) {

	}

	protected static final String TAG = "ReceiveMessageServiceBase";
	private Intent sendBroadCastintent = null;
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	public static MessageSendClient messageSendClient = null;
	public static Thread messageSendThread = null;
	private ScreenOnReceiver mReceiver;
	protected static final String ACTION_STOP = "com.nd.android.action.STOP";
	protected DataDecoup datadecoup;

	private boolean isConvInited = false;
	private boolean mStopped = false;

	@Override
	public void onCreate() {

		Log.v(TAG, "onCreate myservice");
		super.onCreate();


		if (messageSendClient == null) {
			messageSendClient = new MessageSendClient(myHandler, datadecoup);
		}

		if (messageSendThread == null) {
			messageSendThread = new Thread(messageSendClient);
			messageSendThread.start();
		}
		
		// The lose-line relogin starts only if onCreate has already run on this instance and the
		// user is offline.
		if (isConvInited && !IMSGlobalVariable.getInstance().isOnline()) {
			messageSendClient.startLoseLineRelogin();
		}
		isConvInited = true;

		mStopped = false;

		register();
		
		if( sendBroadCastintent == null ){
			sendBroadCastintent = new Intent( this.getPackageName() + ".msg");
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.v(TAG, "onStart myservice");
		super.onStart(intent, startId);
		
		// Any other start intent, including a null one, is ignored.
		if( intent != null && intent.getAction() != null && intent.getAction().equals(ACTION_STOP) ) {
			stop();
			IMSGlobalVariable.getInstance().setStopService(true);
			stopSelf();
		}
	}
	
	/**
	 * Synchronized and guarded by mStopped, so repeated stop requests tear down only once:
	 * keepalives stop, the receiver is unregistered, the oap timer is told to wait, the lose-line
	 * timer is reset and the socket is closed.
	 */
	private synchronized void stop(){
		if (mStopped) {
			return;
		}
		mStopped = true;
		datadecoup.stopKeepAlives();
		unregister();
		messageSendClient.oaptimerWaitFlag = true;
		messageSendClient.initloseLineTimer();
		messageSendClient.closeSocketChannel();
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy myservice");
		
		// recoveryService runs only when the service is destroyed without an earlier stop().
		if( !mStopped ) {
			datadecoup.stopKeepAlives();
			unregister();
			datadecoup.recoveryService();
			mStopped = false;
		}
		
	    datadecoup.cancelNotify(); // 清除通知栏消息
		 
		super.onDestroy();
	}

	/**
	 * 注册广播接收器
	 */
	public void register() {

		if (mReceiver == null) {
			mReceiver = new ScreenOnReceiver();
		}

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction("com.nd.android.action.ACTION_STOPSELF");
		filter.setPriority(1000);
		this.registerReceiver(mReceiver, filter);

	}

	/**
	 * 注销广播接收器
	 * 
	 */
	public void unregister() {

		this.unregisterReceiver(mReceiver);
	}

	/**
	 * The handler is created while the service is being built, so it runs on that thread's looper;
	 * cmd and bundle are reused for every message.
	 */
	private Handler myHandler = new Handler() {
		int cmd;
		Bundle bundle;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cmd = msg.what;
			switch (cmd) {
			case 39:
			case 51:
			case 53:
				// Codes 39, 51 and 53 update friend status and then fall through to default, so
				// they are also broadcast.
				bundle = msg.getData();
				datadecoup.setFriendStatus(bundle);
			default:
				if( sendBroadCastintent != null ){
					sendBroadCastintent.putExtra( "cmd", cmd );
					sendBroadcast(sendBroadCastintent);
				}

				break;
			case 499:
				datadecoup.startKeepAlives();
				break;
			case 500:
				datadecoup.stopKeepAlives();
				break;
			case 506:
				datadecoup.netWorkUnAvailable();
				break;
			case 507:
				// On network return, the client's resources are reset before datadecoup is told
				// the network is available.
				messageSendClient.initResByNetAvailable();
				datadecoup.netWorkAvailable();
				break;
			case 10000:
				datadecoup.notifyException();
				break;
			}

		}
	};

	/**
	 * 加上这段代码，就可以在onCreate()方法中或任何时候获取到Service对象。
	 */
	public class LocalBinder extends Binder {
		public ReceiveMessageServiceBase getService() {
			return ReceiveMessageServiceBase.this;
		}
	}

	/**
	 * Local binding hands callers this service instance directly.
	 */
	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

}
