/*
 * Shows short or long toasts from a string or from a string resource id.
 */
package com.nd.android.u.chat.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * 显示Toast
	 * @param context
	 * @param message 字符串
	 */
	public static void display( Context context, String message) {
		// A null context skips the toast silently.
		if( null != context ) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void displayTimeLong( Context context, String message ) {
		if( null != context ) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 显示Toast
	 * @param context
	 * @param res 资源id
	 */
	public static void display( Context context, int res ) {
		// With no null check, a null context or an unknown resource id throws inside the try and
		// is only printed.
		try {
			Toast.makeText( context, context.getResources().getString(res), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
