/*
 * Little-endian conversions between numbers and bytes, plus UTF-8 strings with a 2-byte byte-count
 * prefix, used by the packet builder and parser.
 */
package com.nd.android.u.ims.helper;

import java.nio.charset.Charset;

/**
 * IMS数据包的数值与字符串转换，低字节在前；字符串为UTF-8，前加2字节长度
 */
public class DataNarrow {

	static final Charset UTF8 = Charset.forName("UTF-8");

	public static void intToBytes(int n, byte[] buf, int off) {
		for (int i = 0; i < 4; i++) {
			// Byte i holds bits 8i to 8i+7, so 0x12345678 is written 78 56 34 12.
			buf[off + i] = (byte) (n >> (8 * i));
		}
	}

	public static void shortToBytes(int n, byte[] buf, int off) {
		// Keeps only the low 16 bits; 70000 is stored as 4464 (70000 - 65536).
		buf[off] = (byte) n;
		buf[off + 1] = (byte) (n >> 8);
	}

	public static void longToBytes(long n, byte[] buf, int off) {
		for (int i = 0; i < 8; i++) {
			buf[off + i] = (byte) (n >> (8 * i));
		}
	}

	public static int bytesToInt(byte[] buf, int off) {
		// Masking each byte with 0xff stops sign extension before it is shifted into place.
		return (buf[off] & 0xff) | (buf[off + 1] & 0xff) << 8 | (buf[off + 2] & 0xff) << 16 | (buf[off + 3] & 0xff) << 24;
	}

	/** 无符号 */
	public static int bytesToShort(byte[] buf, int off) {
		return (buf[off] & 0xff) | (buf[off + 1] & 0xff) << 8;
	}

	public static long bytesToLong(byte[] buf, int off) {
		long n = 0;
		for (int i = 7; i >= 0; i--) {
			// Reads from the highest byte down, shifting earlier bytes up by 8 each step.
			n = n << 8 | (buf[off + i] & 0xff);
		}
		return n;
	}

	/** 2字节长度 + 字符串 */
	public static byte[] str2Tobyte(String s) {
		byte[] data = s.getBytes(UTF8);
		byte[] buf = new byte[data.length + 2];
		// The prefix counts UTF-8 bytes, not characters; two common Chinese characters give length
		// 6.
		shortToBytes(data.length, buf, 0);
		System.arraycopy(data, 0, buf, 2, data.length);
		return buf;
	}

	public static byte[] strTobyte(String s) {
		return s.getBytes(UTF8);
	}

	public static String bytesTostr(int len, byte[] buf, int off) {
		return new String(buf, off, len, UTF8);
	}

	/** 读2字节长度及其后的字符串 */
	public static String bytes2Tostr(byte[] buf, int off) {
		return bytesTostr(bytesToShort(buf, off), buf, off + 2);
	}
}
