/*
 * Holds a server error code and its text. result starts empty, and the SDK callers add it after a
 * prefix message.
 */
package com.nd.weibo.buss.type.NdType;

import com.nd.weibo.buss.type.BaseType;

/** 服务端返回的错误：错误码和说明 */
public class ErrorMsg implements BaseType {
	private int code;
	private String result = "";

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
