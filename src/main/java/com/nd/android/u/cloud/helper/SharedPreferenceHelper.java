/*
 * Process-wide access to the default SharedPreferences through one lazily created instance. Each
 * save commits at once, and each load supplies its own default.
 */
package com.nd.android.u.cloud.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用配置项的读写（默认 SharedPreferences）
 */
public class SharedPreferenceHelper {
	private static SharedPreferenceHelper instance;
	private SharedPreferences sp;

	private SharedPreferenceHelper(Context context) {
		// The application context is used, so whichever context the first getInstance call passes,
		// no Activity is held. Contexts passed on later calls are ignored.
		sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static synchronized SharedPreferenceHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferenceHelper(context);
		}
		return instance;
	}

	public void saveKey(String key, String value) {
		// commit() writes to disk synchronously on the calling thread, and its success flag is
		// discarded.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 未保存过时返回 ""
	 */
	public String loadKey(String key) {
		return sp.getString(key, "");
	}

	public void saveBooleanKey(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public boolean loadBooleanKey(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void saveLongKey(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public long loadLongKey(String key, long defValue) {
		return sp.getLong(key, defValue);
	}
}
