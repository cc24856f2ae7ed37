/*
 * Hashes a string's UTF-8 bytes with MD5 into hex text.
 */
package com.nd.android.u.image.asyncImageView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 由URL生成缓存文件名
 */
public class Md5Util {
	/**
	 * @return 32位小写十六进制MD5
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff avoids negative values, and %02x keeps leading zeros, so byte
				// -1 becomes ff and 5 becomes 05.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
