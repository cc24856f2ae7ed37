/*
 * Thrown by HttpClient for any status of 500 or above, with the body as the message.
 */
package com.nd.android.u.http;

/**
 * 服务器异常（5xx）
 */
public class HttpServerException extends HttpException {

	private static final long serialVersionUID = 1L;

	public HttpServerException(String msg, int statusCode) {
		super(msg, statusCode);
	}
}
