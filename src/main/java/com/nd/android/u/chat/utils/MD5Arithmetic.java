/*
 * Computes the MD5 digest of a string's UTF-8 bytes as lowercase hex.
 */
package com.nd.android.u.chat.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Arithmetic {

	/**
	 * 32 位小写十六进制 MD5；null 按空串计
	 */
	public static String getMd5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes positive, so -1 prints as "ff" and each
				// byte gives exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to support MD5 and UTF-8, so these checked exceptions
			// are wrapped as unchecked.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
