/*
 * Builds random alphanumeric strings from SecureRandom, choosing the length uniformly within a
 * range.
 */
package com.nd.android.u.helper;

import java.security.SecureRandom;

/**
 * 登录用的随机blowfish密钥
 */
public class BlowfishUtils {
	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * 生成长度在minLen到maxLen之间（含）的随机字母数字串
	 */
	public static String getBlowFishBylen(int minLen, int maxLen) {
		SecureRandom random = new SecureRandom();
		// minLen 8 and maxLen 12 give nextInt(5), so the string has 8 to 12 characters. A maxLen
		// below minLen makes nextInt throw.
		int len = minLen + random.nextInt(maxLen - minLen + 1);
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
