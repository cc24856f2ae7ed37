/*
 * Static helpers: the MD5 of a string as lowercase hex, byte-to-hex conversion, and a network
 * connectivity check.
 */
package com.nd.rj.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;

/**
 * 公用函数
 */
public class ComfunHelp
{
	/** UTF-8字符串的MD5，小写十六进制 */
	public static String Md5Digest(String src)
	{
		try
		{
			return toHex(MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8")));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public static String toHex(byte[] b)
	{
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
		{
			// Masking with 0xff makes a negative byte print as two hex digits, e.g. -1 becomes 255
			// and so "ff".
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	public static boolean isNetworkAvailable(Context ctx)
	{
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Returns false when the service is missing, when there is no active network, or when that
		// network is not connected.
		return info != null && info.isConnected();
	}
}
