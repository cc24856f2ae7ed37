/*
 * Application subclass that builds process-wide objects at start-up: the database, the application
 * Context, three image cache managers, and the cache and sync singletons. It then starts
 * ReceiveMessageService. A background thread sets the OAP service URL, installs crash collection
 * and resets shared-preference defaults. Static getters expose these objects and return null until
 * init has run.
 */
package com.nd.android.u.cloud;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nd.android.u.Configuration;
import com.nd.android.u.helper.RegexUtils;
import com.nd.android.u.cloud.business.service.SynLoadUnitNodeService;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.cache.AppCornerMarkCacheManager;
import com.nd.android.u.cloud.cache.GroupCacheManager;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.cloud.manager.OapLoginManager;
import com.nd.android.u.cloud.service.ReceiveMessageService;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.image.AppIconProfileImageCacheManager;
import com.nd.android.u.image.ProfileHeadImageCacheManager;
import com.nd.android.u.image.ProfileUserShowImageCacheManager;
import com.nd.crashcollection.lib.CrashHandler;
import com.nd.crashcollection.lib.UploadCrashInfoService;

/**
 * 应用程序入口
 */
public class OapApplication extends Application {

	public final static String TAG = "OapApplication";
	
	private static UDatabase mDatabase = null;
	private static Context mContext ;
	
	/** 头像缓存管理器 */
	private static ProfileHeadImageCacheManager mProfileHeadImageCacheManager;
	/** 应用图标缓存管理器 */
	private static AppIconProfileImageCacheManager mProfileIconImageCacheManager;
	/** 用户详情头像缓存管理器 */
	private static ProfileUserShowImageCacheManager mProfileUserShowImageCacheManager;
	
	@Override
	public void onCreate() {
		super.onCreate();	
		
		// init must run first, because it sets mContext, which the chat parameters and
		// IMSGlobalVariable receive next.
		init();	
		
		ChatModulerParam.initParam(OapApplication.mContext);
		IMSGlobalVariable.getInstance().setmContext(OapApplication.mContext);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * 初始化应用程序
	 */
	public void init(){
		
		//进行程序初始化时需要进行的各种处理
		mDatabase = UDatabase.getInstance(this);
		// The application context is kept rather than the Application itself, for static use
		// across the process.
		mContext = this.getApplicationContext();
		mProfileHeadImageCacheManager = new ProfileHeadImageCacheManager();
		mProfileIconImageCacheManager = new AppIconProfileImageCacheManager();
		mProfileUserShowImageCacheManager = new ProfileUserShowImageCacheManager();
		// These getInstance calls only force the singletons to be created at start-up; their
		// results are discarded.
		AppCornerMarkCacheManager.getInstance();
		//用户缓存管理
		UserCacheManager.getInstance();
		GroupCacheManager.getInstance();
		
		SynObtainService.getInstance();
		SynLoadUnitNodeService.getInstance();
		
		
		Intent intent = new Intent(mContext,ReceiveMessageService.class);        
		startService(intent);
		
		//设置服务地址并初始化默认配置
		new Thread()
		{
			@Override
			public void run() {
				OapLoginManager.getInstance().setOapComUrl(OapApplication.mContext, Configuration.OUTOAPSERVICEURL);
				initCrashCollection();
				// Every process start resets uid to -1 and username to empty and sets three flags
				// to true, so these values do not carry over restarts.
				SharedPreferenceHelper.getInstance(OapApplication.mContext).saveLongKey("uid", -1L);
				SharedPreferenceHelper.getInstance(OapApplication.mContext).saveKey("username", "");
				SharedPreferenceHelper.getInstance(OapApplication.mContext).saveBooleanKey("isgetappinfo", true);
				SharedPreferenceHelper.getInstance(OapApplication.mContext).saveBooleanKey("checkupgrade", true);
				SharedPreferenceHelper.getInstance(OapApplication.mContext).saveBooleanKey("isshow", true);
				

			}			
		}.start();
	}
	
	/**
	 * 程序崩溃信息收集
	 */
	public void initCrashCollection(){
		// Crash collection is installed only when SUGGESTPRODID is numeric, and it reports under
		// OAP_APPID.
		if(RegexUtils.isNumeric(Configuration.SUGGESTPRODID)){			
			UploadCrashInfoService.setAppCode(Configuration.OAP_APPID);
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(getApplicationContext());
		}
	}
	
	
	public static Context getContext(){
		return mContext;
	}
	
	public static ProfileHeadImageCacheManager getmProfileHeadImageCacheManager() {
		return mProfileHeadImageCacheManager;
	}
	public static AppIconProfileImageCacheManager getmProfileIconImageCacheManager() {
		return mProfileIconImageCacheManager;
	}
	
	public static UDatabase getuDatabase()
	{
		return mDatabase;
	}
	
	public static ProfileUserShowImageCacheManager getmProfileUserShowImageCacheManager() {
		return mProfileUserShowImageCacheManager;
	}
	
}
