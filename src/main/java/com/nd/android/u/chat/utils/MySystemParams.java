/*
 * A singleton created on first use that holds the screen density read at that time.
 */
package com.nd.android.u.chat.utils;

import android.content.Context;

/**
 * 设备显示参数（屏幕密度）
 */
public class MySystemParams {
	private static MySystemParams instance;
	/** 屏幕密度 */
	public float scale;

	private MySystemParams(Context context) {
		scale = context.getResources().getDisplayMetrics().density;
	}

	public static synchronized MySystemParams getInstance(Context context) {
		if (instance == null) {
			// Using the application context keeps no Activity alive. Later calls return the first
			// density, whatever context they pass.
			instance = new MySystemParams(context.getApplicationContext());
		}
		return instance;
	}
}
