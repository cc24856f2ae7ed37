/*
 * String checks and formatting helpers for display text.
 */
package com.nd.android.u.chat.utils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public class TextHelper {

	public static boolean isEmpty(String str) {
		// Only null and "" count as empty; "  " does not.
		return str == null || str.length() == 0;
	}

	/**
	 * null、空白或 "null"
	 */
	public static boolean isNull(String str) {
		// Trims first, so both " NULL " and "   " count as null.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	public static boolean isNullEmpty(String str) {
		// Works like isNull but without the "null" text check.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 显示用的文本：null 为空串
	 */
	public static String getFliteStr(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 文件大小，如 "12.5KB"
	 */
	public static String getFileLengthUnitKB(long length) {
		// The pattern "0.#" keeps one optional decimal: 12800 gives "12.5KB" and 1024 gives "1KB".
		return new DecimalFormat("0.#").format(length / 1024.0) + "KB";
	}

	/**
	 * 以 oldCharset 取得字节，再按 newCharset 解码
	 */
	public static String changeCharset(String str, String oldCharset, String newCharset) {
		if (str == null) {
			return null;
		}
		try {
			return new String(str.getBytes(oldCharset), newCharset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name returns the input unchanged.
			return str;
		}
	}
}
