/*
 * Packs ints and shorts into a byte buffer at an offset with the high byte first and reads them
 * back, formats a 32-bit address as dotted decimal, and decodes a byte range into a String with
 * DataNarrow.UTF8.
 */
package com.nd.android.u.ims.helper;

/**
 * LBS数据包的数值转换，高字节在前
 */
public class ReverseDataNarrow {

	public static void intToBytes(int n, byte[] buf, int off) {
		for (int i = 0; i < 4; i++) {
			// Example: 0x01020304 becomes the bytes 01 02 03 04.
			buf[off + i] = (byte) (n >> (8 * (3 - i)));
		}
	}

	public static void shortToBytes(int n, byte[] buf, int off) {
		buf[off] = (byte) (n >> 8);
		buf[off + 1] = (byte) n;
	}

	public static int bytesToInt(byte[] buf, int off) {
		return (buf[off] & 0xff) << 24 | (buf[off + 1] & 0xff) << 16 | (buf[off + 2] & 0xff) << 8 | (buf[off + 3] & 0xff);
	}

	/** 无符号 */
	public static int bytesToShort(byte[] buf, int off) {
		return (buf[off] & 0xff) << 8 | (buf[off + 1] & 0xff);
	}

	/** 整数IP转为a.b.c.d */
	public static String longToIP(int ip) {
		return ((ip >> 24) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 8) & 0xff) + "." + (ip & 0xff);
	}

	public static String getSFSUrl(byte[] buf, int off, int len) {
		return new String(buf, off, len, DataNarrow.UTF8);
	}
}
