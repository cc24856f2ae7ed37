package com.nd.weibo.buss.sina;

/**
 * A Sina request or local microblog operation that failed; the message is shown to the user.
 */
public class NdWeiboException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NdWeiboException(String msg) {
		super(msg);
	}

	public NdWeiboException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public NdWeiboException(Throwable cause) {
		super(cause);
	}
}
