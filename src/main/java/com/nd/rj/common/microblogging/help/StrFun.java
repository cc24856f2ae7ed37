package com.nd.rj.common.microblogging.help;

import org.json.JSONObject;

public class StrFun {
	/** 解析失败返回null */
	public static JSONObject getJSONObject(String str) {
		try {
			return new JSONObject(str);
		} catch (Exception e) {
			return null;
		}
	}

	/** 微博字数：汉字等非ASCII字符算2，ASCII字符算1 */
	public static int getSNSStringLength(String str) {
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			len += str.charAt(i) < 0x80 ? 1 : 2;
		}
		return len;
	}
}
