package com.nd.weibo;

import com.nd.weibo.buss.type.NdType.ErrorMsg;

/**
 * A microblog request that failed: the HTTP status, a message for the user and, when the server
 * answered with an error body, the parsed ErrorMsg.
 */
public class WeiBoException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private int statusCode;
	private ErrorMsg errorMsg;

	public WeiBoException(int statusCode, String msg) {
		super(msg);
		this.statusCode = statusCode;
	}

	public WeiBoException(int statusCode, String msg, ErrorMsg errorMsg) {
		this(statusCode, msg);
		this.errorMsg = errorMsg;
	}

	/** null when the server sent no error body. */
	public ErrorMsg getErrorMsg() {
		return errorMsg;
	}
}
