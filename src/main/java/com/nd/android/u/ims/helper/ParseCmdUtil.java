/*
 * Shared singleton reader over one packet body. setSrc resets both cursors to 0. Main reads
 * advance index, and child reads advance childindex, which setChildindex copies from index. Values
 * are little-endian and strings are UTF-8.
 */
package com.nd.android.u.ims.helper;

/**
 * 解析包体：主游标依次读取；子游标从主游标处开始读取嵌套的记录，不移动主游标
 */
public class ParseCmdUtil {

	private static ParseCmdUtil instance = new ParseCmdUtil();

	private byte[] src;
	private int index;
	private int childindex;

	public static ParseCmdUtil getInstance() {
		return instance;
	}

	public void setSrc(byte[] src) {
		this.src = src;
		index = 0;
		childindex = 0;
	}

	public void moveIndex(int n) {
		// Skips bytes, for example past a nested record already read through the child cursor.
		index += n;
	}

	public void setChildindex() {
		childindex = index;
	}

	public int getByte() {
		// Returns 0 to 255, not a signed byte.
		return src[index++] & 0xff;
	}

	public int getShort() {
		int n = DataNarrow.bytesToShort(src, index);
		index += 2;
		return n;
	}

	public int getInt() {
		int n = DataNarrow.bytesToInt(src, index);
		index += 4;
		return n;
	}

	public long getLong() {
		long n = DataNarrow.bytesToLong(src, index);
		index += 8;
		return n;
	}

	/** 2字节长度 + 字符串 */
	public String getString() {
		// Reads the 2-byte length first, then that many bytes, so a prefix of 3 consumes 5 bytes.
		return getString(getShort());
	}

	public String getString(int len) {
		String s = DataNarrow.bytesTostr(len, src, index);
		index += len;
		return s;
	}

	public int getChildByte() {
		// Advances only childindex; index stays where setChildindex found it.
		return src[childindex++] & 0xff;
	}

	public int getChildShort() {
		int n = DataNarrow.bytesToShort(src, childindex);
		childindex += 2;
		return n;
	}

	public int getChildInt() {
		int n = DataNarrow.bytesToInt(src, childindex);
		childindex += 4;
		return n;
	}

	public long getChildLong() {
		long n = DataNarrow.bytesToLong(src, childindex);
		childindex += 8;
		return n;
	}

	public String getChildString() {
		return getChildString(getChildShort());
	}

	public String getChildString(int len) {
		String s = DataNarrow.bytesTostr(len, src, childindex);
		childindex += len;
		return s;
	}
}
