/*
 * Builds one outgoing packet in a fixed byte array. msgDataHead allocates header plus body and
 * writes the header. The set methods then append body fields little-endian at a running index. The
 * calls must fill exactly dwLength bytes in body order, since the array never grows.
 */
package com.nd.android.u.ims.helper;

import com.nd.android.u.data.IMSGlobalVariable;

/**
 * 组包：先写28字节包头，再依次追加包体字段
 */
public class AssemblyCmdUtil {

	private static final int HEAD_LENGTH = 28;
	private static final int FLAG = 54328;

	private byte[] buf;
	private int index;

	public void msgDataHead(int wCmd, int dwSeq, int dwLength) {
		msgDataHead(wCmd, 0, dwSeq, dwLength);
	}

	/**
	 * 包头：标志4、状态码2、UIN8、SID4、命令字2、流水号4、包体长度4
	 */
	public void msgDataHead(int wCmd, int wStatusCode, int dwSeq, int dwLength) {
		// Calling this again discards the previous buffer and restarts body writing at offset 28.
		buf = new byte[HEAD_LENGTH + dwLength];
		DataNarrow.intToBytes(FLAG, buf, 0);
		DataNarrow.shortToBytes(wStatusCode, buf, 4);
		DataNarrow.longToBytes(IMSGlobalVariable.getInstance().getUid(), buf, 6);
		// The 4-byte SID field at offset 14 is always written as 0.
		DataNarrow.intToBytes(0, buf, 14);
		DataNarrow.shortToBytes(wCmd, buf, 18);
		DataNarrow.intToBytes(dwSeq, buf, 20);
		DataNarrow.intToBytes(dwLength, buf, 24);
		index = HEAD_LENGTH;
	}

	public void setBtye(int n) {
		buf[index++] = (byte) n;
	}

	public void setShort(int n) {
		DataNarrow.shortToBytes(n, buf, index);
		index += 2;
	}

	public void setInt(int n) {
		DataNarrow.intToBytes(n, buf, index);
		index += 4;
	}

	public void setLong(long n) {
		DataNarrow.longToBytes(n, buf, index);
		index += 8;
	}

	/** 原样追加 */
	public void setString(byte[] data) {
		System.arraycopy(data, 0, buf, index, data.length);
		index += data.length;
	}

	public byte[] getBuf() {
		return buf;
	}
}
