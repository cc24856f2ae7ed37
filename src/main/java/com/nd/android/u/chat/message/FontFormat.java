/*
 * Builds and reads the font suffix of outgoing messages: toString joins name, size, color and
 * style with colons between TAG and END_TAG, and parse reads the four fields back.
 */
package com.nd.android.u.chat.message;

import java.io.Serializable;

/**
 * 消息字体格式，附在每条发出消息的末尾："&<font>字体:字号:颜色:样式<font>&"
 */
public class FontFormat implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TAG = "&<font>";
	public static final String END_TAG = "<font>&";

	private String name = "宋体";
	private int size = 10;
	private int color = 0;
	private int style = 0;

	/**
	 * 发出消息使用的默认格式
	 */
	public static String getString() {
		return new FontFormat().toString();
	}

	/**
	 * 解析格式串(不含首尾标记)，不合法时返回 null
	 */
	public static FontFormat parse(String str) {
		// The tags must be stripped first: parsing a full toString() leaves style as "0<font>&",
		// which fails parseInt and gives null. A name containing a colon also gives more than four
		// parts, and so null.
		String[] parts = str.split(":");
		if (parts.length != 4) {
			return null;
		}
		FontFormat fmt = new FontFormat();
		try {
			fmt.name = parts[0];
			fmt.size = Integer.parseInt(parts[1]);
			fmt.color = Integer.parseInt(parts[2]);
			fmt.style = Integer.parseInt(parts[3]);
		} catch (NumberFormatException e) {
			return null;
		}
		return fmt;
	}

	@Override
	public String toString() {
		return TAG + name + ":" + size + ":" + color + ":" + style + END_TAG;
	}
}
