/*
 * Helpers for checking and launching installed packages. jumpPackage first uses hasPackageName to
 * see whether the package manager knows the package, then hands off to jumpActivity, which starts
 * the package's launcher entry. isTopActivity separately reports whether this app's package owns
 * the foreground task.
 */
package com.nd.android.u.cloud.helper.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nd.android.u.cloud.OapApplication;

import java.util.List;

public class PackUtils {

	public static boolean isTopActivity(Context context) {
		String packageName = context.getPackageName();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for one task returns at most the foreground task, and its top activity's package
		// is compared with this app's package. An empty list gives false.
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			// 应用程序位于堆栈的顶层
			if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
	/** 
	  * 当前应用是否安装
	  * 
	  * */
	 public static boolean hasPackageName(String packagename){
		 // Returns true only when getPackageInfo succeeds; NameNotFoundException is swallowed and
		 // leaves packageInfo null, which gives false.
		 PackageInfo packageInfo = null;
		 try {
		       packageInfo = OapApplication.getContext().getPackageManager().getPackageInfo(packagename, 0);
		    } catch (PackageManager.NameNotFoundException e) {
		    	
		    }
		    if(packageInfo ==null){
		    	return false;
		    }else{
		    	return true;
		    }
	 }
	 
	 /**
	  * 跳转到外应用
	  * @return true为成功，false失败
	  */
	 public static boolean jumpPackage(Context context,String packagename, String classname,
			 String appname) {
		 
		 // The result only reports that the package is installed. It stays true even if
		 // jumpActivity finds no launch intent and starts nothing.
		 boolean isjump= false;
		 boolean hasapp=hasPackageName(packagename);
		 //若应用已安装，可跳转
		 if(hasapp){
			 isjump=true;
			 jumpActivity(context, packagename);
		 }
		 return isjump;
	 }
	 
	//  获取应用程序入口Activity
	 public static void jumpActivity(Context context,String packageName){

	            // getLaunchIntentForPackage returns null for a package with no launcher entry, and
	            // in that case nothing is started.
	            Intent resolveIntent = context.getPackageManager()
	                    .getLaunchIntentForPackage(packageName);
	            try {
					context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
	              
	            if(resolveIntent!=null){
	            	
	            	context.startActivity(resolveIntent);
	                     
	            }
	     
	       
	  }
}
