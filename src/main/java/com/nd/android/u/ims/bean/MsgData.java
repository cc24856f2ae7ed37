/*
 * Plain holder whose fields mirror the packet header fields. The body array is kept by reference
 * as given.
 */
package com.nd.android.u.ims.bean;

/**
 * 收到的IMS数据包：包头的状态码、命令字、流水号、包体长度及包体
 */
public class MsgData {

	private int wStatusCode;
	private int wCmd;
	private int dwSeq;
	/**
	 * Has a setter but no getter; readers use the body array's length instead.
	 */
	private int dwLength;
	private byte[] body;

	public int getwStatusCode() {
		return wStatusCode;
	}

	public void setwStatusCode(int wStatusCode) {
		this.wStatusCode = wStatusCode;
	}

	public int getwCmd() {
		return wCmd;
	}

	public void setwCmd(int wCmd) {
		this.wCmd = wCmd;
	}

	public int getDwSeq() {
		return dwSeq;
	}

	public void setDwSeq(int dwSeq) {
		this.dwSeq = dwSeq;
	}

	public void setDwLength(int dwLength) {
		this.dwLength = dwLength;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}
}
