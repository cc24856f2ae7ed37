/*
 * Helpers around installed packages and the foreground task. isTopActivity tells whether this app
 * or the camera is in front. jumpPackage checks with hasPackageName that a package is installed
 * before jumpActivity launches it through its launch intent.
 */
package com.nd.android.u.chat.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.ChatFunctionParam;

import java.util.List;

public class PackUtils {

	/**
	 * True whenever the camera flag is set, or when the top activity of the single most recent
	 * task belongs to this package or to com.android.camera; an empty task list gives false.
	 */
	public static boolean isTopActivity(Context context) {
		if(ChatFunctionParam.isOpenCamera) {
			return true;
		}
		String packageName = context.getPackageName();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager
				.getRunningTasks(1);

		if (rti.size() > 0) {

			String tempName = rti.get(0).topActivity.getPackageName();

			if (packageName.equals(tempName)
					|| "com.android.camera".equals(tempName)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public static boolean hasPackageName( String packagename)
	{
		PackageInfo packageInfo = null;
		try
		{
			// A missing package throws NameNotFoundException, which is printed and turned into
			// false.
			packageInfo = ChatConfiguration.mContext.getPackageManager().getPackageInfo( packagename, 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			packageInfo = null;
			e.printStackTrace();
		}
		if( packageInfo == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	public static boolean jumpPackage( Context context, String packagename, String classname, String appname)
	{
		if( hasPackageName( packagename))
		{
			jumpActivity( context, packagename);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static void jumpActivity( Context context, String packageName)
	{
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		try {
			context.getPackageManager().getPackageInfo(packageName, 1);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A package with no launch entry yields a null intent, and nothing starts.
		if(intent != null)
		{
			context.startActivity(intent);
		}	
	}
}
