/*
 * Stores and reads a per-user integer count in the application's default SharedPreferences, keyed
 * by the user id with a fixed suffix.
 */
package com.nd.android.u.cloud.helper.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nd.android.u.cloud.OapApplication;

/**
 * 花朵计数工具类，用来对花朵数的数量进行保存，获取
 *
 */
public class FlowerCountUtils {
	/**
	 * 获取花朵数目
	 * @param uid 要获取花朵数目的uid
	 */
	public static int getFlowerCount(final long uid){
		// The key is the uid followed by "-flower", so uid 42 uses "42-flower". A user with
		// nothing stored reads as 0.
		return PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext()).getInt(uid+"-flower", 0);
	}
	
	/**
	 * 设置花朵数目
	 * @param count 花朵数目
	 */
	public static void saveFlowerCount(final long uid,final int count){
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext()).edit();
		e.putInt(uid+"-flower", count);
		e.commit();
	}
}
